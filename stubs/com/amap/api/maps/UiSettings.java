/* Stand-in for AMap's map SDK (native code): which controls the map shows. */
package com.amap.api.maps;

public class UiSettings {
    boolean zoomControls = true;
    boolean compass;
    boolean scaleControls;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }
}
