/* Stand-in for AMap's navigation SDK (native code); the stand-in engine shows no junction pictures. */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {
    public Bitmap getBitmap() {
        return null;
    }
}
