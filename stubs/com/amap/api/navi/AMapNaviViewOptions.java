/* Stand-in for AMap's navigation SDK (native code): the navigation view's display options. */
package com.amap.api.navi;

import android.graphics.Rect;

public class AMapNaviViewOptions {
    private boolean naviNight;
    private boolean autoNight;
    private boolean layoutVisible = true;
    private boolean trafficBar = true;
    private boolean trafficLayer = true;
    private boolean trafficInfoUpdate = true;
    private boolean cameraInfoUpdate = true;

    public void setAutoNaviViewNightMode(boolean auto) {
        autoNight = auto;
    }

    public void setNaviNight(boolean night) {
        naviNight = night;
    }

    public boolean isNaviNight() {
        return naviNight;
    }

    public void setCompassEnabled(Boolean enabled) {
    }

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }

    public void setRouteListButtonShow(boolean show) {
    }

    public void setSettingMenuEnabled(Boolean enabled) {
    }

    public void setAfterRouteAutoGray(boolean gray) {
    }

    public void setRealCrossDisplayShow(boolean show) {
    }

    public void setModeCrossDisplayShow(boolean show) {
    }

    public void setLaneInfoShow(boolean show) {
    }

    public void setCrossLocation(Rect landscape, Rect portrait) {
    }

    public void setCameraInfoUpdateEnabled(Boolean enabled) {
        cameraInfoUpdate = enabled;
    }

    public void setCameraBubbleShow(Boolean show) {
    }

    public void setTrafficBarEnabled(Boolean enabled) {
        trafficBar = enabled;
    }

    public void setTrafficLayerEnabled(Boolean enabled) {
        trafficLayer = enabled;
    }

    public void setTrafficLine(boolean enabled) {
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
        trafficInfoUpdate = enabled;
    }
}
