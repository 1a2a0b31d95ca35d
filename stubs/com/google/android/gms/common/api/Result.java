// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
