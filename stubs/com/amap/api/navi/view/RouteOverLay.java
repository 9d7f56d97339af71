/* Stand-in for AMap's navigation SDK (native code): a planned route drawn on a map, with start and end marks. */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Width, traffic-light and traffic-colour settings are ignored, unlike the SDK overlay. The line
 * is a points-and-transparency pair handed to the map's addLine and redrawn whenever the
 * transparency changes.
 */
public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private final Object[] line;
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    private Marker start;
    private Marker end;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
        List<LatLng> points = new ArrayList<>();
        for (NaviLatLng p : path.getCoordList()) {
            points.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        line = new Object[]{points, 1f};
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        startBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endBitmap = bitmap;
    }

    public void setTrafficLightsVisible(boolean visible) {
    }

    public void setWidth(float width) {
    }

    public void setTrafficLine(Boolean enabled) {
    }

    public void setTransparency(float transparency) {
        line[1] = transparency;
        map.removeLine(line);
        map.addLine(line);
    }

    public AMapNaviPath getAMapNaviPath() {
        return path;
    }

    public void addToMap() {
        map.addLine(line);
        start = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(startBitmap))
                .position(new LatLng(path.getStartPoint().getLatitude(), path.getStartPoint().getLongitude())));
        end = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(endBitmap))
                .position(new LatLng(path.getEndPoint().getLatitude(), path.getEndPoint().getLongitude())));
        start.setClickable(false);
        end.setClickable(false);
    }

    public void removeFromMap() {
        map.removeLine(line);
        if (start != null) {
            start.remove();
            end.remove();
        }
    }

    public void destroy() {
        removeFromMap();
    }

    public void zoomToSpan() {
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(path.getBoundsForPath(), 100));
    }
}
