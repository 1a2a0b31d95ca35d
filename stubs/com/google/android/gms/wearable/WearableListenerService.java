// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The data layer starts this service with the channel that was opened to its path (the
 * intent-filter of its manifest entry) and hands the channel to onChannelOpened; the later events
 * of that channel reach the same instance.
 */
public abstract class WearableListenerService extends Service {
    static final String EXTRA_CHANNEL = "com.google.android.gms.wearable.EXTRA_CHANNEL";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Channel channel = intent == null ? null : intent.getParcelableExtra(EXTRA_CHANNEL);
        if (channel != null) {
            LocalDataLayer.INSTANCE.attach(channel, this);
            onChannelOpened(channel);
        }
        return START_NOT_STICKY;
    }

    public void onChannelOpened(Channel channel) {
    }

    public void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
    }

    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
    }
}
