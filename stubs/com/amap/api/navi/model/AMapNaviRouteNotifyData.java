/* Stand-in for AMap's navigation SDK (native code); the stand-in engine sends no route notices. */
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
    public String getReason() {
        return "";
    }
}
