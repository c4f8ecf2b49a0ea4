/*
 * Builds a new LifecycleStateProvider on each get call from the Lifecycle.State its provider
 * returns at that moment, not at construction.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LifecycleStateFactory implements Factory<LifecycleStateProvider> {
  public final Provider<Lifecycle.State> stateProvider;

  public LifecycleStateFactory(Provider<Lifecycle.State> stateProvider) {
    this.stateProvider = stateProvider;
  }

  @Override
  public LifecycleStateProvider get() {
    return new LifecycleStateProvider(stateProvider.get());
  }
}
