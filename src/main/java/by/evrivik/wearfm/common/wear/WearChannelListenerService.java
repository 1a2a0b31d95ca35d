/*
 * A base service that, whenever another node opens a Wearable channel to this one, connects a
 * GoogleApiClient, gets the channel's input stream and reads it on a reader thread. Each line
 * reaches the subclass through onTextReceived. onChannelOpened stores the channel and connects,
 * onConnected asks for the stream and starts the thread, and onLine forwards each line. The
 * channel, reader thread and client are state shared by these callbacks. When the stored channel
 * closes, its input ends or the service is destroyed, disconnect clears the channel, stops the
 * reader and disconnects the client.
 */
package by.evrivik.wearfm.common.wear;

import android.os.Bundle;
import android.util.Log;

import by.evrivik.wearfm.shared.util.StreamReaderThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.InputStream;

public abstract class WearChannelListenerService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        StreamReaderThread.LineListener {

    private static final String TAG = WearChannelListenerService.class.getSimpleName();

    private GoogleApiClient googleApiClient;

    /**
     * The channel being read: set by onChannelOpened, cleared by disconnect, and compared in the
     * close callbacks so that only its closing ends the connection.
     */
    private Channel channel;
    private StreamReaderThread readerThread;

    /**
     * Receives each line together with the channel that is stored when the line arrives.
     */
    public abstract void onTextReceived(Channel channel, String text);

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(TAG, "GoogleApiClient connection suspended: cause=" + cause);

        // The channel stays stored, so a later onConnected opens its stream again with a new
        // reader.
        stopReaderThread();
    }

    @Override
    public void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        Log.v(TAG, "Channel closed: reason=" + closeReason);

        // An earlier channel, replaced by the one being read, leaves the reading alone.
        if (channel.equals(this.channel)) {
            disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (channel != null) {
            // The stream arrives asynchronously, so the reader is started only from the result
            // callback.
            channel.getInputStream(googleApiClient).setResultCallback(result -> {
                if (result.getStatus().isSuccess()) {
                    Log.v(TAG, "InputStream received");

                    InputStream inputStream = result.getInputStream();

                    readerThread = new StreamReaderThread(inputStream, this);
                    readerThread.start();
                } else {
                    Log.w(TAG, "InputStream receive error: " + result.getStatus().getStatusMessage());
                }
            });
        } else {
            // With no channel to read, the client is not kept connected.
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onChannelOpened(Channel channel) {
        Log.v(TAG, "Channel opened (nodeId=" + channel.getNodeId() + " path="
                + channel.getPath() + "). Connecting to GoogleApiClient");

        this.channel = channel;

        // Connects only if neither connected nor connecting, so a second channel arriving
        // mid-connect does not start another connect. Only the latest channel is kept: one
        // arriving while connected replaces the channel being read.
        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        } else if (googleApiClient.isConnected()) {
            stopReaderThread();
            // connect is skipped for a client that is already connected, so onConnected is called
            // here directly to read the new channel once the old reader has been stopped.
            onConnected(null);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "GoogleApiClient connection failed: " + connectionResult.getErrorMessage());
    }

    @Override
    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        Log.v(TAG, "Input stream closed: reason=" + closeReason);

        if (channel.equals(this.channel)) {
            disconnect();
        }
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
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addOnConnectionFailedListener(this);
        apiClientBuilder.addApi(Wearable.API);
        googleApiClient = apiClientBuilder.build();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "Service destroyed");

        disconnect();

        super.onDestroy();
    }

    private void disconnect() {
        // Cleared first, so an onConnected that still follows finds no channel and disconnects.
        channel = null;

        stopReaderThread();

        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            Log.v(TAG, "Disconnecting GoogleApiClient");

            googleApiClient.disconnect();
        }
    }

    private void stopReaderThread() {
        if (readerThread != null) {
            Log.v(TAG, "Stopping reader thread");

            readerThread.interrupt();
            // The reference is dropped at once, so a new reader can be started without waiting for
            // the old thread to end.
            readerThread = null;
        }
    }
}
