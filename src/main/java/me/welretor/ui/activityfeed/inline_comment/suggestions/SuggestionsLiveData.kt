/*
 * A LiveData that turns typed filters into at-mention or hashtag suggestions. search queries the
 * local content provider on the IO dispatcher and posts the result. After a 350 ms debounce it
 * calls the API, saves the returned list to the cache and then runs the local query again so the
 * cached rows appear. currentFilter and QueryState are shared across these steps. A late API
 * callback refreshes only if its filter is still current, and a known zero API count lets longer
 * filters of the same type skip all work. search and cancel call setValue, so they belong on the
 * main thread.
 */
package me.welretor.ui.activityfeed.inline_comment.suggestions

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData

import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.welretor.WelreTorApplication
import me.welretor.api.ApiService
import me.welretor.api.impl.response.ApiResponse
import me.welretor.api.services.ApiError
import me.welretor.cache.manager.CacheManager
import me.welretor.cache.manager.ListCacheRequest
import me.welretor.db.contract.HashtagUris
import me.welretor.db.contract.UserUris
import me.welretor.db.dao.AtMentionDao
import me.welretor.db.dao.BaseDao
import me.welretor.db.dao.CacheDao
import me.welretor.db.dao.HashTagDao
import me.welretor.image.ImageUtils
import me.welretor.model.Model
import me.welretor.ui.activityfeed.inline_comment.suggestions.model.AtMentionSuggestion
import me.welretor.ui.activityfeed.inline_comment.suggestions.model.HashTagSuggestion
import me.welretor.ui.activityfeed.inline_comment.suggestions.model.Suggestion
import me.welretor.ui.itemlists.AttendeeColumns
import me.welretor.util.AppLog
import me.welretor.util.BaseAndroidViewModel

/**
 * Milliseconds between a search call and its API request; a newer search inside that window
 * removes the pending request.
 */
private const val QUERY_DEBOUNCE_TIME = 350L

/**
 * Runs a query and emits the results.
 */
class SuggestionsLiveData(private val scopedViewModel: BaseAndroidViewModel) : LiveData<SuggestionsLiveData.State>() {
    /**
     * Idle replaces the previous result until the local rows arrive, Loading is posted when the
     * API request starts, and Result carries the filter it was computed for alongside its rows.
     */
    sealed class State {
        object Idle : State()
        object Loading : State()
        data class Result(val filter: String, val data: List<Suggestion>) : State()
    }

    /**
     * Enumeration of the search types.
     */
    enum class QueryType {
        AT_MENTION,
        HASH_TAG,
    }

    private val application = scopedViewModel.getApplication<WelreTorApplication>()
    private val cacheManager = WelreTorApplication.getInstance().cacheManager
    /**
     * Main-looper handler for the debounced API request; the pending runnable is kept in
     * delayedQuery so cancelLastQuery can remove it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var queryJob: Job? = null
    private var delayedQuery: Runnable? = null
    /**
     * Kept across cancelLastQuery, unlike currentFilter, so the zero-count shortcut in search
     * still applies after a cancel.
     */
    private var state = QueryState()
    /**
     * Null after cancelLastQuery; API callbacks compare their filter with it to drop refreshes
     * from superseded searches.
     */
    private var currentFilter: String? = null


    fun search(filter: String, type: QueryType) {
        // Drops the previous keystroke's pending API request and local job and clears
        // currentFilter. On the early-exit path it stays null, so older API callbacks are then
        // ignored.
        cancelLastQuery()

        AppLog.d(TAG, "query filter: '$filter', type: $type")

        // A zero count is stored only after the API answered for state.filter, so any extension of
        // it of the same type has no results either. Example: "ab" returned 0, so "abc" exits here,
        // and so does "abcd", since state is not updated. An empty filter is excluded because every
        // string starts with it.
        if (state.filter.isNotEmpty() && filter.startsWith(state.filter) && state.type == type && state.count == 0) {
            // The API had no results for a prefix of this filter, so there are none for the filter either.
            AppLog.d(TAG, "early exit, skipping query: '$filter', type: $type")
            setValue(State.Result(filter, emptyList()))
            return
        }

        state.filter = filter
        state.type = type
        // -1 marks the count as unknown until this filter's API response arrives, so the shortcut
        // above cannot fire for it yet.
        state.count = -1
        currentFilter = filter

        setValue(State.Idle)
        runLocalQuery(filter, type)
        scheduleDebouncedQuery(filter, type)
    }

    private fun scheduleDebouncedQuery(filter: String, type: QueryType) {
        // At-mention filters shorter than three characters, such as "ab", get only local results;
        // hashtag filters have no minimum length.
        if (type == QueryType.AT_MENTION && filter.length < 3) {
            return
        }

        delayedQuery = QueryRunnable(filter, type)

        handler.postDelayed(delayedQuery!!, QUERY_DEBOUNCE_TIME)
    }

    private fun runLocalQuery(filter: String, type: QueryType) {
        // Only one local query job is kept: any previous one is cancelled before the new one
        // starts.
        queryJob?.cancel()
        queryJob = scopedViewModel.launch {
            val data = withContext(Dispatchers.IO) {
                when (type) {
                    QueryType.AT_MENTION -> queryAtMentions(filter)
                    QueryType.HASH_TAG -> queryHashTags(filter)
                }
            }

            AppLog.d(TAG, "posting result for '$filter' ($type) => $data")

            // Posts every local result, including an empty list. Both query functions catch their
            // exceptions, so a failed query also arrives here as a list.
            setValue(State.Result(filter, data))
        }
    }

    /**
     * API callbacks can arrive after the user typed more or cancelled. For example, after
     * searching "ab" and then "abc", a late "ab" reply does not refresh.
     */
    private fun runLocalQueryIfCurrent(filter: String, type: QueryType) {
        if ( filter == currentFilter) {
            runLocalQuery(filter, type)
        } else {
            AppLog.d(TAG,"skipping local query as '$filter' != '$currentFilter' (current)")
        }
    }

    private fun dispatchQuery(filter: String, type: QueryType) {
        AppLog.d(TAG, "posting in progress for api query: '$filter', type: $type")
        // Loading is posted before the request because the API answers only through the callbacks
        // below.
        setValue(State.Loading)

        AppLog.d(TAG, "querying api: '$filter', type: $type")
        when (type) {
            QueryType.AT_MENTION ->  queryAtMentionApi(filter)
            QueryType.HASH_TAG ->  queryHashTagApi(filter)
        }
    }

    private fun queryAtMentionApi(filter: String) {
        ApiService.fetchAtMentions(filter, object : ApiCallback<Model>(cacheManager) {
            override fun createDao(): BaseDao {
                return AtMentionDao()
            }

            override fun onSuccess(response: ApiResponse<Any?>) {
                // The count is recorded only if this response still matches state.filter. After
                // searching "abc", a late reply for "ab" cannot enable the zero-count shortcut.
                updateResultCount(filter, (response.data as List<*>).size)

                // The superclass hands the list to the cache manager with this object as its
                // callback.
                super.onSuccess(response)
            }

            override fun onError() {
                // On API failure the local rows are queried again, if the filter is still current,
                // so a Result follows the Loading state.
                runLocalQueryIfCurrent(filter, QueryType.AT_MENTION)
            }

            // The API's list is now cached, so the local query shows it, again only if current.
            override fun onSaved() = runLocalQueryIfCurrent(filter, QueryType.AT_MENTION)
        })
    }

    private fun updateResultCount(filter: String, count: Int) {
        // Counts for any filter other than the last one searched are ignored.
        if (state.filter == filter) {
            state.count = count
        }
    }

    private fun queryHashTagApi(filter: String) {
        ApiService.fetchHashTags(filter, object : ApiCallback<Model>(cacheManager) {
            override fun createDao(): BaseDao = HashTagDao()

            override fun onSuccess(response: ApiResponse<Any?>) {
                updateResultCount(filter, (response.data as List<*>).size)

                super.onSuccess(response)
            }

            override fun onError() {
                runLocalQueryIfCurrent(filter, QueryType.HASH_TAG)
            }

            override fun onSaved() = runLocalQueryIfCurrent(filter, QueryType.HASH_TAG)
        })
    }


    private fun queryAtMentions(filter: String): List<AtMentionSuggestion> {
        val suggestions = ArrayList<AtMentionSuggestion>()

        try {
            val uri = UserUris.forQuery(filter, emptyList())
            // Rows are sorted by first name and then last name, case-insensitively.
            val cursor = application.contentResolver.query(uri, AttendeeColumns.Mention.PROJECTION, null, null, "first_name,last_name COLLATE NOCASE")

            // A null cursor leaves the list empty; use closes the cursor even if reading a row
            // throws.
            cursor?.use {
                while (it.moveToNext()) {
                    // A null image url or title becomes an empty string.
                    val userId = it.getString(AttendeeColumns.Mention.USER_ID)
                    val fullName = it.getString(AttendeeColumns.Mention.FULL_NAME)
                    suggestions.add(AtMentionSuggestion(
                            userId,
                            fullName,
                            it.getString(AttendeeColumns.Mention.IMAGE_URL) ?: "",
                            ImageUtils.initials(fullName),
                            it.getString(AttendeeColumns.Mention.TITLE) ?: ""
                    ))
                }
            }
        } catch (e: Exception) {
            // The exception is logged and the rows read so far are returned, so the coroutine gets
            // a partial or empty list instead of an exception.
            AppLog.e(TAG, "Error running AtMention query: ${e.localizedMessage}")
        }

        return suggestions
    }

    private fun queryHashTags(filter: String): List<HashTagSuggestion> {
        val suggestions = ArrayList<HashTagSuggestion>()
        try {
            val cursor = application.contentResolver.query(HashtagUris.forQuery(filter), AttendeeColumns.HashTag.PROJECTION, null, null, null)
            cursor?.use {
                while (it.moveToNext()) {
                    val hashTag = it.getString(AttendeeColumns.HashTag.NAME)
                    suggestions.add(HashTagSuggestion(hashTag))
                }
            }
        } catch (e: Exception) {
            // As for at-mentions, a failure yields the rows read so far.
            AppLog.e(TAG, "Error running hash tag query: ${e.localizedMessage}")
        }

        return suggestions
    }

    /**
     * Same effect as cancelLastQuery; QueryState and the current LiveData value stay as they are.
     */
    fun cancel() {
        cancelLastQuery()
    }

    /**
     * An API request already sent is not aborted, but with currentFilter null its later local
     * refresh is skipped.
     */
    fun cancelLastQuery() {
        AppLog.d(TAG, "cancel last query")
        currentFilter = null

        delayedQuery?.let { handler.removeCallbacks(it) }
        delayedQuery = null

        queryJob?.cancel()
        queryJob = null
    }

    /**
     * The last queried filter and type, and the number of API results for it (-1 while unknown).
     */
    private class QueryState {
        var filter = ""
        var type: QueryType? = null
        var count = -1
    }

    /**
     * Inner so that run can reach dispatchQuery; it runs on the main looper once the debounce
     * delay has passed.
     */
    private inner class QueryRunnable(private val filter: String, private val type: QueryType) : Runnable {
        override fun run() {
            dispatchQuery(filter, type)
        }
    }

    /**
     * Joins the API callback to the cache callback. A successful list is saved through the DAO
     * from createDao, which must be a CacheDao or the cast throws, and an API failure calls
     * onError.
     */
    private abstract class ApiCallback<T : Model>(private val cacheManager: CacheManager) : me.welretor.api.callbacks.ApiCallback<Any?>(), CacheManager.CacheCallback {
        override fun onSuccess(response: ApiResponse<Any?>) {
            cacheManager.save(ListCacheRequest<CacheDao, Any>(createDao() as CacheDao, response.data as List<*>), this)
        }

        override fun onFailure(error: ApiError) {
            AppLog.e(TAG, "API request error: ${error.localizedMessage}")
            onError()
        }

        /**
         * A cache save failure is only logged; no local refresh follows it.
         */
        override fun onException(e: Exception) {
            AppLog.e(TAG, "Cache error: ${e.localizedMessage}")
        }

        abstract fun createDao(): BaseDao

        abstract fun onError()
    }

    companion object {
        private const val TAG = "SuggestionsLiveData"
    }
}
