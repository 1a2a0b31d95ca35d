package by.evrivik.wearfm.injection;

import android.content.Context;

import by.evrivik.wearfm.wear.WearCapabilityClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WearChannelFactory implements f.a.a_2 {
  private final AppModule module;

  private final f.a.a_2<Context> contextProvider;

  public WearChannelFactory(AppModule module, f.a.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  // Each call reads the context from contextProvider again and, through
  // AppModule.createWearChannel, builds a new WearCapabilityClient.
  @Override
  public WearCapabilityClient a() {
    return provideWearChannel(module, contextProvider.a());
  }

  public static WearChannelFactory create(AppModule module, f.a.a_2<Context> contextProvider) {
    return new WearChannelFactory(module, contextProvider);
  }

  // createWearChannel as written never returns null.
  public static WearCapabilityClient provideWearChannel(AppModule instance, Context context) {
    WearCapabilityClient client = instance.createWearChannel(context);
    d.a.b_2.c(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
