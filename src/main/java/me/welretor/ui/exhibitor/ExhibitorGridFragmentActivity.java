/*
 * Builds intents that open an exhibitor grid screen, then turns their extras into either a
 * location grid or a filtered grid through ExhibitorGridFactory when the tab host asks for its
 * fragment. The static builders write the extras and createFragment reads the same string keys, so
 * both sides must keep them in step.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class ExhibitorGridFragmentActivity extends TabFragmentActivity {

    /**
     * Writes only filter extras, so createFragment takes the filter branch, with the post-tag flag
     * absent and read as false.
     */
    public static Intent createFilterIntent(Context context, String filterName, String filterId) {
        Intent intent = new Intent(context, ExhibitorGridFragmentActivity.class);
        intent.putExtra("filterid", filterId);
        intent.putExtra("filtername", filterName);
        return intent;
    }

    public static Intent createFilterIntentWithArgs(Context context, String args, String filterName, String filterId) {
        Intent intent = new Intent(context, ExhibitorGridFragmentActivity.class);
        intent.putExtra("ARGS", args);
        intent.putExtra("filterid", filterId);
        intent.putExtra("filtername", filterName);
        return intent;
    }

    public static Intent createLocationIntent(Context context, String locationName, String args) {
        Intent intent = new Intent(context, ExhibitorGridFragmentActivity.class);
        // Even a null name adds this key, and its presence alone sends createFragment to the
        // location branch.
        intent.putExtra("location_name", locationName);
        intent.putExtra("ARGS", args);
        return intent;
    }

    // A location name selects the location grid; otherwise the grid is filtered by id and name.
    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        if (intent.hasExtra("location_name")) {
           return ExhibitorGridFactory.createLocationFragment(intent.getStringExtra("location_name"), intent.getStringExtra("ARGS"));
        } else {
           // Defaults to false when absent, and none of the three intent builders above set it.
           boolean isPostTagging = intent.getBooleanExtra("extra_post_tag", false);
           return ExhibitorGridFactory.createFilterFragment(intent.getStringExtra("filtername"), intent.getStringExtra("filterid"), isPostTagging);
        }

    }
}
