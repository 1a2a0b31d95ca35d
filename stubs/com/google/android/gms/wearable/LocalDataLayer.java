// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one in-process device node. Its capabilities are the ones the app declares in the string
 * array android_wear_capabilities, so both sides of the app find each other through it.
 */
final class LocalDataLayer implements ChannelApi, CapabilityApi {
    static final LocalDataLayer INSTANCE = new LocalDataLayer();
    static final String ACTION_CHANNEL_EVENT = "com.google.android.gms.wearable.CHANNEL_EVENT";
    static final String NODE_ID = "local-node";

    private static final Node NODE = new Node() {
        @Override
        public String getId() {
            return NODE_ID;
        }

        @Override
        public String getDisplayName() {
            return Build.MODEL;
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    };

    /** A listener and the capability it listens to. */
    private final Set<List<Object>> capabilityListeners = ConcurrentHashMap.newKeySet();
    /** Channel token to the listener service that received it. */
    private final Map<String, WearableListenerService> receivers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Every result type of the data layer: a status and the value the call asked for. */
    static final class Answer implements GetCapabilityResult, OpenChannelResult,
            Channel.GetInputStreamResult, Channel.GetOutputStreamResult {
        private final Status status;
        private final Object value;

        Answer(Status status, Object value) {
            this.status = status;
            this.value = value;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public CapabilityInfo getCapability() {
            return (CapabilityInfo) value;
        }

        @Override
        public Channel getChannel() {
            return (Channel) value;
        }

        @Override
        public InputStream getInputStream() {
            return (InputStream) value;
        }

        @Override
        public OutputStream getOutputStream() {
            return (OutputStream) value;
        }
    }

    private LocalDataLayer() {
    }

    private static boolean declares(Context context, String capability) {
        int id = context.getResources().getIdentifier("android_wear_capabilities", "array", context.getPackageName());
        return id != 0 && Arrays.asList(context.getResources().getStringArray(id)).contains(capability);
    }

    @Override
    public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        // Listeners are only recorded here and are never called, because this stub fires no
        // onCapabilityChanged. The real API notifies them when the nodes with the capability
        // change.
        capabilityListeners.add(Arrays.asList(listener, capability));
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        capabilityListeners.remove(Arrays.asList(listener, capability));
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
        // The nodeFilter is ignored. The only node ever reported is this device itself, and only
        // when its own resources declare the capability, whereas the real API returns the nodes
        // advertising the capability, filtered by nodeFilter.
        Set<Node> nodes = declares(client.getContext(), capability) ? Collections.singleton(NODE) : Collections.emptySet();
        CapabilityInfo info = new CapabilityInfo() {
            @Override
            public String getName() {
                return capability;
            }

            @Override
            public Set<Node> getNodes() {
                return nodes;
            }
        };
        return new PendingResult<>(new Answer(Status.RESULT_SUCCESS, info));
    }

    /**
     * Opens a pipe to the node and starts the app's listener service whose CHANNEL_EVENT filter
     * matches wear://node/path, with the channel in the intent.
     */
    @Override
    public PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path) {
        // Only the local node's id is reachable in this stub.
        if (!NODE_ID.equals(nodeId)) {
            return new PendingResult<>(new Answer(new Status(4000, "Target node not connected: " + nodeId), null));
        }
        LocalChannel channel = LocalChannel.open(nodeId, path);
        Context context = client.getContext();
        Intent intent = new Intent(ACTION_CHANNEL_EVENT, Uri.parse("wear://" + nodeId + path))
                .setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            ServiceInfo service = services.get(0).serviceInfo;
            intent.setClassName(service.packageName, service.name);
            intent.putExtra(WearableListenerService.EXTRA_CHANNEL, channel);
            context.startService(intent);
        }
        return new PendingResult<>(new Answer(Status.RESULT_SUCCESS, channel));
    }

    void attach(Channel channel, WearableListenerService service) {
        receivers.put(((LocalChannel) channel).token, service);
    }

    /** The receiving side has read all that the sender wrote before closing its stream. */
    void inputClosed(LocalChannel channel) {
        mainHandler.post(() -> {
            WearableListenerService service = receivers.get(channel.token);
            if (service != null) {
                // Both codes are always 0 here, the normal-close reason, whatever ended the
                // channel; the same holds for onChannelClosed.
                service.onInputClosed(channel, 0, 0);
            }
        });
    }

    void channelClosed(LocalChannel channel) {
        mainHandler.post(() -> {
            WearableListenerService service = receivers.remove(channel.token);
            if (service != null) {
                service.onChannelClosed(channel, 0, 0);
            }
        });
    }
}
