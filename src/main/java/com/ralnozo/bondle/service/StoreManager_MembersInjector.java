/*
 * Fills StoreManager's package-private context field from a Context provider. create wraps the
 * provider, and injectMembers fetches a Context from it and assigns it through injectContext.
 */
package com.ralnozo.bondle.service;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoreManager_MembersInjector implements MembersInjector<StoreManager> {
    private final Provider<Context> contextProvider;

    public StoreManager_MembersInjector(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static MembersInjector<StoreManager> create(Provider<Context> contextProvider) {
        return new StoreManager_MembersInjector(contextProvider);
    }

    @Override
    public void injectMembers(StoreManager instance) {
        // Calls provider.get() on every injection, so whether instances share a Context depends on
        // the provider.
        injectContext(instance, contextProvider.get());
    }

    public static void injectContext(StoreManager instance, Context context) {
        instance.context = context;
    }
}
