/*
 * Immutable holder for one planned route's travel time, distance, route ID and traffic-light
 * count, filled once through the constructor and read back through its getters.
 */
package im.autobot.drabefen.fragment.navi;

/**
 * <pre>
 *     desc   : 每个路线的详细信息<br/>
 * </pre>
 */
public class RouteInfo {
    private int time ;
    // 路线距离
    private float distance;
    // 路线ID
    private int routeId;
    private int lightCount;

    public int getLightCount() {
        return lightCount;
    }

    /**
     * Arguments are stored exactly as given, with no range or sign checks.
     */
    public RouteInfo(int time, float distance, int routeId, int lightCount) {
        this.time = time;
        this.distance = distance;
        this.routeId = routeId;
        this.lightCount = lightCount;
    }

    public int getTime() {
        return time;
    }

    public float getDistance() {
        return distance;
    }

    public int getRouteId() {
        return routeId;
    }

    /**
     * The text uses the prefix AmapRouteInfo and leaves out lightCount.
     */
    @Override
    public String toString() {
        return "AmapRouteInfo{" +
                "time='" + time + '\'' +
                ", distance='" + distance + '\'' +
                ", routeId=" + routeId +
                '}';
    }

}
