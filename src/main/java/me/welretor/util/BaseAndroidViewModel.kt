package me.welretor.util

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A view model that is a coroutine scope on the main thread; its coroutines are cancelled when
 * the view model is cleared. Subclasses read the application as `application`.
 */
open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    // AndroidViewModel's getApplication() is generic, so Kotlin has no `application` property for
    // it; this one gets its own JVM name to stay clear of that method.
    @get:JvmName("getBaseApplication")
    protected val application: Application = application

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    override fun onCleared() {
        super.onCleared()
        cancel()
    }
}
