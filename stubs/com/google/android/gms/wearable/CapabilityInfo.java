// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}
