/* Stand-in for AMap's search SDK (see LIBRARIES.md). */
package com.amap.api.services.district;

public class DistrictSearchQuery {
    String keywords = "";

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
