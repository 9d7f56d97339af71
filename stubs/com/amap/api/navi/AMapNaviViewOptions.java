/* Stand-in for AMap's navigation SDK (native code): the navigation view's display options. */
package com.amap.api.navi;

import android.graphics.Rect;

/**
 * Only the night flag is kept, and every other setter drops its argument, where the SDK options
 * change what the navigation view shows.
 */
public class AMapNaviViewOptions {
    private boolean naviNight;

    public void setAutoNaviViewNightMode(boolean auto) {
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
    }

    public void setCameraBubbleShow(Boolean show) {
    }

    public void setTrafficBarEnabled(Boolean enabled) {
    }

    public void setTrafficLayerEnabled(Boolean enabled) {
    }

    public void setTrafficLine(boolean enabled) {
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
    }
}
