/*
 * Classifies recent movement from GPS fixes into a small integer state. startGps clears the fix
 * list and requests updates every second or metre, onLocationChanged appends each fix, and
 * getSpeedState combines the last known fix with the collected fixes while the request is under 30
 * s old. stopGps removes the updates. The enabled flag gates startGps, and lastRequestTime drives
 * the staleness checks.
 */
package com.qihoo.activityrecog;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.norbelix.mobile.lbs.location.CoordConverter;

import java.util.ArrayList;
import java.util.List;

final class GpsTracker implements LocationListener {
    private boolean enabled = false;
    private Context context = null;
    private long lastRequestTime = 0L;
    private long lastStopTime = 0L;
    /**
     * Fixes gathered since the last startGps; cleared only there, so it keeps growing while
     * updates run.
     */
    private List locations = new ArrayList();
    private LocationManager locationManager;

    GpsTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public final int getSpeedState() {
        long now = System.currentTimeMillis();
        Location location = this.getLastKnownGpsLocation();
        long lastTimestamp = 0L;
        float speed = 0.0F;
        if(location != null) {
            lastTimestamp = location.getTime();
            speed = location.getSpeed();
        }

        int state;
        // Last fix is older than 30 s
        if(now > lastTimestamp + 30000L) {
            // With no fix lastTimestamp stays 0, so this branch is taken. State 5 means updates
            // were requested 6 to 30 s ago without a fresh fix; otherwise 0.
            state = 0;
            if(now > this.lastRequestTime + 6000L && now < this.lastRequestTime + 30000L) {
                state = 5;
            }
        } else {
            // Speed is in m/s and accuracy in metres: over 8 m/s with accuracy under 30 m gives 1,
            // any other fresh fix gives 2.
            if(speed > 8.0F && location.getAccuracy() < 30.0F) {
                state = 1;
            } else {
                state = 2;
            }
        }

        // At least three fixes collected, updates requested less than 30 s ago
        if(this.locations.size() >= 3 && now > this.lastRequestTime && now < this.lastRequestTime + 30000L) {
            // The collected fixes can override the result; speed is reused as a running sum.
            speed = 0.0F;

            for(int index = 0; index < this.locations.size(); ++index) {
                Location current = (Location)this.locations.get(index);
                // Sum speed
                speed += current.getSpeed();

                if(index != this.locations.size() - 1) {
                    // Bearing change to the next fix, folded into 0..180 degrees
                    float direction = Math.abs(((Location)this.locations.get(index + 1)).getBearing() - current.getBearing());
                    // E.g. bearings 350 and 10 give 340, which becomes 20 and is not a turn.
                    if(direction > 180.0F) {
                        direction = 360.0F - direction;
                    }

                    // Any turn over 45 degrees between consecutive fixes returns 2 at once, before
                    // the average is checked.
                    if(direction > 45.0F) {
                        return 2;
                    }
                }
            }

            // An average over 4 m/s gives 1, otherwise the earlier state stands; e.g. fixes at 3,
            // 5 and 6 m/s average 4.67 and give 1.
            if(speed / (float)this.locations.size() > 4.0F) {
                state = 1;
            }
        }

        return state;
    }

    public final void setEnabled(boolean b) {
        this.enabled = b;
    }

    public final boolean isGpsExpired(int value) {
        // True 90 s after the last request, and before any request, since lastRequestTime starts
        // at 0.
        return System.currentTimeMillis() > this.lastRequestTime + 90000L;
    }

    public final boolean isLocationStale() {
        return System.currentTimeMillis() > this.lastRequestTime + 15000L;
    }

    public final Location getLastKnownGpsLocation() {
        Location location = null;

        try {
            // Coordinates are rewritten from WGS84 to GCJ02 through CoordConverter; any error is
            // swallowed, so the caller may get null or an unconverted fix.
            location = this.locationManager.getLastKnownLocation("gps");
            if(location != null) {
                CoordConverter converter = new CoordConverter();
                converter.from(CoordConverter.CoordType.WGS84);
                converter.setCoordType(CoordConverter.CoordType.GCJ02);
                converter.coord(new CoordConverter.LatLng(location.getLatitude(), location.getLongitude()));
                CoordConverter.LatLng converted = converter.convert();
                location.setLatitude(converted.latitude);
                location.setLongitude(converted.longitude);
            }
        } catch (Throwable e) {
            ;
        }

        return location;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void startGps() {
        try {
            boolean providerEnabled = this.locationManager.isProviderEnabled("gps");
            // Requests only after setEnabled(true) and with the gps provider on; otherwise
            // lastRequestTime and the fix list are untouched.
            if(this.enabled && providerEnabled) {
                this.locations.clear();
                this.locationManager.requestLocationUpdates("gps", 1000L, 1.0F, this);
                this.lastRequestTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            ;
        }

    }

    public final void stopGps() {
        try {
            // Removes updates only if a request happened since the last stop, so repeated calls do
            // nothing.
            if(this.lastStopTime < this.lastRequestTime) {
                this.locationManager.removeUpdates(this);
                this.lastStopTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            ;
        }

    }

    public final void onLocationChanged(Location location) {
        if(location != null) {
            this.locations.add(location);
            Log.d("QLocationStatus", location.toString());
        }

    }

    public final void onProviderDisabled(String provider) {
    }

    public final void onProviderEnabled(String provider) {
    }

    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
