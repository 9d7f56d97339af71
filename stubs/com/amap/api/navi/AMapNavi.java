/*
 * Stand-in for AMap's navigation engine (native code). It plans up to three drive routes between the
 * points given with the strategy asked (host.MapData.plan) and reports them to its listeners; when navigation
 * starts it drives the car (host.Gps) along the chosen route, a second at a time at the route's speeds, and
 * reports the position, guidance (next turn, distances, times, spoken texts), the traffic along the route and
 * the arrival. A route planned while navigating is driven from then on.
 *
 * Strategies (strategyConvert), for several routes: 10 fastest, 12 avoid congestion, 13 no highways,
 * 14 avoid tolls, 15 = 12+13, 16 = 13+14, 17 = 12+14, 18 = 12+13+14, 19 highway first, 20 = 12+19;
 * for one route the same less 10.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import host.MapData;

public class AMapNavi {
    private static final int[] MULTIPLE = {10, 12, 13, 15, 14, 17, 16, 18};
    private static AMapNavi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private final HashMap<Integer, MapData.Route> routes = new HashMap<>();
    private int selectedId = -1;
    private int nextId = 12;
    private int broadcastMode = 2;
    private boolean navigating;
    private MapData.Route route;
    private int leg;
    private double along;
    private boolean warned;
    private final Runnable tick = this::drive;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public int strategyConvert(boolean congestion, boolean avoidHighway, boolean avoidCost, boolean highwayFirst,
                               boolean multipleRoute) {
        if (highwayFirst && (avoidHighway || avoidCost)) {
            throw new IllegalArgumentException("highway first goes with neither avoiding highways nor tolls");
        }
        int code = highwayFirst ? (congestion ? 20 : 19)
                : MULTIPLE[(congestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)];
        return multipleRoute ? code : code - 10;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        // Only the first start and end points are used and wayPoints is ignored, whereas AMap's
        // engine routes through the waypoints given.
        NaviLatLng start = from.get(0), end = to.get(0);
        return plan(new double[]{start.getLatitude(), start.getLongitude()},
                new double[]{end.getLatitude(), end.getLongitude()}, strategy);
    }

    private boolean plan(double[] from, double[] to, int strategy) {
        int code = strategy >= 10 ? strategy : strategy + 10;
        int flags = 0;
        for (int i = 0; i < MULTIPLE.length; i++) {
            if (MULTIPLE[i] == code) {
                flags = i;
            }
        }
        boolean highwayFirst = code == 19 || code == 20;
        List<MapData.Route> planned = MapData.plan(from, to, (flags & 1) != 0 || code == 20, (flags & 2) != 0,
                (flags & 4) != 0, highwayFirst, strategy >= 10);
        if (planned.isEmpty()) {
            report(10, null);
            return false;
        }
        paths.clear();
        routes.clear();
        int[] ids = new int[planned.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = nextId++;
            routes.put(ids[i], planned.get(i));
            paths.put(ids[i], new AMapNaviPath(planned.get(i)));
        }
        selectedId = ids[0];
        if (navigating) {
            follow(routes.get(selectedId));
        }
        report(0, ids);
        return true;
    }

    private void report(final int error, final int[] ids) {
        handler.post(() -> {
            for (AMapNaviListener l : listeners) {
                if (error == 0) {
                    l.onCalculateRouteSuccess(ids.clone());
                    l.onCalculateRouteSuccess(new AMapCalcRouteResult(0, 0));
                } else {
                    l.onCalculateRouteFailure(error);
                    l.onCalculateRouteFailure(new AMapCalcRouteResult(error, 0));
                }
            }
        });
    }

    public boolean selectRouteId(int id) {
        if (!paths.containsKey(id)) {
            return false;
        }
        selectedId = id;
        return true;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    public AMapNaviPath getNaviPath() {
        return paths.get(selectedId);
    }

    /** The traffic along the chosen route, a stretch per leg. */
    public List<AMapTrafficStatus> getTrafficStatuses(int startPos, int distance) {
        // startPos and distance are ignored; the whole route comes back, where AMap's engine gives
        // the stretch asked for.
        List<AMapTrafficStatus> statuses = new ArrayList<>();
        MapData.Route r = routes.get(selectedId);
        if (r != null) {
            for (MapData.Leg l : r.legs) {
                statuses.add(new AMapTrafficStatus(l.length, l.status));
            }
        }
        return statuses;
    }

    public boolean startAimlessMode(int type) {
        // Does nothing but report success; AMap's engine starts cruise mode, guidance without a
        // route.
        return true;
    }

    /** 1 concise (turns only), 2 detailed (each road too). */
    public boolean setBroadcastMode(int mode) {
        broadcastMode = mode;
        return true;
    }

    public boolean startNavi(final int type) {
        // The type only reaches onStartNavi: the car is always driven along the route by the stub,
        // while AMap's engine simulates only in emulator mode and otherwise follows the device's
        // GPS.
        final MapData.Route r = routes.get(selectedId);
        if (r == null) {
            return false;
        }
        handler.post(() -> {
            navigating = true;
            follow(r);
            for (AMapNaviListener l : listeners) {
                l.onStartNavi(type);
            }
            say(String.format(Locale.ENGLISH, "Navigation starts: %s, about %d min.", metres(r.length),
                    Math.max(1, r.time / 60)));
            handler.postDelayed(tick, 1000);
        });
        return true;
    }

    private void follow(MapData.Route r) {
        route = r;
        leg = 0;
        along = 0;
        warned = false;
    }

    public void stopNavi() {
        navigating = false;
        handler.removeCallbacks(tick);
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }

    /** One second of driving. */
    private void drive() {
        if (!navigating) {
            return;
        }
        MapData.Leg l = route.legs.get(leg);
        double speed = l.length / (double) Math.max(1, l.time);
        along += speed;
        while (along >= l.length && leg + 1 < route.legs.size()) {
            along -= l.length;
            l = route.legs.get(++leg);
            warned = false;
            if (broadcastMode == 2) {
                say(String.format(Locale.ENGLISH, "Follow %s for %s.", l.road, metres(l.length)));
            }
        }
        if (along >= l.length) {
            host.Gps.set(l.to[0], l.to[1], 0);
            stopNavi();
            say("You have arrived at your destination.");
            for (AMapNaviListener listener : listeners) {
                listener.onArriveDestination();
            }
            return;
        }
        double f = along / l.length;
        double lat = l.from[0] + (l.to[0] - l.from[0]) * f, lng = l.from[1] + (l.to[1] - l.from[1]) * f;
        host.Gps.set(lat, lng, (float) speed);
        int stepLeft = (int) Math.round(l.length - along);
        int pathLeft = stepLeft;
        int timeLeft = (int) Math.round(stepLeft / speed);
        for (int i = leg + 1; i < route.legs.size(); i++) {
            pathLeft += route.legs.get(i).length;
            timeLeft += route.legs.get(i).time;
        }
        String next = leg + 1 < route.legs.size() ? route.legs.get(leg + 1).road : "Destination";
        if (!warned && stepLeft <= 200 && l.action != 9) {
            warned = true;
            say(String.format(Locale.ENGLISH, "In %s, %s.", metres(stepLeft), l.action == 15 ? "you arrive"
                    : "turn " + (l.action == 2 ? "left" : "right") + " onto " + next));
        }
        NaviInfo info = new NaviInfo(stepLeft, pathLeft, timeLeft, l.action, next, (int) Math.round(speed * 3.6));
        for (AMapNaviListener listener : listeners) {
            listener.onLocationChange(new AMapNaviLocation(new NaviLatLng(lat, lng)));
            listener.onNaviInfoUpdate(info);
        }
        handler.postDelayed(tick, 1000);
    }

    private void say(String text) {
        for (AMapNaviListener l : listeners) {
            l.onGetNavigationText(1, text);
            l.onGetNavigationText(text);
        }
    }

    private static String metres(int m) {
        return m >= 1000 ? String.format(Locale.ENGLISH, "%.1f km", m / 1000f) : m + " m";
    }
}
