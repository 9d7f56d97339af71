/* Stand-in for AMap's map SDK (native code): a change of the camera, applied by AMap. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    /** The camera after this change, on a view of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition camera, int width, int height);
}
