/* Stand-in for AMap's search SDK (needs AMap's servers): finds a city of the map data by name, city code or adcode. */
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import host.MapData;

public class DistrictSearch {
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private OnDistrictSearchListener listener;
    private DistrictSearchQuery query = new DistrictSearchQuery();

    public DistrictSearch(Context context) {
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void searchDistrictAsyn() {
        ArrayList<DistrictItem> items = new ArrayList<>();
        // Gives at most one item, carrying only its adcode, where the SDK item also has a name, a
        // centre and sub-districts.
        MapData.City city = MapData.cityByCode(query.keywords);
        if (city != null) {
            items.add(new DistrictItem(city.adCode));
        }
        final DistrictResult result = new DistrictResult(items);
        final OnDistrictSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> l.onDistrictSearched(result));
    }
}
