// Stand-in for the Maps SDK v3 PointOfInterest.
package com.google.android.libraries.maps.model;

public final class PointOfInterest {
    public final String placeId;

    public PointOfInterest(String placeId) { this.placeId = placeId; }
}
