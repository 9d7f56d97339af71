/* Stand-in for AMap's search SDK (needs AMap's servers): which road, in which city or province. */
package com.amap.api.services.traffic;

public class RoadTrafficQuery {
    final String name;
    final String adCode;

    public RoadTrafficQuery(String name, String adCode, int level) {
        this.name = name;
        this.adCode = adCode == null ? "" : adCode;
    }
}
