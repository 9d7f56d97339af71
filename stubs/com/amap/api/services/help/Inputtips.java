/*
 * Stand-in for AMap's search SDK (needs AMap's servers): suggests the map data's places (host.MapData) whose name,
 * type or address holds what is typed, in the query's city when it is limited to one (and names one).
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import host.MapData;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        MapData.City city = query.cityLimit && !query.city.isEmpty() ? MapData.cityByCode(query.city) : null;
        final List<Tip> tips = new ArrayList<>();
        for (MapData.Place p : MapData.search(query.keyword, null, 0)) {
            if (city == null || city.cityCode.equals(p.cityCode)) {
                tips.add(new Tip(p.id, new LatLonPoint(p.lat, p.lng), p.name, p.address));
            }
        }
        final InputtipsListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> l.onGetInputtips(tips, 1000));
    }
}
