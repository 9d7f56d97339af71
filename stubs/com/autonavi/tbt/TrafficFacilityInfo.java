/* Stand-in for AMap's navigation SDK (native code); the stand-in engine does not report these. */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
