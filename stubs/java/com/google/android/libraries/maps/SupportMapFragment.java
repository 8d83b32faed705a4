// Stand-in for the Maps SDK v3 SupportMapFragment: a plain view that draws the markers; the map is handed out on the main looper.
package com.google.android.libraries.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapSurface(inflater.getContext(), map);
        return map.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.view = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back even before onCreateView has made the view; the real SDK waits until the map
        // is ready.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    static final class MapSurface extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xFFE8E6E1);
            List<Marker> markers = new ArrayList<>(map.markers);
            markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
            Projection projection = map.getProjection();
            for (Marker m : markers) m.draw(canvas, projection, getContext(), paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Any ACTION_UP counts as a tap; unlike the real map, nothing pans or zooms.
            if (e.getAction() == MotionEvent.ACTION_UP) return map.tap(e.getX(), e.getY());
            return true;
        }
    }
}
