/*
 * Hosts the meeting-request flow for either one attendee or an exhibitor booth, started by intents
 * from the two static factories. onCreate reads the extras. When an exhibitor's name, booth or
 * staff is missing, a background task loads them from content providers and sets up the scheduler
 * once it finishes; otherwise setup runs at once. Setup finishes the activity if exhibitor data is
 * still incomplete. Otherwise it adds RequestMeetingFragment under the shared fragment tag and
 * creates the RequestScheduler that fragments reach through getScheduler(), and back presses are
 * routed by the type of the tagged fragment.
 */
package me.welretor.ui.requestmeeting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.ahpannualinternational1.R;
import me.welretor.analytics.Analytics;
import me.welretor.db.contract.OfferUris;
import me.welretor.db.contract.StaffUris;
import me.welretor.model.Attendee;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.AttendeeColumns;
import me.welretor.ui.targetedoffers.TargetedOfferQueries;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.AppLog;

import org.apache.commons.lang3.StringUtils;

public class RequestMeetingActivity extends TabFragmentActivity {

    /**
     * Attendee to meet, from the "User" extra; null for exhibitor requests.
     */
    private Attendee user;
    private String targetedOfferId;
    private String exhibitorItemId;
    private String boothIdentifier;
    private String exhibitorName;
    /**
     * Must be non-empty for an exhibitor request to be set up; ExhibitorLoadTask fills it when the
     * intent lacks it.
     */
    private List<Attendee> boothStaffList;
    private CallingSource callingSource;
    /**
     * Non-null only when exhibitor data had to be loaded; onCreate then defers setup to the task,
     * and onDestroy cancels it.
     */
    private ExhibitorLoadTask exhibitorLoadTask = null;
    private RequestMeetingFragment mainFragment;
    /**
     * Null until setupScheduler has built it, which for exhibitor requests happens only after the
     * load task finishes.
     */
    private RequestScheduler scheduler;


    public static Intent createUserIntent(final Context context, Attendee attendee, CallingSource source) {
        Intent activityIntent = new Intent(context, RequestMeetingActivity.class);
        activityIntent.putExtra("User", attendee);
        // The source travels as its ordinal; fromCode maps 1 back to EXHIBITOR_PROFILE and
        // everything else to USER_PROFILE, matching the enum order of 0 and 1.
        activityIntent.putExtra("CALLING_ACTIVITY", source.ordinal());
        return activityIntent;
    }

    public static Intent createExhibitorIntent(final Context context, String targetedOfferId, String exhibitorItemId
            , String boothIdentifier, List<Attendee> boothStaffList, String companyName
            , CallingSource source) {
        Intent activityIntent = new Intent(context, RequestMeetingActivity.class);
        activityIntent.putExtra("targetedOfferID", targetedOfferId);
        activityIntent.putExtra("exhibitorItemID", exhibitorItemId);
        activityIntent.putExtra("boothIdentifier", boothIdentifier);
        // readIntentExtras casts this extra back to ArrayList.
        activityIntent.putExtra("boothStaffList", (Serializable) boothStaffList);
        activityIntent.putExtra("exhibitorName", companyName);
        activityIntent.putExtra("CALLING_ACTIVITY", source.ordinal());
        return activityIntent;
    }

    public void trackView(String view) {
        Analytics
                .newEvent("view", view)
                .send();
    }

    public void setBackNavigation(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        getSupportActionBar().setHomeButtonEnabled(enabled);
    }

    public RequestScheduler getScheduler() {
        return this.scheduler;
    }

    public void returnToMainFragment() {
        UiUtils.hideKeyboard(this);
        // With entries on the stack one pop goes back a screen; with none, the main fragment
        // replaces whatever the container holds.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_container, mainFragment, BaseFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackNavigation(true);
        readIntentExtras();
        // When the load task was started, its onPostExecute calls setupScheduler instead, once the
        // missing data is in.
        if (exhibitorLoadTask == null)
            setupScheduler();
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fragManager = getSupportFragmentManager();
        Fragment currentFrag = fragManager.findFragmentByTag(BaseFragment.FRAGMENT_TAG);

        // With no fragment under the shared tag, back presses do nothing.
        if (currentFrag == null) {
            return;
        }

        final String fragName = currentFrag.getClass().getSimpleName();

        // Matched by simple class name; the time screen handles back itself, and a code 1 error
        // with more than one stacked entry pops two entries in one press.
        if (fragName.equals(RequestTimeFragment.class.getSimpleName())) {
            ((RequestTimeFragment) currentFrag).handleBackPressed();
        } else if (fragName.equals(RequestErrorFragment.class.getSimpleName())
                && ((RequestErrorFragment) currentFrag).getErrorType()
                == 1 &&
                fragManager.getBackStackEntryCount() > 1) {
            fragManager.popBackStack();
            fragManager.popBackStack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exhibitorLoadTask != null) {
            exhibitorLoadTask.cancel(true);
        }
    }

    private void setupScheduler() {
        // Exhibitor requests need a name and a non-empty staff list, or the activity closes before
        // any fragment is added.
        if (!hasRequiredExtras()) {
            finish();
            return;
        }
        addMainFragment();
        Attendee currentAttendee = WelreTorApplication.getCurrentUser(this);
        if (hasExhibitorItem()) {
            scheduler = new RequestScheduler(currentAttendee);
        } else {
            scheduler = new RequestScheduler(currentAttendee, user);
            // Only single-attendee requests preload that attendee's availability; exhibitor
            // schedulers are built from the current user alone.
            scheduler.loadAvailability(user, 30);
        }
    }

    private void readIntentExtras() {

        Bundle intentExtras = getIntent().getExtras();

        user = (Attendee) intentExtras.getSerializable("User");
        targetedOfferId = intentExtras.getString("targetedOfferID");
        exhibitorItemId = intentExtras.getString("exhibitorItemID");

        // At least one target is required: an attendee or a non-empty exhibitor item id.
        if (user == null && StringUtils.isEmpty(exhibitorItemId)) {
            throw new IllegalArgumentException("User/Exhibitor not supplied");
        }

        int callingSourceNum = intentExtras.getInt("CALLING_ACTIVITY", -1);

        // The default of -1 marks a missing key, so a missing source fails here rather than
        // becoming USER_PROFILE.
        if (callingSourceNum == -1)
            throw new IllegalArgumentException("Calling Activity not supplied");

        callingSource = CallingSource.fromCode(callingSourceNum);

        exhibitorName = intentExtras.getString("exhibitorName");

        boothIdentifier = intentExtras.getString("boothIdentifier");

        boothStaffList = (ArrayList<Attendee>) intentExtras.getSerializable("boothStaffList");

        // missing exhibitor details are loaded in the background before the scheduler is set up
        if (StringUtils.isNotEmpty(exhibitorItemId) && (boothStaffList == null || StringUtils.isEmpty(exhibitorName) || StringUtils.isEmpty(boothIdentifier))) {
            // Started only for exhibitor requests missing staff, name or booth; the task fills
            // those fields in place.
            exhibitorLoadTask = new ExhibitorLoadTask();
            exhibitorLoadTask.execute(exhibitorItemId);
        }
    }

    private boolean hasExhibitorItem() {
        return StringUtils.isNotEmpty(exhibitorItemId);
    }

    protected void addMainFragment() {
        if (hasExhibitorItem()) {
            mainFragment = RequestMeetingFragment.newInstance(targetedOfferId, exhibitorItemId
                    , boothIdentifier, boothStaffList, exhibitorName, callingSource);
        } else {
            // The attendee is read again from the same "User" extra that filled the user field.
            mainFragment = RequestMeetingFragment.newInstance((Attendee) getIntent().getSerializableExtra("User"), callingSource);
        }
        // A recreated activity already holds its restored fragments.
        if (getSupportFragmentManager().findFragmentByTag(BaseFragment.FRAGMENT_TAG) != null)
            return;

        getSupportFragmentManager().beginTransaction()
                .add(R.id.root_container, mainFragment, BaseFragment.FRAGMENT_TAG)
                .commit();
    }

    private boolean hasRequiredExtras() {
        // The booth identifier is not required, so an exhibitor request can proceed with it empty.
        if (StringUtils.isNotEmpty(exhibitorItemId)) {
            if (StringUtils.isNotEmpty(exhibitorName) && boothStaffList != null && !boothStaffList.isEmpty())
                return true;
            else
                return false;
        } else
            return true;
    }

    private class ExhibitorLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * Runs on the worker thread and writes the activity's fields directly; setupScheduler
         * reads them afterwards on the main thread.
         */
        protected Void loadExhibitorInfo(String... exhibitorItemIds) {

            String exhibitorId = exhibitorItemIds[0];
            ContentResolver cr = getApplicationContext().getContentResolver();

            if (StringUtils.isEmpty(exhibitorName) || StringUtils.isEmpty(boothIdentifier)) {
                // Fields change only when the offer query has a first row, taking the name from
                // column 1 and the booth id from column 3 of the projection.
                Cursor boothCursor = cr.query(OfferUris.forExhibitor(exhibitorId), TargetedOfferQueries.OfferColumns.PROJECTION, null, null, null);
                if (boothCursor != null) {
                    try {
                        if (boothCursor.moveToFirst()) {
                            exhibitorName = boothCursor.getString(1);
                            boothIdentifier = boothCursor.getString(3);
                        }
                    } catch (Exception e) {
                        AppLog.error(AppLog.DEFAULT_TAG, e.getLocalizedMessage(), e);
                    } finally {
                        boothCursor.close();
                    }
                }
            }

            // Staff are ordered by last name case-insensitively, then by user id; a null cursor
            // returns early and leaves the list null, which later makes hasRequiredExtras finish
            // the activity.
            if (boothStaffList == null) {
                List<Attendee> staff = new ArrayList<>();

                Cursor staffCursor = cr.query(StaffUris.forExhibitor(exhibitorId), AttendeeColumns.Query.PROJECTION, null, null,
                        "last_name COLLATE NOCASE, user.user_id");

                if (staffCursor == null) {
                    return null;
                }

                try {
                    while (staffCursor.moveToNext()) {
                        staff.add(Attendee.fromCursor(staffCursor));
                    }
                    // Assigned only after every row is read, so a failure midway leaves the field
                    // null rather than partly filled.
                    boothStaffList = staff;
                } catch (Exception e) {
                    AppLog.error(AppLog.DEFAULT_TAG, e.getLocalizedMessage(), e);
                } finally {
                    staffCursor.close();
                }
            }

            return null;
        }

        @Override
        protected Void doInBackground(String... params) {
            return loadExhibitorInfo(params);
        }

        protected void onExhibitorInfoLoaded(Void nothing) {
            super.onPostExecute(nothing);
            // Setup runs with whatever the task managed to load, so incomplete data leads to
            // finish() there.
            setupScheduler();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onExhibitorInfoLoaded(aVoid);
        }
    }



    public enum CallingSource {
        USER_PROFILE, EXHIBITOR_PROFILE;

        /**
         * Any code other than 1, including negatives, maps to USER_PROFILE.
         */
        static CallingSource fromCode(int code) {
            switch (code) {
                case 1:
                    return EXHIBITOR_PROFILE;
                default:
                    return USER_PROFILE;
            }
        }
    }


}
