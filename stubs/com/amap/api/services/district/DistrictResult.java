/* Stand-in for AMap's search SDK (needs AMap's servers). */
package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;

public class DistrictResult {
    private final ArrayList<DistrictItem> district;

    DistrictResult(ArrayList<DistrictItem> district) {
        this.district = district;
    }

    /**
     * Always 1000, even when no city matched.
     */
    public AMapException getAMapException() {
        return new AMapException(1000);
    }

    public ArrayList<DistrictItem> getDistrict() {
        return district;
    }
}
