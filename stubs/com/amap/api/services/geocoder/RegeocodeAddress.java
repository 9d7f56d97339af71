/* Stand-in for AMap's search SDK (needs AMap's servers): the address of a point. */
package com.amap.api.services.geocoder;

import java.util.List;

public class RegeocodeAddress {
    String formatAddress = "", city = "", district = "", building = "", adCode = "";
    StreetNumber streetNumber = new StreetNumber("");
    List<RegeocodeRoad> roads;

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Always empty, where the SDK fills in the township.
     */
    public String getTownship() {
        return "";
    }

    public String getBuilding() {
        return building;
    }

    public String getAdCode() {
        return adCode;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }
}
