/*
 * Stand-in for AMap's search SDK (needs AMap's servers): the traffic state of a road of the map data, found by name
 * in the city (city code or adcode) or province (adcode ending 0000) given; code 1000, or 1901 for no such road.
 */
package com.amap.api.services.traffic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import host.MapData;

public class TrafficSearch {
    public static final int ROAD_LEVEL_NORMAL_WAY = 5;

    public interface OnTrafficSearchListener {
        void onRoadTrafficSearched(TrafficStatusResult result, int rCode);
    }

    private static final String[] STATES = {"unknown", "smooth", "slow", "congested", "blocked"};
    private OnTrafficSearchListener listener;

    public TrafficSearch(Context context) {
    }

    public void setTrafficSearchListener(OnTrafficSearchListener listener) {
        this.listener = listener;
    }

    public void loadTrafficByRoadAsyn(RoadTrafficQuery query) {
        MapData.Road road = MapData.road(query.name);
        String code = query.adCode;
        boolean inArea = road != null && (code.isEmpty() || code.equals(road.cityCode) || code.equals(road.adCode)
                || code.endsWith("0000") && road.adCode.startsWith(code.substring(0, 2)));
        final TrafficStatusResult result = inArea
                ? new TrafficStatusResult(road.name + ": " + STATES[road.status]) : null;
        final OnTrafficSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> l.onRoadTrafficSearched(result, result != null ? 1000 : 1901));
    }
}
