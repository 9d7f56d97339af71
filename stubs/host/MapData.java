/*
 * The map data the AMap stand-in and the place and driving-route servers answer from (stubs/host/places.json):
 * cities, places (name, type, address, city code, position) and roads with their traffic state. It searches
 * the places for real and plans drive routes over them.
 */
package host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MapData {
    public static class City {
        public String name, province, cityCode, adCode;
        public double lat, lng;
    }

    public static class Place {
        public String id, name, type, address, cityCode, district;
        public double lat, lng;
    }

    public static class Road {
        public String name, cityCode, adCode;
        /** 0 unknown, 1 smooth, 2 slow, 3 congested, 4 blocked. */
        public int status;
        public List<double[]> points = new ArrayList<>();
    }

    /** One leg of a route: from points[i] to points[i+1]. */
    public static class Leg {
        public double[] from, to;
        public int length, time, status;
        public String road;
        /** What to do at the leg's end: 2 left, 3 right, 9 straight on, 15 arrive. */
        public int action;
    }

    public static class Route {
        public List<Leg> legs = new ArrayList<>();
        public boolean highway;
        public int length, time, congested;
        public String label;
    }

    private static final String FILE = "stubs/host/places.json";
    private static List<City> cities;
    private static List<Place> places;
    private static List<Road> roads;

    private static synchronized void load() {
        if (places != null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(FILE).toPath()), StandardCharsets.UTF_8));
            cities = new ArrayList<>();
            JSONArray array = data.getJSONArray("cities");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                City c = new City();
                c.name = o.getString("name");
                c.province = o.getString("province");
                c.cityCode = o.getString("citycode");
                c.adCode = o.getString("adcode");
                c.lat = o.getDouble("lat");
                c.lng = o.getDouble("lng");
                cities.add(c);
            }
            places = new ArrayList<>();
            array = data.getJSONArray("places");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Place p = new Place();
                p.id = o.getString("id");
                p.name = o.getString("name");
                p.type = o.getString("type");
                p.address = o.getString("address");
                p.cityCode = o.getString("citycode");
                p.district = o.getString("district");
                p.lat = o.getDouble("lat");
                p.lng = o.getDouble("lng");
                places.add(p);
            }
            roads = new ArrayList<>();
            array = data.getJSONArray("roads");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Road r = new Road();
                r.name = o.getString("name");
                r.cityCode = o.getString("citycode");
                r.adCode = o.getString("adcode");
                r.status = o.getInt("status");
                JSONArray points = o.getJSONArray("points");
                for (int k = 0; k < points.length(); k++) {
                    r.points.add(new double[]{points.getJSONArray(k).getDouble(0), points.getJSONArray(k).getDouble(1)});
                }
                roads.add(r);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }

    public static List<City> cities() {
        load();
        return cities;
    }

    public static List<Place> places() {
        load();
        return places;
    }

    public static List<Road> roads() {
        load();
        return roads;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The city whose centre is nearest. */
    public static City cityAt(double lat, double lng) {
        City best = null;
        for (City c : cities()) {
            if (best == null || distance(lat, lng, c.lat, c.lng) < distance(lat, lng, best.lat, best.lng)) {
                best = c;
            }
        }
        return best;
    }

    public static City cityByCode(String code) {
        for (City c : cities()) {
            if (c.cityCode.equals(code) || c.adCode.equals(code) || c.name.equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The places whose name, type or address holds the keyword (any case), within radius metres of the centre
     * when both are given, nearest first when a centre is given.
     */
    public static List<Place> search(String keyword, final double[] center, int radius) {
        String kw = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        if (kw.isEmpty()) {
            return found;
        }
        for (Place p : places()) {
            boolean match = p.name.toLowerCase(Locale.ROOT).contains(kw) || p.type.toLowerCase(Locale.ROOT).contains(kw)
                    || p.address.toLowerCase(Locale.ROOT).contains(kw);
            if (match && (center == null || radius <= 0 || distance(center[0], center[1], p.lat, p.lng) <= radius)) {
                found.add(p);
            }
        }
        if (center != null) {
            found.sort(Comparator.comparingDouble(p -> distance(center[0], center[1], p.lat, p.lng)));
        }
        return found;
    }

    /** The road passing nearest to the point, if within maxMetres. */
    public static Road roadNear(double lat, double lng, double maxMetres) {
        Road best = null;
        double bestDistance = maxMetres;
        for (Road r : roads()) {
            for (int i = 0; i + 1 < r.points.size(); i++) {
                double d = distanceToSegment(lat, lng, r.points.get(i), r.points.get(i + 1));
                if (d <= bestDistance) {
                    bestDistance = d;
                    best = r;
                }
            }
        }
        return best;
    }

    public static Road road(String name) {
        for (Road r : roads()) {
            if (r.name.equalsIgnoreCase(name)) {
                return r;
            }
        }
        return null;
    }

    private static double distanceToSegment(double lat, double lng, double[] a, double[] b) {
        double dx = b[1] - a[1], dy = b[0] - a[0];
        double t = dx == 0 && dy == 0 ? 0 : ((lng - a[1]) * dx + (lat - a[0]) * dy) / (dx * dx + dy * dy);
        t = Math.max(0, Math.min(1, t));
        return distance(lat, lng, a[0] + t * dy, a[1] + t * dx);
    }

    /**
     * Drive routes from one point to another: two street routes (north-south first, or east-west first) and an
     * expressway with tolls bending around the straight line. Street legs go at the speed their road's traffic
     * allows (smooth 40 km/h, slow 22, congested 11), the expressway at 80 km/h. Avoiding highways or tolls
     * drops the expressway; highway-first puts it first; avoiding congestion orders by congested metres, else
     * the fastest comes first. One route unless several are asked for; none for two points closer than 10 m.
     */
    public static List<Route> plan(double[] from, double[] to, boolean avoidCongestion, boolean avoidHighway,
                                   boolean avoidCost, boolean highwayFirst, boolean multiple) {
        List<Route> routes = new ArrayList<>();
        if (distance(from[0], from[1], to[0], to[1]) < 10) {
            return routes;
        }
        routes.add(route(false, from, new double[]{to[0], from[1]}, to));
        Route eastFirst = route(false, from, new double[]{from[0], to[1]}, to);
        if (Math.abs(from[0] - to[0]) > 1e-5 && Math.abs(from[1] - to[1]) > 1e-5) {
            routes.add(eastFirst);
        }
        if (!avoidHighway && !avoidCost) {
            double[] mid = {(from[0] + to[0]) / 2 - (to[1] - from[1]) * 0.6, (from[1] + to[1]) / 2 + (to[0] - from[0]) * 0.6};
            routes.add(route(true, from, mid, to));
        }
        routes.sort(Comparator.comparingInt((Route r) -> highwayFirst && r.highway ? 0 : 1)
                .thenComparingInt(r -> avoidCongestion ? r.congested : 0)
                .thenComparingInt(r -> r.time));
        return multiple ? routes : routes.subList(0, 1);
    }

    private static Route route(boolean highway, double[]... points) {
        Route route = new Route();
        route.highway = highway;
        for (int i = 0; i + 1 < points.length; i++) {
            double[] a = points[i], b = points[i + 1];
            Leg leg = new Leg();
            leg.from = a;
            leg.to = b;
            leg.length = (int) Math.round(distance(a[0], a[1], b[0], b[1]));
            Road road = roadNear((a[0] + b[0]) / 2, (a[1] + b[1]) / 2, 600);
            leg.road = highway ? "Expressway" : road != null ? road.name : "Local road";
            leg.status = highway ? 1 : road != null ? road.status : 1;
            double speed = highway ? 22.2 : leg.status >= 3 ? 3.1 : leg.status == 2 ? 6.1 : 11.1;
            leg.time = (int) Math.round(leg.length / speed);
            leg.action = i + 2 == points.length ? 15 : turn(a, b, points[i + 2]);
            if (leg.length > 0) {
                route.legs.add(leg);
                route.length += leg.length;
                route.time += leg.time;
                route.congested += leg.status >= 3 ? leg.length : 0;
            }
        }
        route.label = highway ? "Expressway" : "City roads";
        return route;
    }

    /** Left (2), right (3) or straight on (9), from the change of heading at b. */
    private static int turn(double[] a, double[] b, double[] c) {
        double cross = (b[1] - a[1]) * (c[0] - b[0]) - (b[0] - a[0]) * (c[1] - b[1]);
        double dot = (b[1] - a[1]) * (c[1] - b[1]) + (b[0] - a[0]) * (c[0] - b[0]);
        if (Math.abs(Math.atan2(cross, dot)) < Math.toRadians(20)) {
            return 9;
        }
        return cross > 0 ? 2 : 3;
    }
}
