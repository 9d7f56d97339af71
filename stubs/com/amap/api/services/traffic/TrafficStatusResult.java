/* Stand-in for AMap's search SDK (needs AMap's servers): a road's traffic. */
package com.amap.api.services.traffic;

public class TrafficStatusResult {
    private final String description;
    private final String evaluation;

    TrafficStatusResult(String description, String evaluation) {
        this.description = description;
        this.evaluation = evaluation;
    }

    public String getDescription() {
        return description;
    }

    public String getEvaluation() {
        return evaluation;
    }
}
