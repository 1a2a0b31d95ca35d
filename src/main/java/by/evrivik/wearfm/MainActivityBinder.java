/*
 * Gives code outside MainActivity a way to set the activity's wear client field.
 */
package by.evrivik.wearfm;

import by.evrivik.wearfm.wear.WearCapabilityClient;

public final class MainActivityBinder {
    public static void setWearService(MainActivity activity, WearCapabilityClient wearService) {
        activity.wearService = wearService;
    }
}
