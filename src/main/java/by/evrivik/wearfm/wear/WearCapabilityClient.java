package by.evrivik.wearfm.wear;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import by.evrivik.wearfm.R;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.m;
import com.google.android.gms.wearable.n;

import java.util.Set;

/**
 * Publishes the node that has the wear capability through nodeSubject, updating it when capability
 * info changes.
 */
public class WearCapabilityClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.wearable.a_2.a_3 {

	private static final String TAG = "b";

	public static class NodeWrapper {
		public final m node;

		NodeWrapper(m node) {
			this.node = node;
		}
	}

	private final GoogleApiClient client;
	private final String capabilityName;
	private final e.a.k.a_2<NodeWrapper> nodeSubject = e.a.k.a_2.q();

	public WearCapabilityClient(Context context) {
		client = new GoogleApiClient.Builder(context)
				.a(n.e)
				.b(this)
				.c(this)
				.d();
		capabilityName = context.getString(R.string.capability_wear);
	}

	public void connect() {
		if (!client.j()) {
			client.e();
		}
	}

	public void disconnect() {
		if (client.j()) {
			n.a.a(client, this, capabilityName);
		}
		if (client.j() || client.k()) {
			client.f();
		}
	}

	public e.a.a_2<NodeWrapper> getNodeSubject() {
		return nodeSubject;
	}

	/**
	 * Always emits a wrapper, so node is null when capabilities is null or empty; subscribers must
	 * check node.
	 */
	private void updateFromCapabilities(Set<m> capabilities) {
		m node = null;

		// Prefer a nearby node; otherwise the last one iterated is used
		if (capabilities != null) {
			for (m capability : capabilities) {
				node = capability;
				if (node.m()) {
					break;
				}
			}
		}

		nodeSubject.e(new NodeWrapper(node));
	}

	@Override
	public void e(Bundle bundle) {
		n.a.c(client, this, capabilityName);
		// Runs updateFromCapabilities even when the lookup fails, so a failure publishes a wrapper
		// with a null node.
		n.a.b(client, capabilityName, 0).c(response -> {
			Set<m> capababilities = null;
			if (response.t().w()) {
				capababilities = response.j().r();
			} else {
				Log.w(TAG, "Can't get capabilities: " + response.t().v());
			}
			updateFromCapabilities(capababilities);
		});
	}

	@Override
	public void b(int i) {
		Log.w(TAG, "GoogleApiClient: onConnectionSuspended, cause=" + i);
		n.a.a(client, this, capabilityName);
	}

	@Override
	public void g(c.a.a.a.b.a_2 result) {
		Log.w(TAG, "GoogleApiClient: onConnectionFailed, result=" + result);
	}

	@Override
	public void l(com.google.android.gms.wearable.b_2 capabilityInfo) {
		// Capability changes go through the same node choice as the first lookup.
		updateFromCapabilities(capabilityInfo.r());
	}
}
