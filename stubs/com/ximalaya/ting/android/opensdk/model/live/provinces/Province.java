/* Stand-in for the Ximalaya open SDK's province (see CommonRequest). */
package com.ximalaya.ting.android.opensdk.model.live.provinces;

public class Province {
    private final long provinceCode;
    private final String provinceName;

    public Province(long provinceCode, String provinceName) {
        this.provinceCode = provinceCode;
        this.provinceName = provinceName;
    }

    public long getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
