// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
