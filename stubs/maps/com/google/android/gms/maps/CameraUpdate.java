/*
 * Stand-in for Google Maps (Google Play services), which a device needs and this build cannot
 * have. It keeps only the members the app calls, and keeps their state instead of drawing a map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of the camera, applied by GoogleMap to its current position. */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current);
}
