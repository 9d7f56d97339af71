/* Stand-in for AMap's map SDK (native code). */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
    /** Great-circle distance in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) host.MapData.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
