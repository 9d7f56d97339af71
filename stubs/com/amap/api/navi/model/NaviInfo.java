/* Stand-in for AMap's navigation SDK (native code): guidance for the step being driven. */
package com.amap.api.navi.model;

/**
 * Holds only a few of the SDK's guidance fields; there is no current road name or step time.
 */
public class NaviInfo {
    public int currentSpeed;
    private final int curStepRetainDistance;
    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final int iconType;
    private final String nextRoadName;

    public NaviInfo(int curStepRetainDistance, int pathRetainDistance, int pathRetainTime, int iconType,
                    String nextRoadName, int currentSpeed) {
        this.curStepRetainDistance = curStepRetainDistance;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.iconType = iconType;
        this.nextRoadName = nextRoadName;
        this.currentSpeed = currentSpeed;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    /** Seconds. */
    public int getPathRetainTime() {
        return pathRetainTime;
    }

    /** 2 left, 3 right, 9 straight on, 15 arrive. */
    public int getIconType() {
        return iconType;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }
}
