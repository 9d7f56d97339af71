/* Stand-in for the Ximalaya open SDK's province list (see CommonRequest). */
package com.ximalaya.ting.android.opensdk.model.live.provinces;

import java.util.List;

public class ProvinceList {
    private final List<Province> provinces;

    public ProvinceList(List<Province> provinces) {
        this.provinces = provinces;
    }

    public List<Province> getProvinceList() {
        return provinces;
    }
}
