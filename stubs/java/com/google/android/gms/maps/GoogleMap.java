/*
 * Stand-in for Google Maps: the map of a SupportMapFragment. It keeps what the app puts on it
 * (markers, circles, polygons, polylines, the camera), draws them on a plain view over a plain
 * background and calls the listeners the app sets. Camera moves are not animated.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    /**
     * Returning false lets the map centre on the marker and open its info window.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /**
     * getInfoWindow gives the whole window; when it gives null, getInfoContents is shown; when
     * both give null, the map shows the marker's title and snippet.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final Context context;
    private final List<MapObject> objects = new ArrayList<MapObject>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect padding = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private View view;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnCameraIdleListener onCameraIdleListener;
    private MapObject infoWindowMarker;
    private View infoWindow;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }
    };

    /** Calls the loaded callback once; the map counts as loaded once its view has a size. */
    private final Runnable mapLoaded = new Runnable() {
        @Override
        public void run() {
            OnMapLoadedCallback callback = onMapLoadedCallback;
            onMapLoadedCallback = null;
            if (callback != null) {
                callback.onMapLoaded();
            }
        }
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    /**
     * The stand-in draws no my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * Replaces any callback not yet called.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            onLaidOut();
        }
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.apply(width(), height(), padding, density()));
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        redraw();
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), padding, density());
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(this, options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(this, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(this, options));
    }

    public void clear() {
        objects.clear();
        showInfoWindow(null, null);
    }

    /**
     * Keeps the objects in drawing order: by zIndex, then in the order they were added.
     */
    private <T extends MapObject> T add(T object) {
        // Markers and shapes share one zIndex order here, so a shape with a higher zIndex covers a
        // marker; Google Maps always draws markers above polylines, polygons, circles and other
        // non-marker overlays, whatever their zIndex.
        int index = objects.size();
        while (index > 0 && objects.get(index - 1).zIndex > object.zIndex) {
            index--;
        }
        objects.add(index, object);
        redraw();
        return object;
    }

    void remove(MapObject object) {
        objects.remove(object);
        if (object == infoWindowMarker) {
            showInfoWindow(null, null);
        } else {
            redraw();
        }
    }

    void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    View newView() {
        view = new MapCanvas(context, this);
        return view;
    }

    void onLaidOut() {
        handler.removeCallbacks(mapLoaded);
        handler.post(mapLoaded);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_HYBRID ? 0xFF3B4A3A : 0xFFEDE9E1);
        Projection projection = getProjection();
        for (MapObject object : objects) {
            if (object.visible) {
                object.draw(canvas, projection, paint);
            }
        }
        if (infoWindow != null) {
            RectF bounds = infoWindowMarker.bounds(projection);
            canvas.save();
            canvas.translate(bounds.centerX() - infoWindow.getWidth() / 2f, bounds.top - infoWindow.getHeight());
            infoWindow.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A tap on a marker (the topmost one) goes to the marker listener, any other tap to the map
     * listener and closes the info window.
     */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = objects.size() - 1; i >= 0; i--) {
            RectF bounds = objects.get(i).visible ? objects.get(i).bounds(projection) : null;
            if (bounds != null && bounds.contains(x, y)) {
                Marker marker = (Marker) objects.get(i);
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    moveTo(new CameraPosition(marker.getPosition(), camera.zoom));
                    showInfoWindow(marker, infoWindowFor(marker));
                }
                return;
            }
        }
        showInfoWindow(null, null);
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    void longPress(float x, float y) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(getProjection().fromScreen(x, y));
        }
    }

    /**
     * Moves the camera so the map follows a drag of (-dx, -dy) pixels.
     */
    void pan(float dx, float dy) {
        // Drags and double taps move the camera whatever uiSettings holds, since nothing here
        // reads it; Google Maps ignores the gestures its UiSettings disable.
        Projection projection = getProjection();
        LatLng from = projection.fromScreen(0, 0);
        LatLng to = projection.fromScreen(dx, dy);
        moveTo(new CameraPosition(new LatLng(camera.target.latitude + to.latitude - from.latitude,
                camera.target.longitude + to.longitude - from.longitude), camera.zoom));
    }

    void zoomIn() {
        moveTo(new CameraPosition(camera.target, camera.zoom + 1));
    }

    private void moveTo(CameraPosition position) {
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        redraw();
        // The idle callback runs on the next main-loop turn after each move, so during a drag it
        // can run between scroll events; Google Maps calls it only once the camera has stopped.
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    private View infoWindowFor(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            int pad = Math.round(8 * density());
            text.setPadding(pad, pad, pad, pad);
            window = text;
        }
        return window;
    }

    /**
     * Shows the window over the marker; a null window closes it.
     */
    private void showInfoWindow(Marker marker, View window) {
        infoWindowMarker = window == null ? null : marker;
        infoWindow = window;
        if (window != null) {
            window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        }
        redraw();
    }

    private int width() {
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        return view == null ? 0 : view.getHeight();
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }
}
