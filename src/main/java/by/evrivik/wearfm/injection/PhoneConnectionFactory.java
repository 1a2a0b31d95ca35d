/*
 * Builds the watch's PhoneConnection for injection. create stores the module and the context
 * provider; get passes a fresh context to providePhoneConnection, which calls AppModule and
 * rejects a null result.
 */
package by.evrivik.wearfm.injection;

import android.content.Context;

import by.evrivik.wearfm.phone.PhoneConnection;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements the raw Provider type, so the unchecked and rawtypes warnings are silenced.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PhoneConnectionFactory implements Provider {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public PhoneConnectionFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  // Each call reads the context from contextProvider again and, through
  // AppModule.createPhoneConnection, builds a new PhoneConnection.
  @Override
  public PhoneConnection get() {
    return providePhoneConnection(module, contextProvider.get());
  }

  public static PhoneConnectionFactory create(AppModule module, Provider<Context> contextProvider) {
    return new PhoneConnectionFactory(module, contextProvider);
  }

  // createPhoneConnection as written never returns null.
  public static PhoneConnection providePhoneConnection(AppModule instance, Context context) {
    PhoneConnection client = instance.createPhoneConnection(context);
    // A null from the module fails here with this message instead of reaching the injected field.
    Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
    return client;
  }
}
