package by.evrivik.wearfm.injection;

import android.content.Context;

import by.evrivik.wearfm.MainActivity;
import by.evrivik.wearfm.MainActivityBinder;
import by.evrivik.wearfm.wear.WearCapabilityClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponent implements MainActivityInjector {
  private f.a.a_2<Context> contextProvider;

  private f.a.a_2<WearCapabilityClient> wearChannelProvider;

  private AppComponent(AppModule appModule) {
    initialize(appModule);

  }

  public static Builder builder() {
    return new Builder();
  }

  // contextProvider is assigned first because the wear channel factory receives it as its context
  // source.
  private void initialize(final AppModule appModule) {
    this.contextProvider = d.a.a_2.b(ContextFactory.create(appModule));
    this.wearChannelProvider = d.a.a_2.b(WearChannelFactory.create(appModule, contextProvider));
  }

  // The wear client is fetched from wearChannelProvider on each injection.
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivityBinder.injectWearClient(instance, wearChannelProvider.a());
    return instance;
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      d.a.b_2.b(appModule);
      this.appModule = appModule;
      return this;
    }

    /**
     * appModule(...) must be called first, because build() hands the stored module to the
     * component's initialize.
     */
    public MainActivityInjector build() {
      d.a.b_2.a(appModule, AppModule.class);
      return new AppComponent(appModule);
    }
  }
}
