/*
 * An IntentService that delivers one text message to another node over a new Wearable channel.
 * sendRequest and sendResponse turn the object into JSON with Gson, take the request or response
 * path from string resources, and start the service with the node, path and text as extras.
 * onHandleIntent handles one intent at a time on the service's worker thread. It connects a
 * GoogleApiClient, opens the channel, writes the text as a single newline-terminated line, then
 * closes the stream, the channel and the client in that order. If a step fails, it logs the
 * failure and returns early.
 */
package by.evrivik.wearfm.common.wear;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import by.evrivik.wearfm.shared.StringRes;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;

public class WearChannelWriterService extends IntentService {

    private static final String TAG = WearChannelWriterService.class.getSimpleName();

    /**
     * Keys are prefixed with the class name to keep them unique.
     */
    private static final String NODE_ID_EXTRA = WearChannelWriterService.class.getName() + ".EXT_NODE_ID";
    private static final String CHANNEL_PATH_EXTRA = WearChannelWriterService.class.getName() + ".EXT_CHANNEL_PATH";
    private static final String TEXT_EXTRA = WearChannelWriterService.class.getName() + ".EXT_TEXT";

    public WearChannelWriterService() {
        super("IntentService[" + TAG + "]");
    }

    public static void sendResponse(Context context, String nodeId, WearResponse response) {
        // Gson's default output is compact, so the JSON holds no line breaks and goes over as
        // exactly one line.
        String text = new Gson().toJson(response);
        String channelPath = context.getString(StringRes.channel_path_response);

        startWithExtras(context, nodeId, channelPath, text);
    }

    /**
     * The watch's side of sendResponse: the request goes as JSON on the request path.
     */
    public static void sendRequest(Context context, String nodeId, WearRequest request) {
        startWithExtras(context, nodeId, context.getString(StringRes.channel_path_request), new Gson().toJson(request));
    }

    private static void startWithExtras(Context context, String nodeId, String channelPath, String text) {
        Intent intent = new Intent(context, WearChannelWriterService.class);

        intent.putExtra(NODE_ID_EXTRA, nodeId);
        intent.putExtra(CHANNEL_PATH_EXTRA, channelPath);
        intent.putExtra(TEXT_EXTRA, text);

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any missing extra ends the call before a connection is made.
        if (intent == null) return;

        String nodeId = intent.getStringExtra(NODE_ID_EXTRA);
        String channelPath = intent.getStringExtra(CHANNEL_PATH_EXTRA);
        String text = intent.getStringExtra(TEXT_EXTRA);

        if (nodeId == null || channelPath == null || text == null) return;

        Log.v(TAG, "Connecting to GoogleApiClient");

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.addApi(Wearable.API);
        GoogleApiClient googleApiClient = apiClientBuilder.build();

        // blockingConnect and the await calls below block, which is allowed because onHandleIntent
        // runs off the main thread.
        ConnectionResult connectionResult = googleApiClient.blockingConnect();

        if (!connectionResult.isSuccess()) {
            Log.w(TAG, "Error connecting to GoogleApiClient: " + connectionResult.getErrorMessage());
            return;
        }

        Log.v(TAG, "GoogleApiClient connected");

        Log.v(TAG, "Opening channel: "
                + "node=" + nodeId
                + " path=" + channelPath
        );
        // Acquire channel
        ChannelApi.OpenChannelResult openResult =
                Wearable.ChannelApi
                        .openChannel(googleApiClient, nodeId, channelPath)
                        .await();

        if (!openResult.getStatus().isSuccess()) {
            Log.w(TAG, "Can't open channel (code=" + openResult.getStatus().getStatusCode() + ")");
            // Each failure after connecting disconnects the client before returning, and once a
            // channel is open it is closed as well.
            googleApiClient.disconnect();
            return;
        }

        Log.v(TAG, "Channel opened");

        Log.v(TAG, "Requesting output stream");

        // Acquire output stream
        Channel channel = openResult.getChannel();
        Channel.GetOutputStreamResult streamResult =
                channel
                        .getOutputStream(googleApiClient)
                        .await();

        if (!streamResult.getStatus().isSuccess()) {
            Log.w(TAG, "Can't open output stream (code=" + streamResult.getStatus().getStatusCode() + ")");
            channel.close(googleApiClient).await();
            googleApiClient.disconnect();
            return;
        }

        Log.v(TAG, "Output stream received");

        Log.v(TAG, "Sending data: " + text);

        // Write request
        OutputStream outputStream = streamResult.getOutputStream();

        try {
            // The listening side reads line by line, so the newline marks the end of the message.
            // For example, {"requestCode":3,"statusCode":0} gains one trailing newline, and text
            // that already ends in one is left as it is.
            if (!text.endsWith("\n")) {
                text += '\n';
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(text.getBytes());
            outputStream.flush();

            Log.v(TAG, "Data sent success");
        } catch (IOException e) {
            Log.w(TAG, "Error sending request", e);
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed whether or not the write succeeded, and before the channel
                // itself is closed.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Close channel
        Log.v(TAG, "Closing channel");
        Status closeResult =
                channel
                        .close(googleApiClient)
                        .await();

        // A failed close is only logged, and the client is disconnected either way.
        if (!closeResult.isSuccess()) {
            Log.w(TAG, "Error closing channel (code=" + closeResult.getStatusCode() + ")");
        }

        Log.v(TAG, "Channel closed");

        Log.v(TAG, "Disconnecting GoogleApiClient");

        googleApiClient.disconnect();

        Log.v(TAG, "Done");
    }
}
