package com.selroren;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selroren.util.LocationUtil;

/**
 * The service a host starts (its name comes from AdView.invoke getServiceName): it keeps the
 * location that click monitors report up to date while it runs.
 */
public class AppService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Location updates run for exactly as long as the service does.
        LocationUtil.initLocation(this);
    }

    @Override
    public void onDestroy() {
        // The listener is removed before super.onDestroy, so no update arrives after the service
        // is gone.
        LocationUtil.removeLocationListener();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is only started.
        return null;
    }
}
