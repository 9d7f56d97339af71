/* Stand-in for AMap's location SDK (needs AMap's servers): a fix with the city it lies in. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String city = "";
    private String cityCode = "";
    private String province = "";
    private String adCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    void setError(int code, String info) {
        errorCode = code;
        errorInfo = info;
    }

    void setCity(host.MapData.City c) {
        city = c.name;
        cityCode = c.cityCode;
        province = c.province;
        adCode = c.adCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }

    public String getAdCode() {
        return adCode;
    }

    /** The place's address as far as the map data knows it: city and province. */
    public String getAddress() {
        return city.isEmpty() ? "" : city + ", " + province;
    }
}
