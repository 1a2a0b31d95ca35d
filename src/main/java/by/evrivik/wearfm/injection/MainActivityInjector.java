package by.evrivik.wearfm.injection;

import by.evrivik.wearfm.MainActivity;

/**
 * AppComponent implements this: inject sets the phone MainActivity's wear client and the watch
 * MainActivity's phone connection.
 */
public interface MainActivityInjector {
    void inject(MainActivity mainActivity);

    void inject(by.evrivik.wearfm.activity.MainActivity mainActivity);
}
