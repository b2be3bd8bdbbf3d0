// Stand-in for the citypicker library (crazyandcoder, com.lljjcoder; not served by any registry),
// written from the app's calls: the picker's settings, made with CityConfig.Builder. Only the wheel
// type is held: PRO picks a province, PRO_CITY a province and city, PRO_CITY_DIS (the default) a
// province, city and district.
package com.lljjcoder.citywheel;

public class CityConfig {

    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    private final WheelType wheelType;

    private CityConfig(Builder builder) {
        this.wheelType = builder.wheelType;
    }

    public WheelType getWheelType() {
        return wheelType;
    }

    public static class Builder {
        private WheelType wheelType = WheelType.PRO_CITY_DIS;

        public Builder() {
        }

        public Builder setCityWheelType(WheelType wheelType) {
            if (wheelType != null) {
                this.wheelType = wheelType;
            }
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
