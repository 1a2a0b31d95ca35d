// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<Void> API = new Api<>("Wearable.API");
    public static final ChannelApi ChannelApi = LocalDataLayer.INSTANCE;
    public static final CapabilityApi CapabilityApi = LocalDataLayer.INSTANCE;

    private Wearable() {
    }
}
