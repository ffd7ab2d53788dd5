package me.welretor.ui.activityfeed.inline_comment

/**
 * A [Runnable] that invokes the supplied function.
 */
private class InvokeRunnable(private val function: () -> Any) : Runnable {
    /**
     * Discards the function's result. File-private, so only this file can use it.
     */
    override fun run() {
        function()
    }
}
