package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the Mapbox Maps SDK's map view (the SDK's renderer cannot run on a JVM; it draws
 * nothing): a FrameLayout holding one MapboxMap, handed to getMapAsync callbacks on the main
 * thread. A tap goes to the map's click handling, a drag pans the camera. The lifecycle calls keep
 * the stage reached; once destroyed, getMapAsync calls nothing back.
 */
public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private String stage = "created";
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!"destroyed".equals(stage)) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragging || Math.hypot(event.getX() - lastX, event.getY() - lastY) > slop) {
                    dragging = true;
                    mapboxMap.panBy(lastX - event.getX(), lastY - event.getY());
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    mapboxMap.onTap(new PointF(event.getX(), event.getY()));
                }
                break;
            default:
                return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public void onStart() {
        stage = "started";
    }

    public void onResume() {
        stage = "resumed";
    }

    public void onPause() {
        stage = "paused";
    }

    public void onStop() {
        stage = "stopped";
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        stage = "destroyed";
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
