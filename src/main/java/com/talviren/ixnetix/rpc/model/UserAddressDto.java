/*
 * Holds one delivery address with its region parts, street address, receiver name and phone, and
 * id.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 收货地址
 */
public class UserAddressDto extends BaseDto {
    private String address;
    /**
     * Only 1 marks the default address; any other value, or null, means not default.
     */
    private Integer addressType; // 1 默认地址
    /**
     * The region is split over province, city and area, with address kept separately; none of them
     * are combined here.
     */
    private String area;
    private String city;
    private String province;
    private String receiverName;
    private String receiverPhone;
    /**
     * Use this id to refer to the address in later requests.
     */
    private Integer userAddresId;

    public String getAddress() {
        return address;
    }

    public Integer getAddressType() {
        return addressType;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public Integer getUserAddresId() {
        return userAddresId;
    }
}
