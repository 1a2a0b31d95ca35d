package by.evrivik.wearfm.injection;

import android.content.Context;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContextFactory implements f.a.a_2 {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context a() {
    return provideContext(module);
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }

  // getContext returns the Application given to AppModule, so this check fails only if the module
  // was built with null.
  public static Context provideContext(AppModule instance) {
    Context context = instance.getContext();
    d.a.b_2.c(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }
}
