package com.zennoza.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.zennoza.net.CLFocusController;
import com.zennoza.net.IConnection;
import com.zennoza.ui.CLAlertsActivity;
import com.zennoza.ui.CLMainActivity;
import com.zennoza.ui.R;
import com.zennoza.ui.holder.CLNotifyMsgHld;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLVersionUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that polls the server for notifications on a timer and posts each result as a
 * status bar notification.
 */
public class CLNotifyService extends Service implements IConnection, LocationListener {
    private static final long TIME_DELAY = 1;
    public static boolean isRunning = false;
    private Timer clTimer;
    /**
     * Default polling period of 120000 ms (2 minutes), used when the start intent carries no
     * override.
     */
    private long lTimeBwNotifications = 120000;
    boolean isGPSEnabled = false;
    // the update is offered once a run, not at every poll
    private boolean isUpdateOffered = false;
    private int iLastNotifyId = 0;
    // polls the server for new notifications while the service is running
    private TimerTask clTask = new TimerTask() {
        @Override // java.util.TimerTask, java.lang.Runnable
        public void run() {
            // Skips the poll once onDestroy has cleared the flag.
            if (CLNotifyService.isRunning) {
                CLFocusController.getInstance().getNotifications(CLNotifyService.this, null);
            }
        }
    };

    @Override // android.app.Service, android.content.ContextWrapper
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.clTimer = new Timer("NotificationTimer");
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CLMainActivity stops a running service before it starts it again
        boolean isStarted = isRunning;
        isRunning = true;
        // The intent can be null when the system restarts the service.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            this.lTimeBwNotifications = extras.getLong("lTimeBwNotifications", 120000L);
        }
        // The first poll runs after 1 ms and then repeats every lTimeBwNotifications ms; a second
        // start of the running service keeps the polls already scheduled.
        if (!isStarted)
            this.clTimer.schedule(this.clTask, TIME_DELAY, this.lTimeBwNotifications);
        // Uploads each new position (onLocationChanged) from the provider the tracker chose.
        if (CLLocationTracker.sProvider != null) {
            try {
                ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(CLLocationTracker.sProvider, 240000L, 0.0f, this);
            } catch (Exception e) {
                CLLogger.logErrorEvent(e.toString());
            }
        }
        CLLogger.logInformationEvent("Service Started with TIME_BW_NOTIFICATIONS :" + this.lTimeBwNotifications + " ms");
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    private void addNotification(CLNotifyMsgHld clNotifyMsgHld) {
        if (clNotifyMsgHld != null) {
            Intent intent = new Intent(this, CLAlertsActivity.class);
            int count = clNotifyMsgHld.getCount();
            if (intent != null) {
                intent.putExtra("clNotifyMsgHld", clNotifyMsgHld);
                Notification notification = new Notification(R.drawable.focus_notification_icon, getString(R.string.focus_notifications), System.currentTimeMillis());
                // A tap dismisses the notification.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // A time-based id, one more than the last when posted in the same millisecond,
                // keeps each notification, and its PendingIntent request code, separate.
                int uniqueId = iLastNotifyId = Math.max(iLastNotifyId + 1, (int) System.currentTimeMillis());
                // The text is the remarks plus the count, for example "remarks(3)".
                notification.setLatestEventInfo(this, clNotifyMsgHld.getTitle(), new StringBuilder(String.valueOf(clNotifyMsgHld.getRemarks())).append("(").append(count).append(")").toString(), PendingIntent.getActivity(this, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                ((NotificationManager) getSystemService("notification")).notify(uniqueId, notification);
            }
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        CLLogger.logDebugEvent("Service Closed");
        isRunning = false;
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        this.clTimer.cancel();
        this.clTimer = null;
    }

    @Override // com.zennoza.net.IConnection
    public void setStatus(String sStatus) {
    }

    @Override // com.zennoza.net.IConnection
    public void handleResponse(int iRequestType, Object[] objResponse, Object[] objReqCacheData) {
        // Only responses to REQ_GET_NOTIFICATIONS carry notifications. The work is posted to the GUI
        // handler so notifications are built on the main thread.
        if (iRequestType == CLFocusController.REQ_GET_NOTIFICATIONS && objResponse != null) {
            final CLNotifyMsgHld[] clNotifyMsgHlds = (CLNotifyMsgHld[]) objResponse[0];
            final int iLatestVersionCode = (Integer) objResponse[1];
            CLMainActivity.getGUIHandler().post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (clNotifyMsgHlds != null) {
                        for (short i = 0; i < clNotifyMsgHlds.length; i = (short) (i + 1)) {
                            CLNotifyService.this.addNotification(clNotifyMsgHlds[i]);
                        }
                    }
                    // Slot 1 is the latest version code of the app; a newer one is offered for download.
                    CLMainActivity clMainActivity = CLMainActivity.getInstance();
                    if (!isUpdateOffered && clMainActivity != null && CLVersionUtil.isLatestVersionAvailable(CLNotifyService.this, iLatestVersionCode)) {
                        isUpdateOffered = true;
                        clMainActivity.showVersionCompatibleMsg(clMainActivity);
                    }
                }
            });
        }
    }

    @Override // com.zennoza.net.IConnection
    public void handleError() {
    }

    @Override // android.location.LocationListener
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Saves the position with the current device time, not the fix time.
            CLFocusController.getInstance().saveLocation(this, null, location.getLatitude(), location.getLongitude(), new Date().getTime());
        }
    }

    @Override // android.location.LocationListener
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String provider) {
    }

    @Override // android.location.LocationListener
    public void onProviderDisabled(String provider) {
    }
}
