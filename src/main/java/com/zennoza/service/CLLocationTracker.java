package com.zennoza.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.zennoza.ui.CLMainActivity;
import com.zennoza.util.CLLogger;

/**
 * Tracks the device position from one provider, caching the latest latitude and longitude and
 * reporting network type.
 */
public class CLLocationTracker implements LocationListener {
    public static int NETWORK_MOBILE;
    public static int NETWORK_NOT_CONNECTED;
    public static int NETWORK_WIFI;
    public static String sProvider;
    public LocationManager locationManager;
    boolean isGPSEnabled = false;
    Context clContext = null;
    private double dbLongitude = 0.0d;
    private double dbLatitude = 0.0d;

    static {
        // Defaults until initLocation runs. getConnectivityStatus returns NETWORK_WIFI 1,
        // NETWORK_MOBILE 2 or NETWORK_NOT_CONNECTED 0.
        sProvider = "network";
        NETWORK_WIFI = 1;
        NETWORK_MOBILE = 2;
        NETWORK_NOT_CONNECTED = 0;
    }

    public void initLocation(Context context) {
        this.clContext = context;
        this.locationManager = (LocationManager) context.getSystemService("location");
        boolean isGPSProviderEnabled = this.locationManager.isProviderEnabled("gps");
        boolean isNetworkProviderEnabled = this.locationManager.isProviderEnabled("network");
        // Cleared first so that when neither provider is enabled no updates are requested and
        // sProvider stays null.
        sProvider = null;
        // GPS is preferred over the network provider
        if (isGPSProviderEnabled) {
            this.isGPSEnabled = true;
            sProvider = "gps";
        } else if (isNetworkProviderEnabled) {
            this.isGPSEnabled = false;
            sProvider = "network";
        }
        if (sProvider != null) {
            // Updates come at most every 240000 ms (4 minutes), with a minimum distance of 0 so
            // any movement counts.
            this.locationManager.requestLocationUpdates(sProvider, 240000L, 0.0f, this);
            // Seeds the cached coordinates from the last known fix so the getters have a value
            // before the first update.
            setLocationUpdates(sProvider);
        }
    }

    public double getLongitude() {
        return this.dbLongitude;
    }

    public double getLatitude() {
        return this.dbLatitude;
    }

    private void setLocationUpdates(String provider) {
        if (this.locationManager == null) {
            return;
        }
        // Null when the provider has no fix yet; the coordinates then stay at 0.0.
        Location lastKnownLocation = this.locationManager.getLastKnownLocation(provider);
        CLLogger.logInformationEvent("setLocationUpdates LocationService " + provider + "==" + lastKnownLocation);
        if (lastKnownLocation != null) {
            onLocationChanged(lastKnownLocation);
        }
    }

    public int getConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // Any type other than Wi-Fi or mobile reports not connected.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
        }
        return NETWORK_NOT_CONNECTED;
    }

    @Override // android.location.LocationListener
    public void onLocationChanged(Location location) {
        try {
            long time = location.getTime();
            StringBuilder sb = new StringBuilder();
            sb.append(" location on change==");
            sb.append(time);
            sb.append("==");
            sb.append(location.getLongitude());
            sb.append("==");
            sb.append(location.getLatitude());
            String msg = sb.toString();
            // Only this method updates the cached coordinates; a failure here is logged and the
            // old values are kept.
            this.dbLongitude = location.getLongitude();
            this.dbLatitude = location.getLatitude();
            CLLogger.logInformationEvent(" onLocationChanged in LocationService " + sProvider + msg);
        } catch (Exception e) {
            CLLogger.logErrorEvent(e.toString());
        }
    }

    @Override // android.location.LocationListener
    public void onProviderDisabled(String provider) {
        if ("gps".equals(provider)) {
            Toast.makeText(CLMainActivity.getInstance(), "GPS off Service stopped", Toast.LENGTH_SHORT).show();
        } else if ("network".equals(provider)) {
            Toast.makeText(this.clContext, "Network off Service stopped", Toast.LENGTH_SHORT).show();
        }
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String provider) {
        if ("gps".equals(provider)) {
            // Re-runs provider selection, so GPS is taken again whenever it is enabled.
            initLocation(this.clContext);
            Toast.makeText(this.clContext, "GPS Service started", Toast.LENGTH_SHORT).show();
        } else if ("network".equals(provider)) {
            initLocation(this.clContext);
            Toast.makeText(this.clContext, "Network Service started", Toast.LENGTH_SHORT).show();
        }
    }

    @Override // android.location.LocationListener
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
