/*
 * Wires the app's objects together. The builder requires an AppModule, initialize turns its create
 * methods into providers, and the two inject methods hand a WearCapabilityClient to
 * by.evrivik.wearfm.MainActivity and a PhoneConnection to the activity-package MainActivity.
 */
package by.evrivik.wearfm.injection;

import android.content.Context;

import by.evrivik.wearfm.MainActivity;
import by.evrivik.wearfm.MainActivityBinder;
import by.evrivik.wearfm.phone.PhoneConnection;
import by.evrivik.wearfm.wear.WearCapabilityClient;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponent implements MainActivityInjector {
  private Provider<Context> contextProvider;

  private Provider<WearCapabilityClient> wearChannelProvider;

  private Provider<PhoneConnection> phoneConnectionProvider;

  private AppComponent(AppModule appModule) {
    initialize(appModule);

  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final AppModule appModule) {
    // contextProvider must be set first because the other two factories capture it. DoubleCheck
    // makes each provider build its object once and return that same instance afterwards.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModule));
    this.wearChannelProvider = DoubleCheck.provider(WearChannelFactory.create(appModule, contextProvider));
    this.phoneConnectionProvider = DoubleCheck.provider(PhoneConnectionFactory.create(appModule, contextProvider));
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    // The client comes from the cached provider, so every injected activity gets the same
    // instance.
    MainActivityBinder.setWearService(instance, wearChannelProvider.get());
    return instance;
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(by.evrivik.wearfm.activity.MainActivity mainActivity) {
    by.evrivik.wearfm.activity.MainActivityBinder.setPhoneConnection(mainActivity, phoneConnectionProvider.get());
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      this.appModule = appModule;
      return this;
    }

    public MainActivityInjector build() {
      // Fails if appModule was never set, so every component has its module.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new AppComponent(appModule);
    }
  }
}
