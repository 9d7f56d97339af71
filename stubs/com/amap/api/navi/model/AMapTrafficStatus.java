/* Stand-in for AMap's navigation SDK (native code): a stretch of the route and its traffic. */
package com.amap.api.navi.model;

public class AMapTrafficStatus {
    private final int length;
    private final int status;

    public AMapTrafficStatus(int length, int status) {
        this.length = length;
        this.status = status;
    }

    public int getLength() {
        return length;
    }

    /** 0 unknown, 1 smooth, 2 slow, 3 congested, 4 blocked. */
    public int getStatus() {
        return status;
    }
}
