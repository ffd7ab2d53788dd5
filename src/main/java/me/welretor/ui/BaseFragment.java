package me.welretor.ui;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.welretor.ahpannualinternational1.R;

/**
 * A screen shown in a TabFragmentActivity's R.id.root_container.
 */
public abstract class BaseFragment extends Fragment {
	/** The tag every screen of the container is shown under. */
	public static final String FRAGMENT_TAG = "MAIN_FRAGMENT";

	/**
	 * Call from onCreate: the fragment takes part in the options menu and the host shows the Up
	 * arrow, which goes back like the back key.
	 */
	protected void initFragment() {
		setHasOptionsMenu(true);
		FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	protected void setScreenTitle(int titleRes) {
		getActivity().setTitle(titleRes);
	}

	/**
	 * Replaces the shown screen with fragment, keeping the old one on the back stack when asked.
	 */
	protected void showFragment(Fragment fragment, boolean addToBackStack) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction()
				.replace(R.id.root_container, fragment, FRAGMENT_TAG);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * Back from this screen: returns to the previous screen of the container. False when there is
	 * none, so the host handles back itself.
	 */
	public boolean handleBackAction(int tabId) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The screen's name in analytics events.
	 */
	public abstract String getScreenName();
}
