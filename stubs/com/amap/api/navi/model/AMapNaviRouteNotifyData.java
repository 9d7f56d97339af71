/* Stand-in for AMap's navigation SDK (see LIBRARIES.md); the stand-in engine sends no route notices. */
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
    public String getReason() {
        return "";
    }
}
