/* Stand-in for AMap's location SDK (see LIBRARIES.md). */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
