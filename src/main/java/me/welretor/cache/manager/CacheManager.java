package me.welretor.cache.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores lists fetched from the API in the app's tables, through the content provider. Requests
 * are written one after another on a background thread; the callback is told on the main thread.
 */
public class CacheManager {

    public interface CacheCallback {
        /**
         * Every item of the request has been written.
         */
        void onSaved();

        /**
         * Writing the request failed; items written before the failure stay stored.
         */
        void onException(Exception e);
    }

    private final ContentResolver contentResolver;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CacheManager(Context context) {
        this.contentResolver = context.getApplicationContext().getContentResolver();
    }

    public void save(final ListCacheRequest<?, ?> request, final CacheCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request.getDao().save(contentResolver, request.getItems());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved();
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(e);
                        }
                    });
                }
            }
        });
    }
}
