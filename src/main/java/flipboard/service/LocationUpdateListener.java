/*
 * Folds each location fix into the manager's lastLocation through AndroidUtil.betterLocation;
 * status and provider callbacks do nothing.
 */
package flipboard.service;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import flipboard.util.AndroidUtil;

/**
 * Keeps the manager's last location at the better of the old and the new fix.
 */
final class LocationUpdateListener implements LocationListener {
    final FlipboardManager manager;
    final LocationManager locationManager;

    LocationUpdateListener(FlipboardManager manager, LocationManager locationManager) {
        this.manager = manager;
        this.locationManager = locationManager;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The old value is passed first, and whichever fix betterLocation returns is stored, even
        // when that is the old one.
        manager.lastLocation = AndroidUtil.betterLocation(manager.lastLocation, location);
    }

    /**
     * LocationListener requires this callback and the two below; this listener acts on none of
     * them.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }
}
