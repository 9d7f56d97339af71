/*
 * Rx function that switches Wi-Fi on through CameraAit.wifiManager, ignoring its input.
 */
package com.quademex.ait.camera;

import rx.functions.Func1;

final class WifiEnabler implements Func1<Integer, Void> {
    @Override
    public Void call(Integer integer) {
        CameraAit.wifiManager.setWifiEnabled(true);
        return null;
        
    }
}
