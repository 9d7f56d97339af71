/* Stand-in for AMap's search SDK (needs AMap's servers): a road's traffic. */
package com.amap.api.services.traffic;

public class TrafficStatusResult {
    private final String description;

    TrafficStatusResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
