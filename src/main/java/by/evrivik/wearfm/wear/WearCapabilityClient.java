/*
 * Connects to the Wearable API through a GoogleApiClient and publishes which node advertises a
 * given capability. connect() starts the client, and once onConnected runs it registers a
 * capability listener and asks once for the current nodes. Both that answer and later
 * onCapabilityChanged events go through updateFromCapabilities into a BehaviorSubject. Subscribers
 * to getNodeSubject get the latest NodeWrapper at once, and its node may be null when none is
 * found. disconnect() removes the listener before it closes the client.
 */
package by.evrivik.wearfm.wear;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import by.evrivik.wearfm.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Set;

public class WearCapabilityClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CapabilityApi.CapabilityListener {

	private static final String TAG = WearCapabilityClient.class.getSimpleName();

	/**
	 * The wrapper lets a missing node be emitted, since RxJava 2 subjects do not accept null
	 * items.
	 */
	public static class NodeWrapper {
		public final Node node;

		NodeWrapper(Node node) {
			this.node = node;
		}
	}

	private final GoogleApiClient client;
	private final String capabilityName;
	/**
	 * Replays the most recent wrapper to each new subscriber, and holds no value until the first
	 * capability lookup has finished.
	 */
	private final BehaviorSubject<NodeWrapper> nodeSubject = BehaviorSubject.create();

	public WearCapabilityClient(Context context) {
		this(context, R.string.capability_wear);
	}

	protected WearCapabilityClient(Context context, int capabilityRes) {
		client = new GoogleApiClient.Builder(context)
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		capabilityName = context.getString(capabilityRes);
	}

	public void connect() {
		if (!client.isConnected()) {
			client.connect();
		}
	}

	public void disconnect() {
		// The listener can only be removed through a connected client, so this step is skipped
		// while the client is still connecting.
		if (client.isConnected()) {
			Wearable.CapabilityApi.removeCapabilityListener(client, this, capabilityName);
		}
		if (client.isConnected() || client.isConnecting()) {
			client.disconnect();
		}
	}

	public Observable<NodeWrapper> getNodeSubject() {
		return nodeSubject;
	}

	private void updateFromCapabilities(Set<Node> capabilities) {
		Node node = null;

		// Prefer a nearby node; otherwise the last one iterated is used
		if (capabilities != null) {
			for (Node capability : capabilities) {
				node = capability;
				if (node.isNearby()) {
					break;
				}
			}
		}

		// An empty or null set still emits, with a null node, so subscribers learn that no node
		// holds the capability.
		nodeSubject.onNext(new NodeWrapper(node));
	}

	@Override
	public void onConnected(Bundle bundle) {
		Wearable.CapabilityApi.addCapabilityListener(client, this, capabilityName);
		// A failed lookup is logged and handled like an empty result, so subscribers still receive
		// a null node.
		Wearable.CapabilityApi.getCapability(client, capabilityName, 0).setResultCallback(response -> {
			Set<Node> capabilities = null;
			if (response.getStatus().isSuccess()) {
				capabilities = response.getCapability().getNodes();
			} else {
				Log.w(TAG, "Can't get capabilities: " + response.getStatus().getStatusMessage());
			}
			updateFromCapabilities(capabilities);
		});
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.w(TAG, "GoogleApiClient: onConnectionSuspended, cause=" + cause);
		// Drops the listener while suspended, and onConnected adds it again when the client
		// reconnects.
		Wearable.CapabilityApi.removeCapabilityListener(client, this, capabilityName);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.w(TAG, "GoogleApiClient: onConnectionFailed, result=" + result);
	}

	@Override
	public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
		updateFromCapabilities(capabilityInfo.getNodes());
	}
}
