package by.evrivik.wearfm.phone;

import android.content.Context;
import android.util.Log;

import by.evrivik.wearfm.R;
import by.evrivik.wearfm.common.wear.WearChannelWriterService;
import by.evrivik.wearfm.common.wear.WearRequest;
import by.evrivik.wearfm.wear.WearCapabilityClient;

import com.google.android.gms.wearable.Node;

/**
 * The watch's link to the phone: finds the node with capability_mobile, as WearCapabilityClient
 * does for capability_wear, and sends it requests over a channel.
 */
public class PhoneConnection extends WearCapabilityClient {
    private static final String TAG = PhoneConnection.class.getSimpleName();

    private Node phoneNode;

    public PhoneConnection(Context context) {
        super(context, R.string.capability_mobile);
        getNodeSubject().subscribe(wrapper -> phoneNode = wrapper.node);
    }

    public void sendRequest(Context context, WearRequest request) {
        if (phoneNode == null) {
            Log.w(TAG, "No phone node known, request not sent: " + request);
            return;
        }
        WearChannelWriterService.sendRequest(context, phoneNode.getId(), request);
    }
}
