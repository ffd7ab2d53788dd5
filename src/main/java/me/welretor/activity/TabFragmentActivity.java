package me.welretor.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import me.welretor.ahpannualinternational1.R;
import me.welretor.ui.BaseFragment;

/**
 * Hosts the screens of one tab in R.id.root_container. The first fragment comes from
 * createFragment; BaseFragment.showFragment puts later ones on top. Back is offered to the shown
 * fragment's handleBackAction first.
 */
public class TabFragmentActivity extends AppCompatActivity {
	public static final String EXTRA_TAB_ID = "tab_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		if (savedInstanceState == null) {
			Fragment fragment = createFragment();
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.root_container, fragment, BaseFragment.FRAGMENT_TAG)
						.commit();
			}
		}
	}

	/**
	 * The first screen of the tab; null when a subclass adds its fragments itself.
	 */
	protected Fragment createFragment() {
		return null;
	}

	public int getTabId() {
		return getIntent().getIntExtra(EXTRA_TAB_ID, 0);
	}

	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.root_container);
		if (current instanceof BaseFragment && ((BaseFragment) current).handleBackAction(getTabId())) {
			return;
		}
		super.onBackPressed();
	}
}
