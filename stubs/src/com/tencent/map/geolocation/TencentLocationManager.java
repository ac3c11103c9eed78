// Stand-in for the Tencent location SDK's TencentLocationManager (native library): fixes from android.location, city from Geocoder.
package com.tencent.map.geolocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    private static TencentLocationManager sInstance;
    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) sInstance = new TencentLocationManager(context);
        return sInstance;
    }

    public void setCoordinateType(int type) {
        // fixes are reported as the host gives them
    }

    /** Returns 0 when updates were requested, 1 when no location provider is enabled. */
    @SuppressLint("MissingPermission")
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        // The request is not read: the best enabled Android provider is asked for updates with no
        // minimum time or distance, while the Tencent SDK takes its update interval from the
        // request.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) return 1;
        // Each fix is passed on with error 0 and "OK", so failures never reach the listener,
        // whereas the Tencent SDK reports them through a nonzero error code.
        LocationListener androidListener = location -> listener.onLocationChanged(toTencent(location), 0, "OK");
        listeners.put(listener, androidListener);
        locationManager.requestLocationUpdates(provider, 0L, 0f, androidListener, looper);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) locationManager.removeUpdates(androidListener);
    }

    private TencentLocation toTencent(Location location) {
        final double lat = location.getLatitude();
        final double lng = location.getLongitude();
        String city = "";
        try {
            List<Address> found = new Geocoder(context).getFromLocation(lat, lng, 1);
            if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                city = found.get(0).getLocality();
            }
        } catch (IOException ignored) {
            // no geocoder answer: the city stays empty
        }
        final String fixCity = city;
        return new TencentLocation() {
            public double getLatitude() {
                return lat;
            }

            public double getLongitude() {
                return lng;
            }

            public String getCity() {
                return fixCity;
            }

            @Override
            public String toString() {
                return "TencentLocation{" + lat + "," + lng + "," + fixCity + "}";
            }
        };
    }
}
