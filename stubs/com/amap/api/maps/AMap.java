/*
 * Stand-in for AMap's map SDK (native code): the map behind a MapView. It keeps the camera, the map type,
 * the markers and the route lines, and passes the view's taps on to the listeners; the view draws it.
 */
package com.amap.api.maps;

import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_NIGHT = 3;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    /** Route lines: each a list of points and its opacity. */
    private final List<Object[]> lines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.909, 116.397), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;

    AMap(View view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        // info windows are not drawn here
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /**
     * This and the next two setters do nothing here; AMap's map shows the location dot, live
     * traffic and 3D buildings.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void showBuildings(boolean show) {
    }

    public void setMapType(int type) {
        mapType = type;
        view.postInvalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, width(), height());
        view.postInvalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The move is instant and the callback fires at once, whereas AMap's map animates over
     * durationMs before calling onFinish.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /**
     * Every marker is returned, on screen or not, unlike AMap's, which lists only those in view.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Takes every marker and line off the map. */
    public void clear(boolean keepMyLocation) {
        // keepMyLocation is ignored, as this map draws no location marker.
        markers.clear();
        lines.clear();
        view.postInvalidate();
    }

    public void addLine(Object[] line) {
        lines.add(line);
        view.postInvalidate();
    }

    public void removeLine(Object[] line) {
        lines.remove(line);
        view.postInvalidate();
    }

    List<Object[]> lines() {
        return lines;
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : 800;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : 480;
    }

    /** Pixels per degree of longitude at the camera's zoom. */
    double scale() {
        // A flat projection: latitude scales like longitude, with no Mercator stretch, and tilt
        // and bearing are not applied.
        return 256 * Math.pow(2, camera.zoom) / 360;
    }

    float[] toScreen(LatLng p) {
        return new float[]{(float) (width() / 2.0 + (p.longitude - camera.target.longitude) * scale()),
                (float) (height() / 2.0 - (p.latitude - camera.target.latitude) * scale())};
    }

    LatLng fromScreen(float x, float y) {
        return new LatLng(camera.target.latitude - (y - height() / 2.0) / scale(),
                camera.target.longitude + (x - width() / 2.0) / scale());
    }

    void touch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /** A tap: on a marker (within 40 px, the nearest) or on the map. */
    void tap(float x, float y) {
        Marker hit = null;
        double best = 40;
        for (Marker marker : markers) {
            float[] p = toScreen(marker.getPosition());
            double d = Math.hypot(p[0] - x, p[1] - y);
            if (marker.isClickable() && d <= best) {
                best = d;
                hit = marker;
            }
        }
        if (hit != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(hit);
        } else if (hit == null && mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    void longPress(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(fromScreen(x, y));
        }
    }
}
