/* Stand-in for AMap's search SDK (see LIBRARIES.md): the street of an address. */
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
