/*
 * Builds the dependency component once when the process starts and keeps it in a static field for
 * activities to use. getComponent returns null until onCreate has run.
 */
package by.evrivik.wearfm;

import android.app.Application;

import by.evrivik.wearfm.injection.AppModule;
import by.evrivik.wearfm.injection.AppComponent;
import by.evrivik.wearfm.injection.MainActivityInjector;

public class WearFmApp extends Application {

    private static MainActivityInjector component;

    public static MainActivityInjector getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppComponent.Builder builder = AppComponent.builder();
        builder.appModule(new AppModule(this));
        component = builder.build();
    }
}
