/*
 * Decides what the splash screen shows and runs the version upgrade. The first read of
 * stateLiveData starts run(), which checks disk space and then whether an upgrade is needed. If an
 * upgrade is needed and session notes exist, they are kept so exportSessionNotes can write them
 * out; with no notes the state becomes SECURITY_UPDATE. performUpgrade deletes the old database
 * when an upgrade is still needed, migrates, and then sets FINISHED. state is only created by the
 * stateLiveData getter, so performUpgrade must not run before that getter has been read.
 */
package me.welretor.ui.splashscreen

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.yahoo.squidb.sql.Query
import me.welretor.db.DatabaseHelper
import me.welretor.db.model.SessionNote
import me.welretor.image.ImageUtils
import me.welretor.util.AppLog
import me.welretor.util.BaseAndroidViewModel
import me.welretor.util.DatabaseLock
import me.welretor.util.MinimumDelay
import me.welretor.util.SessionNoteFormatter
import me.welretor.util.VersionUtils
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashScreenViewModel(application: Application) : BaseAndroidViewModel(application) {
    private lateinit var state: MutableLiveData<SplashState>
    private val exportResult = MutableLiveData<Boolean>()
    val exportResultLiveData: LiveData<Boolean> = exportResult
    /**
     * Assigned only on the SAVE_SESSION_NOTES path; writeNotes reads it, and before that
     * assignment the read throws, which writeNotes catches and turns into false.
     */
    private lateinit var sessionNotes: ArrayList<SessionNote>

    val stateLiveData: LiveData<SplashState>
        get() {
            // The state is assigned before run() is called, so later reads skip this block and
            // run() starts only once.
            if (!::state.isInitialized) {
                state = MutableLiveData()
                run()
            }
            return state
        }

    private fun run() {
        launch {
            when {
                // Low disk space is checked first, so it wins even when an upgrade is also needed.
                ImageUtils.isLowDiskSpace(application) -> state.value = SplashState.LOW_DISK
                VersionUtils.isUpgradeNeeded(application) -> {
                    val notes = getSessionNotes()
                    when {
                        notes.isEmpty() -> {
                            state.value = SplashState.SECURITY_UPDATE
                        }
                        else -> {
                            sessionNotes = notes
                            state.value = SplashState.SAVE_SESSION_NOTES
                        }
                    }
                }
                else -> {
                    performUpgrade()
                }
            }
        }
    }

    fun exportSessionNotes(uri: Uri) {
        launch {
            val result = withContext(Dispatchers.IO) {
                writeNotes(uri)
            }
            exportResult.value = result
        }
    }

    private fun writeNotes(uri: Uri): Boolean {
        try {
            // A null descriptor skips the block and falls through to return false.
            application.contentResolver.openFileDescriptor(uri, "w")?.use {
                val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(it.fileDescriptor)))
                writer.write(SessionNoteFormatter.format(application, sessionNotes))
                writer.flush()
                return true
            }
        } catch (e: Exception) {
            AppLog.error(TAG, "Error exporting notes: " + e.localizedMessage)
        }
        return false
    }

    /**
     * Returns notes in SessionNote.SORT_ORDER, or an empty or partial list if the query throws.
     */
    private suspend fun getSessionNotes() = withContext(Dispatchers.IO) {
        // The lock is held for the whole read. Release and unlock come after the catch, so they
        // also run when the query fails.
        DatabaseLock.set(true)
        val sessionNotes = ArrayList<SessionNote>()
        val db = DatabaseHelper.getInstance(application)
        try {
            db.query(SessionNote::class.java, Query.select().orderBy(SessionNote.SORT_ORDER))
                    ?.use {
                        while (it.moveToNext()) {
                            sessionNotes.add(SessionNote(it))
                        }
                    }
        } catch (e: Exception) {
            AppLog.error(TAG, "Error getting session notes", e)
        }
        DatabaseHelper.release()
        DatabaseLock.set(false)
        sessionNotes
    }

    fun performUpgrade() {
        launch {
            val minimumDelayBeforeOnFinished = MinimumDelay(300)
            // Checked again here because run() also calls this method when no upgrade is needed;
            // in that case the delete is skipped.
            if (VersionUtils.isUpgradeNeeded(application)) {
                withContext(Dispatchers.IO) {
                    if (!application.deleteDatabase("DDSquidDatabase.db")) {
                        AppLog.error(TAG, "Failed to delete squid db")
                    }
                }
            }
            state.value = SplashState.WAITING
            withContext(Dispatchers.IO) {
                // Now do the upgrade
                VersionUtils.migrateIfNeeded(application)
            }
            // FINISHED is handed to the MinimumDelay object rather than set directly.
            minimumDelayBeforeOnFinished.runAfter(Runnable { state.setValue(SplashState.FINISHED) })
        }
    }

    enum class SplashState {
        WAITING,
        LOW_DISK,
        SAVE_SESSION_NOTES,
        SECURITY_UPDATE,
        FINISHED
    }

    companion object {
        private const val TAG = "SplashScreenViewModel"
    }
}
