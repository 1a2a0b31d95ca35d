/*
 * Runs the phone side under Robolectric. Each test gets a new Host, which runs started services
 * and pumps the main looper, and a new Received, whose nodes list holds what has arrived; Received
 * is closed after the test. Requests and responses go out through WearChannelWriterService or as
 * raw lines from writeLine. awaitReceived pumps the Host until an object of the wanted type has
 * arrived. The tests cover the main screen's node and request lines, list replies with and without
 * storage permission, malformed lines, long UTF-8 responses, several lines and channels, and the
 * permission screen's three outcomes.
 */
package by.evrivik.wearfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import by.evrivik.wearfm.common.wear.WearChannelWriterService;
import by.evrivik.wearfm.common.wear.WearRequest;
import by.evrivik.wearfm.common.wear.WearResponse;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The phone companion: P1 main screen, P2 watch requests, P3 permission screen, S1 channels. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    /**
     * The node id that channels are opened to; the main screen reports it as the connected node's
     * id.
     */
    static final String NODE = "local-node";

    private Application app;
    private Host host;
    private Received received;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Made before any activity or service runs, so the app's bindings connect only through
        // Host.
        host = new Host();
        received = new Received();
    }

    @After
    public void tearDown() {
        received.close();
    }

    /**
     * Returns the first arrived object of the type, not the newest. Host fails the wait after 10
     * s.
     */
    private <T> T awaitReceived(Class<T> type) {
        host.runUntil(type.getSimpleName(), () -> received.nodes.stream().anyMatch(type::isInstance));
        return received.nodes.stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    /** Writes a raw line on a channel to the path, as a peer would. */
    static void writeLine(Application app, String path, String line) throws Exception {
        // The line goes out exactly as given, in the platform charset of String.getBytes, so
        // malformed text can be sent.
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.blockingConnect();
        Channel channel = Wearable.ChannelApi.openChannel(client, NODE, path).await().getChannel();
        // try-with-resources closes the stream before the channel itself is closed.
        try (OutputStream out = channel.getOutputStream(client).await().getOutputStream()) {
            out.write(line.getBytes());
        }
        channel.close(client);
    }

    @Test
    public void mainScreenShowsTheWatchNodeAndTheLastRequest() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView node = controller.get().findViewById(R.id.text_node);
        // Polls until the node line is filled in. The expected text names the device model, the id
        // and nearby.
        host.runUntil("node", () -> node.getText().toString().startsWith("Node connected"));
        assertEquals("Node connected: name=" + Build.MODEL + " id=" + NODE + " nearby", node.getText().toString());

        WearChannelWriterService.sendRequest(app, NODE, new WearRequest(7, "open", "a.txt"));
        TextView message = controller.get().findViewById(R.id.text_message);
        host.runUntil("request shown", () -> message.getText().length() > 0);
        assertEquals("requestCode=7, cmd=open, args=[a.txt]", message.getText().toString());

        // After a stop and a start the line still follows the client's node.
        controller.pause().stop().restart().resume();
        host.runFor(100);
        // An empty node set for the wear capability must clear the node line at once, because the
        // assertion runs without pumping.
        controller.get().wearService.onCapabilityChanged(new CapabilityInfo() {
            @Override
            public String getName() {
                return app.getString(R.string.capability_wear);
            }

            @Override
            public Set<Node> getNodes() {
                return Collections.emptySet();
            }
        });
        assertEquals("Node not connected", node.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void listRequestRepliesTheNamesInStorage() throws Exception {
        // Granted first, so the phone lists storage instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        List<String> names = new ArrayList<>();
        // More than one read of the channel's stream: the reply must still come whole.
        for (int i = 0; i < 80; i++) {
            // Each name is 36 or 37 characters: 31 for the fixed text, one or two digits, then
            // .txt. The reply therefore carries about 2,950 bytes of names alone.
            names.add("a file with a rather long name " + i + ".txt");
            assertTrue(new File(storage, names.get(i)).createNewFile());
        }

        WearChannelWriterService.sendRequest(app, NODE, new WearRequest(5, "list"));
        WearResponse response = awaitReceived(WearResponse.class);

        assertEquals(5, response.requestCode);
        assertEquals(4, response.statusCode);
        List<String> data = new ArrayList<>(response.data);
        // Both lists are sorted so the check does not depend on the order of the reply.
        data.sort(null);
        names.sort(null);
        assertEquals(names, data);
    }

    @Test
    public void listRequestWithoutPermissionOpensThePermissionScreenAndReplies1() {
        // No permission is granted here. The reply must have status 1, and the permission screen
        // must be started with the request code and the node to answer.
        WearChannelWriterService.sendRequest(app, NODE, new WearRequest(6, "list"));
        WearResponse response = awaitReceived(WearResponse.class);

        assertEquals(1, response.statusCode);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestStoragePermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra(RequestStoragePermissionActivity.EXTRA_REQUEST_CODE, -1));
        assertEquals(NODE, started.getStringExtra(RequestStoragePermissionActivity.EXTRA_NODE_ID));
    }

    @Test
    public void textThatIsNotJsonPostsNothing() throws Exception {
        // One malformed line goes on each path, then a valid request. After 200 ms more only the
        // request has arrived, so the bad lines were dropped.
        writeLine(app, app.getString(R.string.channel_path_request), "not json\n");
        writeLine(app, app.getString(R.string.channel_path_response), "{broken\n");
        WearChannelWriterService.sendRequest(app, NODE, new WearRequest(8, "open"));
        awaitReceived(WearRequest.class);
        host.runFor(200);

        assertEquals(1, received.nodes.size());
        assertEquals(8, ((WearRequest) received.nodes.get(0)).requestCode);
    }

    @Test
    public void responseReachesTheWatchParsedAndWholeAndAnUnknownNodeGetsNothing() {
        // Over 1 KB of two-byte letters, and the first read's end splits one of them.
        String[] names = new String[60];
        for (int i = 0; i < names.length; i++) {
            // Each name is eleven Cyrillic letters of two UTF-8 bytes each. i/32 and i%32 vary the
            // last two letters, so all 60 names differ.
            names[i] = "Фотоальбо" + (char) ('а' + i / 32) + (char) ('а' + i % 32);
        }
        WearResponse sent = new WearResponse(13, 4, names);
        // A byte masked with 0xC0 equals 0x80 only for a UTF-8 continuation byte, so byte 1024 of
        // the serialized response lies inside a letter.
        assertEquals(0x80, new Gson().toJson(sent).getBytes(StandardCharsets.UTF_8)[1024] & 0xC0);

        // Sent first to a node that does not exist. Finding only one arrival after 200 ms shows it
        // reached nothing here.
        WearChannelWriterService.sendResponse(app, "no-such-node", new WearResponse(2, 4, "lost"));
        WearChannelWriterService.sendResponse(app, NODE, sent);
        WearResponse response = awaitReceived(WearResponse.class);
        host.runFor(200);

        assertEquals(1, received.nodes.size());
        assertEquals(13, response.requestCode);
        assertEquals(Arrays.asList(names), response.data);
    }

    @Test
    public void everyLineOfAnOpenChannelArrivesAndSoDoesALaterChannels() throws Exception {
        String path = app.getString(R.string.channel_path_response);
        Gson gson = new Gson();
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.blockingConnect();
        Channel first = Wearable.ChannelApi.openChannel(client, NODE, path).await().getChannel();
        OutputStream out = first.getOutputStream(client).await().getOutputStream();
        // Two lines in one write, on a channel that stays open.
        out.write((gson.toJson(new WearResponse(1, 4)) + "\n" + gson.toJson(new WearResponse(2, 4)) + "\n").getBytes());
        host.runUntil("both lines", () -> received.nodes.size() == 2);

        // A second channel opened while the first is still read.
        writeLine(app, path, gson.toJson(new WearResponse(3, 4)) + "\n");
        host.runUntil("the second channel's line", () -> received.nodes.size() == 3);
        out.close();
        first.close(client);
        assertEquals(3, ((WearResponse) received.nodes.get(2)).requestCode);
    }

    private RequestStoragePermissionActivity startPermissionScreen() {
        // Request code 9 and NODE, which the reply tests then expect back.
        Intent intent = new Intent(app, RequestStoragePermissionActivity.class)
                .putExtra(RequestStoragePermissionActivity.EXTRA_REQUEST_CODE, 9)
                .putExtra(RequestStoragePermissionActivity.EXTRA_NODE_ID, NODE);
        return Robolectric.buildActivity(RequestStoragePermissionActivity.class, intent).setup().get();
    }

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void permissionScreenRepliesGranted() {
        RequestStoragePermissionActivity activity = startPermissionScreen();
        // Starting the screen requests storage permission. The grant is recorded before the result
        // is delivered, so a later check finds it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});

        WearResponse response = awaitReceived(WearResponse.class);
        assertEquals(9, response.requestCode);
        assertEquals(2, response.statusCode);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionScreenRepliesDeniedWithAToast() {
        RequestStoragePermissionActivity activity = startPermissionScreen();
        // A denial replies with status 3 and shows the storage-denied toast.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(3, awaitReceived(WearResponse.class).statusCode);
        assertEquals(app.getString(R.string.access_to_storage_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionScreenWithThePermissionFinishesAndSendsNothing() {
        // With the permission already held, the screen finishes at once, requests nothing and
        // starts no service, so no reply is sent.
        shadowOf(app).grantPermissions(STORAGE);
        RequestStoragePermissionActivity activity = startPermissionScreen();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
