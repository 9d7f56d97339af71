/* Stand-in for AMap's navigation SDK (native code): the outcome of a route calculation. */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final int calcRouteType;
    private final int[] routeId;

    public AMapCalcRouteResult(int errorCode, int calcRouteType, int[] routeId) {
        this.errorCode = errorCode;
        this.calcRouteType = calcRouteType;
        this.routeId = routeId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCalcRouteType() {
        return calcRouteType;
    }

    public int[] getRouteid() {
        return routeId;
    }
}
