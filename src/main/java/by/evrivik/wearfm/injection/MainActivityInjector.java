package by.evrivik.wearfm.injection;

import by.evrivik.wearfm.MainActivity;

/**
 * AppComponent implements this, and inject sets MainActivity's wear client.
 */
public interface MainActivityInjector {
    void inject(MainActivity mainActivity);
}
