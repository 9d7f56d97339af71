/*
 * Stand-in for AMap's search SDK (needs AMap's servers): searches the map data's places (host.MapData) by keyword
 * in name, type or address, within the bound's radius and nearest first when a bound is set, and answers one
 * page (pages count from 1; 0 is the first page too) with code 1000.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import host.MapData;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * The category and city are ignored in this stub, so only the keyword and the bound narrow
         * the results, unlike AMap's SDK, which uses them to narrow the search.
         */
        public Query(String query, String category, String city) {
            this.query = query;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return query;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        double[] center = bound == null ? null
                : new double[]{bound.center.getLatitude(), bound.center.getLongitude()};
        List<MapData.Place> found = MapData.search(query.query, center, bound == null ? 0 : bound.radius);
        int first = (Math.max(1, query.pageNum) - 1) * query.pageSize;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = first; i < found.size() && i < first + query.pageSize; i++) {
            MapData.Place p = found.get(i);
            page.add(new PoiItem(p.id, new LatLonPoint(p.lat, p.lng), p.name, p.address));
        }
        final PoiResult result = new PoiResult(query, page);
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(result, 1000));
    }
}
