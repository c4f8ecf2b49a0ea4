/*
 * Creates an EnteredGeofenceStore on each get call from the SharedPreferences and Moshi instances
 * its two providers return at that time.
 */
package app.settings;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsStoreFactory implements Factory<EnteredGeofenceStore> {
  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<Moshi> moshiProvider;

  public SettingsStoreFactory(Provider<SharedPreferences> preferencesProvider,
      Provider<Moshi> moshiProvider) {
    this.preferencesProvider = preferencesProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public EnteredGeofenceStore get() {
    // Preferences are passed first and Moshi second, matching the store's constructor.
    return new EnteredGeofenceStore(preferencesProvider.get(), moshiProvider.get());
  }
}
