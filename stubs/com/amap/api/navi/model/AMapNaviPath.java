/* Stand-in for AMap's navigation SDK (native code): a planned route (host.MapData.Route). */
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import host.MapData;

public class AMapNaviPath {
    private final MapData.Route route;

    public AMapNaviPath(MapData.Route route) {
        this.route = route;
    }

    /** Seconds. */
    public int getAllTime() {
        return route.time;
    }

    /** Metres. */
    public int getAllLength() {
        return route.length;
    }

    public String getLabels() {
        return route.label;
    }

    public List<NaviLatLng> getCoordList() {
        // Rebuilt on each call from the first leg's start and every leg's end, so it holds leg
        // endpoints, not the SDK's road-following shape.
        List<NaviLatLng> coords = new ArrayList<>();
        coords.add(new NaviLatLng(route.legs.get(0).from[0], route.legs.get(0).from[1]));
        for (MapData.Leg leg : route.legs) {
            coords.add(new NaviLatLng(leg.to[0], leg.to[1]));
        }
        return coords;
    }

    public NaviLatLng getStartPoint() {
        return getCoordList().get(0);
    }

    public NaviLatLng getEndPoint() {
        List<NaviLatLng> coords = getCoordList();
        return coords.get(coords.size() - 1);
    }

    public LatLngBounds getBoundsForPath() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (NaviLatLng p : getCoordList()) {
            builder.include(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        return builder.build();
    }
}
