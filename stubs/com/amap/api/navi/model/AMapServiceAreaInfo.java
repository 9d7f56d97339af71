/* Stand-in for AMap's navigation SDK (see LIBRARIES.md); the stand-in engine does not report these. */
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
