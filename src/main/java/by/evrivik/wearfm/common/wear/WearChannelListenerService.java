package by.evrivik.wearfm.common.wear;

import android.os.Bundle;
import android.util.Log;

import by.evrivik.wearfm.shared.util.StreamReaderThread;

import c.a.a.a.b.a_2;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.InputStream;

/**
 * Receives text over channels opened by other nodes. Each incoming line is passed to
 * onTextReceived together with the channel it came from.
 */
public abstract class WearChannelListenerService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        StreamReaderThread.LineListener {

    private static final String TAG = WearChannelListenerService.class.getSimpleName();

    private GoogleApiClient googleApiClient;

    private Channel channel;
    private StreamReaderThread readerThread;

    public abstract void onTextReceived(Channel channel, String text);

    @Override
    public void b(int cause) {
        Log.w(TAG, "GoogleApiClient connection suspended: cause=" + cause);

        stopReaderThread();
    }

    @Override
    public void d(Channel channel, int closeReason, int appSpecificErrorCode) {
        Log.v(TAG, "Channel closed: reason=" + closeReason);

        disconnect();
    }

    @Override
    public void e(Bundle bundle) {
        // With no pending channel there is nothing to read, so the client connected for nothing
        // and is disconnected at once.
        if (channel != null) {
            channel.g(googleApiClient).c(result -> {
                if (result.t().w()) {
                    Log.v(TAG, "InputStream received");

                    InputStream inputStream = result.c();

                    readerThread = new StreamReaderThread(inputStream, this);
                    readerThread.start();
                } else {
                    Log.w(TAG, "InputStream receive error: " + result.t().v());
                }
            });
        } else {
            googleApiClient.f();
        }
    }

    @Override
    public void f(Channel channel) {
        Log.v(TAG, "Channel opened (nodeId=" + channel.h() + " path="
                + channel.getPath() + "). Connecting to GoogleApiClient");

        this.channel = channel;

        // Connects only if neither connected nor connecting, so a second channel arriving
        // mid-connect does not start another connect. Only the latest channel is kept.
        if (!googleApiClient.j() && !googleApiClient.k()) {
            googleApiClient.e();
        }
    }

    @Override
    public void g(a_2 connectionResult) {
        Log.w(TAG, "GoogleApiClient connection failed: " + connectionResult.v());
    }

    @Override
    public void h(Channel channel, int closeReason, int appSpecificErrorCode) {
        Log.v(TAG, "Input stream closed: reason=" + closeReason);

        disconnect();
    }

    @Override
    public void onLine(String line) {
        Log.v(TAG, "Received text: " + line);

        onTextReceived(channel, line);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v(TAG, "Service created");

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.b(this);
        apiClientBuilder.c(this);
        apiClientBuilder.a(Wearable.e);
        googleApiClient = apiClientBuilder.d();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "Service destroyed");

        disconnect();

        super.onDestroy();
    }

    private void disconnect() {
        // Clearing channel first means a connection that completes afterwards disconnects instead
        // of reading.
        channel = null;

        stopReaderThread();

        if (googleApiClient != null && (googleApiClient.j() || googleApiClient.k())) {
            Log.v(TAG, "Disconnecting GoogleApiClient");

            googleApiClient.f();
        }
    }

    private void stopReaderThread() {
        if (readerThread != null) {
            Log.v(TAG, "Stopping reader thread");

            // Interrupt only signals the thread. Clearing the field makes repeated calls no-ops.
            readerThread.interrupt();
            readerThread = null;
        }
    }
}
