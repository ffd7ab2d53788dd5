/*
 * Dagger module that holds the Application it is built with, so the singleton component creates
 * one AuthTokenProvider for it and reuses it for each injection.
 */
package me.welretor.di;

import android.app.Application;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import me.welretor.util.auth.AuthTokenProvider;

@Module
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    AuthTokenProvider provideAuthTokenProvider() {
        return new AuthTokenProvider(application);
    }
}
