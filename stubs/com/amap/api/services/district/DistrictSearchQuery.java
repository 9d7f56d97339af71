/* Stand-in for AMap's search SDK (needs AMap's servers). */
package com.amap.api.services.district;

public class DistrictSearchQuery {
    String keywords = "";

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
