// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface ChannelApi {

    interface OpenChannelResult extends Result {
        Channel getChannel();
    }

    PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path);
}
