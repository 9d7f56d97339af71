/*
 * Stand-in for AMap's search SDK (needs AMap's servers): describes a point from the map data (host.MapData): its
 * city, the district of the nearest place, the place itself when within the query's radius, and the nearest road
 * within 500 m as its street.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import host.MapData;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Works out the address at once from local map data and posts only the callback, where the SDK
     * asks its servers.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        double lat = query.point.getLatitude(), lng = query.point.getLongitude();
        RegeocodeAddress address = new RegeocodeAddress();
        MapData.City city = MapData.cityAt(lat, lng);
        address.city = city.name;
        address.adCode = city.adCode;
        MapData.Place nearest = null;
        for (MapData.Place p : MapData.places()) {
            if (nearest == null || MapData.distance(lat, lng, p.lat, p.lng) < MapData.distance(lat, lng, nearest.lat, nearest.lng)) {
                nearest = p;
            }
        }
        address.district = nearest.district;
        if (MapData.distance(lat, lng, nearest.lat, nearest.lng) <= query.radius) {
            address.building = nearest.name;
        }
        address.roads = new ArrayList<>();
        // This radius is fixed at 500 m whatever the query radius, and it gives at most one road,
        // where the SDK lists several nearby roads.
        MapData.Road road = MapData.roadNear(lat, lng, 500);
        if (road != null) {
            address.roads.add(new RegeocodeRoad(road.name));
        }
        String street = address.roads.isEmpty() ? "" : address.roads.get(0).getName();
        address.streetNumber = new StreetNumber(street);
        address.formatAddress = city.province + " " + city.name + " " + address.district
                + (street.isEmpty() ? "" : " " + street) + (address.building.isEmpty() ? "" : " " + address.building);
        final RegeocodeResult result = new RegeocodeResult(address);
        final OnGeocodeSearchListener l = listener;
        // Always 1000, where the SDK passes its real result code.
        new Handler(Looper.getMainLooper()).post(() -> l.onRegeocodeSearched(result, 1000));
    }
}
