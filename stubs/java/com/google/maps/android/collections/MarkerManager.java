// Stand-in for android-maps-utils MarkerManager: marker collections on one map.
package com.google.maps.android.collections;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MarkerManager {
    private final GoogleMap map;

    public MarkerManager(GoogleMap map) { this.map = map; }

    public Collection newCollection() { return new Collection(); }

    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<>();

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public boolean remove(Marker marker) {
            // Takes the marker off the map even if it is not held here, while the library leaves
            // such markers.
            marker.remove();
            return markers.remove(marker);
        }

        public java.util.Collection<Marker> getMarkers() { return Collections.unmodifiableCollection(markers); }
    }
}
