/* Stand-in for AMap's search SDK (needs AMap's servers): a city found. */
package com.amap.api.services.district;

public class DistrictItem {
    private final String name;
    private final String adcode;
    private final String citycode;

    DistrictItem(String name, String adcode, String citycode) {
        this.name = name;
        this.adcode = adcode;
        this.citycode = citycode;
    }

    public String getName() {
        return name;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getCitycode() {
        return citycode;
    }
}
