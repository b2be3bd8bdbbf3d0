// Stand-in for the citypicker library (crazyandcoder, com.lljjcoder; not served by any registry),
// written from the app's calls: the city the user picked in CityPickerView, handed to
// OnCityItemClickListener.onSelected. Holds only its name.
package com.lljjcoder.bean;

public class CityBean {
    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
