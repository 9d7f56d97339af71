/*
 * Stand-in for AMap's navigation SDK (native code): the navigation view. A map view (night colours when
 * the options ask) that draws the route being driven and follows the car, car-up (mode 0) or north-up (1),
 * until the user touches it (the map unlocks) or asks for the overview.
 */
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Paints the route line and the car dot straight onto the canvas over the map, taking the car from
 * host.Gps on each draw, where the SDK view shows its own route layer and car icon.
 */
public class AMapNaviView extends MapView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AMapNaviViewListener listener;
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private int naviMode;
    private boolean overview;
    private boolean locked = true;

    public AMapNaviView(Context context) {
        this(context, null);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreate(Bundle state) {
        if (listener != null) {
            listener.onNaviViewLoaded();
        }
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        this.options = options;
        getMap().setMapType(options.isNaviNight() ? AMap.MAP_TYPE_NIGHT : AMap.MAP_TYPE_NORMAL);
    }

    public AMapNaviViewOptions getViewOptions() {
        return options;
    }

    /** 0 car-up, 1 north-up; leaves the overview. */
    public void setNaviMode(int mode) {
        naviMode = mode;
        overview = false;
        invalidate();
    }

    public int getNaviMode() {
        return naviMode;
    }

    public void displayOverview() {
        overview = true;
        com.amap.api.navi.model.AMapNaviPath path = AMapNavi.getInstance(getContext()).getNaviPath();
        if (path != null) {
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(path.getBoundsForPath(), 60));
        }
    }

    /**
     * Ignored here, while the SDK view turns its traffic-coloured route line on or off.
     */
    public void setTrafficLine(boolean enabled) {
    }

    /** Locks the map on the car again. */
    public void recoverLockMode() {
        overview = false;
        setLocked(true);
    }

    private void setLocked(boolean lock) {
        if (locked != lock) {
            locked = lock;
            if (listener != null) {
                listener.onLockMap(lock);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setLocked(false);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double[] car = host.Gps.position();
        if (car != null && locked && !overview) {
            CameraPosition c = getMap().getCameraPosition();
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(car[0], car[1]), Math.max(c.zoom, 16), c.tilt, naviMode == 0 ? c.bearing : 0)));
        }
        super.onDraw(canvas);
        com.amap.api.navi.model.AMapNaviPath path = AMapNavi.getInstance(getContext()).getNaviPath();
        if (path == null || car == null) {
            return;
        }
        // Pixels per degree, the same for both axes (zoom 16 gives 256·65536/360 ≈ 46603), with no
        // Mercator stretch of latitude and no account of bearing or tilt.
        float scale = (float) (256 * Math.pow(2, getMap().getCameraPosition().zoom) / 360);
        LatLng target = getMap().getCameraPosition().target;
        paint.setStrokeWidth(10);
        paint.setColor(Color.rgb(0x43, 0xa0, 0x47));
        float[] last = null;
        for (com.amap.api.navi.model.NaviLatLng p : path.getCoordList()) {
            float[] xy = {getWidth() / 2f + (float) (p.getLongitude() - target.longitude) * scale,
                    getHeight() / 2f - (float) (p.getLatitude() - target.latitude) * scale};
            if (last != null) {
                canvas.drawLine(last[0], last[1], xy[0], xy[1], paint);
            }
            last = xy;
        }
        paint.setColor(Color.rgb(0xfb, 0x8c, 0x00));
        canvas.drawCircle(getWidth() / 2f + (float) (car[1] - target.longitude) * scale,
                getHeight() / 2f - (float) (car[0] - target.latitude) * scale, 14, paint);
    }
}
