/*
 * Stand-in for AMap's map SDK (native code): the map's view. It draws the map's markers and route lines
 * around the camera (light by day, dark at night) and turns taps and long presses into the map's events.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class MapView extends View {
    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1;
    private float touchY = -1;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(this);
        setOnClickListener(v -> map.tap(x(), y()));
        setOnLongClickListener(v -> {
            map.longPress(x(), y());
            return true;
        });
    }

    private float x() {
        return touchX >= 0 ? touchX : map.width() / 2f;
    }

    private float y() {
        return touchY >= 0 ? touchY : map.height() / 2f;
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here; in AMap's SDK onCreate sets up the map and the others
     * resume, pause, free it and save its state.
     */
    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle state) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        map.touch(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a background colour, route lines and markers are drawn; AMap's view draws map tiles
        // as well.
        boolean night = map.getMapType() == AMap.MAP_TYPE_NIGHT;
        canvas.drawColor(night ? Color.rgb(0x26, 0x32, 0x38) : Color.rgb(0xec, 0xef, 0xf1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        for (Object[] line : map.lines()) {
            @SuppressWarnings("unchecked")
            List<LatLng> points = (List<LatLng>) line[0];
            paint.setColor(Color.argb((int) (255 * (Float) line[1]), 0x1e, 0x88, 0xe5));
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] p = map.toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMapScreenMarkers()) {
            float[] p = map.toScreen(marker.getPosition());
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), p[0] - marker.getIcon().getBitmap().getWidth() / 2f,
                        p[1] - marker.getIcon().getBitmap().getHeight() / 2f, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1], 10, paint);
            }
        }
    }
}
