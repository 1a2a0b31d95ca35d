package by.evrivik.wearfm.activity;

import by.evrivik.wearfm.phone.PhoneConnection;

public final class MainActivityBinder {
    /**
     * Writes the package-private field directly, so this class must stay in the same package as
     * the watch MainActivity.
     */
    public static void setPhoneConnection(MainActivity activity, PhoneConnection phoneConnection) {
        activity.phoneConnection = phoneConnection;
    }
}
