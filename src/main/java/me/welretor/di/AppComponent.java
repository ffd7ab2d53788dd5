/*
 * Dagger singleton component built from AppModule; it fills the injected fields of the download
 * service, the link web view client and the image auth interceptor.
 */
package me.welretor.di;

import javax.inject.Singleton;

import dagger.Component;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.ui.LinkWebViewClient;
import me.welretor.util.PicassoProvider;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    void inject(DownloadFileService service);

    void inject(LinkWebViewClient client);

    void inject(PicassoProvider.AuthInterceptor interceptor);
}
