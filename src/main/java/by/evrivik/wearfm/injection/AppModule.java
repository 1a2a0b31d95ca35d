/*
 * Supplies the application context and creates the wear client and the phone connection from it.
 * Each create call builds a new object, and the component's cached providers call each one once.
 */
package by.evrivik.wearfm.injection;

import android.app.Application;
import android.content.Context;

import by.evrivik.wearfm.phone.PhoneConnection;
import by.evrivik.wearfm.wear.WearCapabilityClient;

public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    Context getContext() {
        return application;
    }

    WearCapabilityClient createWearChannel(Context context) {
        return new WearCapabilityClient(context);
    }

    PhoneConnection createPhoneConnection(Context context) {
        return new PhoneConnection(context);
    }
}
