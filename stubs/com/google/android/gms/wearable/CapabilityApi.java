// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Unlike the real CapabilityApi, this stub has no FILTER_ALL or FILTER_REACHABLE constants for
 * nodeFilter.
 */
public interface CapabilityApi {

    interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    interface GetCapabilityResult extends Result {
        CapabilityInfo getCapability();
    }

    PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability);

    PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability);

    PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter);
}
