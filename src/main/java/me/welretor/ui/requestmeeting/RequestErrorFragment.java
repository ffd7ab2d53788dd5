/*
 * Shows a meeting-request failure screen whose title, message and error code (1 to 5) arrive as
 * fragment arguments from the newInstance factories. The code picks the screen title, icon and
 * button label, and decides what the button, the home item and the cancel item do. Views are bound
 * in onViewCreated, and a ConnectivityMonitor running between onResume and onPause shows or hides
 * a no-connection banner. The stored code is read later through getErrorType() by the host
 * activity's back handling and by handleBackAction. That decides how many back stack entries to
 * pop, while retries pop back or push a new RequestTimeFragment.
 */
package me.welretor.ui.requestmeeting;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.ahpannualinternational1.R;
import me.welretor.analytics.Analytics;
import me.welretor.model.MeetingRequest;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ConnectivityMonitor;

import org.greenrobot.eventbus.EventBus;

public class RequestErrorFragment extends BaseFragment implements ConnectivityMonitor.ConnectivityListener {

    @BindView(R.id.messageTitle)
    TextView messageTitle;

    @BindView(R.id.message)
    TextView message;

    @BindView(R.id.icon)
    ImageView mIcon;

    @BindView(R.id.try_again_option)
    TextView mTryAgain;

    /**
     * Read from the "retryMeetingRequest" argument and null when the three-argument factory was
     * used; retrySync rebuilds the time picker from it and the canceled-meeting events read its
     * id.
     */
    private MeetingRequest retryRequest;
    /**
     * Null until onCreateView runs, which onConnectivityChanged checks for; the retry methods show
     * it when offline and hide it when online.
     */
    private LinearLayout noConnectionLayout;
    private ConnectivityMonitor connectivityMonitor;

    /**
     * Set only in onViewCreated and only for argument values 1 to 5; any other value leaves it 0,
     * so no button, start-tracking or home case matches it.
     */
    private int errorType;

    /**
     * Stores no retry request, so retryRequest is null for fragments built this way.
     */
    public static RequestErrorFragment newInstance(final String titleText, final String messageString, final int errorType) {
        Bundle errorMessageArgs = new Bundle();
        errorMessageArgs.putString("Title", titleText);
        errorMessageArgs.putString("message", messageString);
        errorMessageArgs.putInt("ErrorType", errorType);
        final RequestErrorFragment errorFragment = new RequestErrorFragment();
        errorFragment.setArguments(errorMessageArgs);
        return errorFragment;
    }

    /**
     * Same three arguments plus the request to retry, stored as a Serializable under
     * "retryMeetingRequest".
     */
    public static RequestErrorFragment newInstance(final String titleText, final String messageString, MeetingRequest retryMeetingRequest, final int errorType) {
        Bundle errorMessageArgs = new Bundle();
        errorMessageArgs.putString("Title", titleText);
        errorMessageArgs.putString("message", messageString);
        errorMessageArgs.putInt("ErrorType", errorType);
        errorMessageArgs.putSerializable("retryMeetingRequest", retryMeetingRequest);
        final RequestErrorFragment errorFragment = new RequestErrorFragment();
        errorFragment.setArguments(errorMessageArgs);
        return errorFragment;
    }

    /**
     * Returns 0 until onViewCreated has copied the code from the arguments.
     */
    public int getErrorType() {
        return errorType;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        LinearLayout noConnectionLayout = this.noConnectionLayout;
        // Connectivity callbacks arriving before the view exists are ignored.
        if (noConnectionLayout == null) {
            return;
        }
        noConnectionLayout.setVisibility(!isConnected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
        setHasOptionsMenu(true);
        // Created here but started only in onResume and stopped in onPause, so the banner is
        // updated only while the fragment is resumed.
        connectivityMonitor = new ConnectivityMonitor(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.request_meeting_error, container, false);
        // Looked up directly rather than through a bound field, and set before onResume starts the
        // monitor.
        noConnectionLayout = view.findViewById(R.id.no_connection_parent_layout);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Binding comes first so the annotated fields are set before the switch below uses them.
        ButterKnife.bind(this, view);
        Bundle args = getArguments();

        // getSerializable gives null when the key is absent, as with the three-argument factory.
        retryRequest = (MeetingRequest) getArguments().getSerializable("retryMeetingRequest");

        String title = args.getString("Title");
        String messageString = args.getString("message");

        messageTitle.setText(title);
        message.setText(messageString);

        final int errType = args.getInt("ErrorType");
        // Codes 2 and 3 look the same on screen but their buttons run different retry paths; code
        // 5 hides the button; codes outside 1 to 5 keep the layout defaults and leave errorType at
        // 0.
        switch (errType) {
            case 1:
                errorType = 1;
                setScreenTitle(R.string.time_slot_gone_title);
                mIcon.setImageResource(R.drawable.time_taken);
                mTryAgain.setText(R.string.new_time_button);
                break;
            case 2:
                errorType = 2;
                setScreenTitle(R.string.trouble_syncing_title);
                mIcon.setImageResource(R.drawable.trouble_synching);
                mTryAgain.setText(R.string.try_again);
                break;
            case 3:
                errorType = 3;
                setScreenTitle(R.string.trouble_syncing_title);
                mIcon.setImageResource(R.drawable.trouble_synching);
                mTryAgain.setText(R.string.try_again);
                break;
            case 4:
                errorType = 4;
                setScreenTitle(R.string.meeting_canceled_title);
                mIcon.setImageResource(R.drawable.trouble_synching);
                mTryAgain.setText(R.string.ok);
                break;
            case 5:
                errorType = 5;
                setScreenTitle(R.string.trouble_syncing_title);
                mIcon.setImageResource(R.drawable.trouble_synching);
                mTryAgain.setVisibility(View.GONE);
                break;
        }

        ((GradientDrawable) mTryAgain.getBackground()).setStroke(2
                , UiUtils.getPrimaryColor(view.getContext()));
        mTryAgain.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        // The listener reads errorType at click time; code 5 has no case here, and its button is
        // hidden anyway.
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (errorType) {
                    case 1:
                        trackAction("meetingChooseNewTimeButton", "meetingTimeSlotGone");
                        // Two queued pops leave both this error screen and the entry before it in
                        // one press.
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        break;
                    case 2:
                        trackAction("meetingTrySyncAgainButton", "meetingSyncError");
                        retrySync();
                        break;
                    case 3:
                        trackAction("meetingTrySyncAgainButton", "meetingSyncError");
                        retryFromSyncError();
                        break;
                    case 4:
                        trackCanceledOk();
                        exitRequestFlow();
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracking is skipped when the fragment is not attached to an activity.
        if (!isAdded())
            return;

        // Only codes 1, 2 and 4 record a view; 1 and 2 do so only through a RequestMeetingActivity
        // host, while 4 sends its own event carrying the retry request's id.
        switch (errorType) {
            case 1:
                if (getActivity() instanceof RequestMeetingActivity) {
                    RequestMeetingActivity activity = (RequestMeetingActivity) getActivity();
                    activity.trackView("meetingTimeSlotGone");
                }
                break;
            case 4:
                trackCanceledView();
                break;
            case 2:
                if (getActivity() instanceof RequestMeetingActivity) {
                    RequestMeetingActivity activity = (RequestMeetingActivity) getActivity();
                    activity.trackView("meetingSyncError");
                }
                break;
        }

    }

    @Override
    public String getScreenName() {
        return "meetingViewAll";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting here and stopping in onPause pairs each start with a stop.
        connectivityMonitor.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        connectivityMonitor.stop();
    }

    @Override
    public void onDestroy() {
        // Unregistering is guarded so it runs only when this fragment is a subscriber of the
        // default bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Items left by other screens are cleared first; codes 3 and 4 then get no cancel item.
        menu.clear();
        if (errorType != 3 &&
                errorType != 4) {
            menuInflater.inflate(R.menu.cancel_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Each of codes 1 to 4 returns from its own case; code 3 does nothing unless the
                // host is a TabFragmentActivity.
                switch (errorType) {
                    case 1:
                        trackAction("meetingBackButton", "meetingTimeSlotGone");
                        exitRequestFlow();
                        return true;
                    case 2:
                        trackAction("meetingBackButton", "meetingSyncError");
                        if (getActivity() instanceof RequestMeetingActivity) {
                            ((RequestMeetingActivity) getActivity()).returnToMainFragment();
                        } else if(getActivity() instanceof MeetingDetailsFragmentActivity) {
                            getActivity().finish();
                        } else if(getActivity() instanceof TabFragmentActivity){
                            // Tab hosts go through handleBackAction, which decides by errorType
                            // and back stack size alone, not by the tab id passed.
                            handleBackAction(4);
                        }
                        return true;
                    case 3:
                        if(getActivity() instanceof TabFragmentActivity){
                            handleBackAction(4);
                        }
                        return true;
                    case 4:
                        exitRequestFlow();
                        return true;
                }
                // other error types are handled like the cancel action

            case R.id.cancel:
                // Only codes 1 and 2 send an analytics event; the host-dependent navigation below
                // runs for every code that reaches here.
                switch (errorType) {
                    case 1:
                        trackAction("meetingDoneButton", "meetingTimeSlotGone");
                        break;
                    case 2:
                        trackAction("meetingDoneButton", "meetingSyncError");
                        break;
                }

                // A request host returns to its main fragment, a details host closes and a tab
                // host delegates to handleBackAction; any other host is left as is, yet the item
                // still counts as handled.
                if (getActivity() instanceof RequestMeetingActivity) {
                    ((RequestMeetingActivity) getActivity()).returnToMainFragment();
                } else if(getActivity() instanceof MeetingDetailsFragmentActivity) {
                    getActivity().finish();
                } else if(getActivity() instanceof TabFragmentActivity){
                    handleBackAction(4);
                }

                return true;
        }
        // Reached only for items other than home and cancel.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean handleBackAction(int tabId) {
        if (getErrorType() == 3) {
            getActivity().finish();
            return true;
        } else if (getErrorType() == 4 && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 2) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        return true;
    }

    /**
     * Hosts other than these three activity types are left unchanged. A TabFragmentActivity host
     * is acted on only when its back stack holds more than 2 entries.
     */
    private void exitRequestFlow() {
        // Request and details hosts are finished outright, ending the flow in one step.
        if (getActivity() instanceof RequestMeetingActivity || getActivity() instanceof MeetingDetailsFragmentActivity) {
            getActivity().finish();
        } else if (getActivity() instanceof TabFragmentActivity && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 2) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void retrySync() {

        // When offline only the banner is shown and the back stack is untouched, so the user can
        // press again once connected.
        if (!WelreTorApplication.getInstance().isNetworkAvailable()) {
            noConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectionLayout.setVisibility(View.GONE);

            // Without a request holding a time slot there is nothing to rebuild, so the user is
            // only sent back one screen.
            if (retryRequest == null || retryRequest.getTimeSlot() == null) {
                getFragmentManager().popBackStack();
            } else {
                getFragmentManager().popBackStack();
                // Rechecked after popping the back stack, because the new fragment needs this
                // fragment to still be attached and a RequestMeetingActivity host.
                if (isAdded() && getActivity() instanceof RequestMeetingActivity) {
                    RequestTimeFragment timeFragment = RequestTimeFragment.newInstance(retryRequest, true);
                    showFragment(timeFragment, true);
                }
            }
        }
    }

    private void retryFromSyncError() {
        if (!WelreTorApplication.getInstance().isNetworkAvailable()) {
            noConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectionLayout.setVisibility(View.GONE);

            // Only a tab host with more than 2 entries is navigated; any other host stays on this
            // screen with the banner hidden.
            if (getActivity() instanceof TabFragmentActivity
                    && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 2) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Every action event carries the error screen's name as its "View" property.
     */
    private void trackAction(String action, String view) {
        Analytics
                .newEvent("action", action)
                .addProperty("View", view)
                .send();
    }

    /**
     * Called only from the code 4 button and reads the id of retryRequest.
     */
    private void trackCanceledOk() {
        Analytics
                .newEvent("action", "meetingPreviouslyCanceledOkButton")
                .addProperty("View", "meetingPreviouslyCanceled")
                .addProperty("MeetingId", retryRequest.getId())
                .send();
    }

    /**
     * Called from onStart for code 4 with the same meeting id as the OK button event.
     */
    private void trackCanceledView() {
        Analytics
                .newEvent("view", "meetingPreviouslyCanceled")
                .addProperty("MeetingId", retryRequest.getId())
                .send();
    }
}
