/*
 * Stand-in for AMap's location SDK (needs AMap's servers): reports the car's GPS position (host.Gps) at the
 * interval asked, with the heading from the last fix and the city around it; error 12 while there is no fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private double[] last;
    private float bearing;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, option.getInterval());
        }
    };

    /**
     * The context is ignored: positions come from host.Gps, not from the device's location
     * services as in AMap's SDK.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopLocation() {
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        if (listener == null) {
            return;
        }
        AMapLocation location = new AMapLocation("gps");
        double[] position = host.Gps.position();
        if (position == null) {
            // AMap's SDK uses error 12 for a missing location permission; here it marks only a
            // missing fix.
            location.setError(12, "no GPS fix");
        } else {
            if (last != null && host.MapData.distance(last[0], last[1], position[0], position[1]) > 1) {
                bearing = (float) ((Math.toDegrees(Math.atan2(position[1] - last[1], position[0] - last[0])) + 360) % 360);
            }
            last = position;
            location.setLatitude(position[0]);
            location.setLongitude(position[1]);
            location.setBearing(bearing);
            location.setSpeed(host.Gps.speed());
            location.setCity(host.MapData.cityAt(position[0], position[1]));
        }
        listener.onLocationChanged(location);
    }
}
