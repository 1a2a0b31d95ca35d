/*
 * A provider that builds a WearCapabilityClient through AppModule.createWearChannel, using the
 * context from the given provider, and rejects a null result.
 */
package by.evrivik.wearfm.injection;

import android.content.Context;

import by.evrivik.wearfm.wear.WearCapabilityClient;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WearChannelFactory implements Provider {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public WearChannelFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WearCapabilityClient get() {
    // Each call asks the context provider and the module anew, so it gives a new client.
    // AppComponent's DoubleCheck wrapper makes this run only once.
    return provideWearChannel(module, contextProvider.get());
  }

  public static WearChannelFactory create(AppModule module, Provider<Context> contextProvider) {
    return new WearChannelFactory(module, contextProvider);
  }

  public static WearCapabilityClient provideWearChannel(AppModule instance, Context context) {
    WearCapabilityClient client = instance.createWearChannel(context);
    Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
