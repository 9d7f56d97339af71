/* Stand-in for AMap's search SDK (needs AMap's servers): the street of an address. */
package com.amap.api.services.geocoder;

public class StreetNumber {
    private final String street;

    StreetNumber(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return "";
    }

    public String getDirection() {
        return "";
    }
}
