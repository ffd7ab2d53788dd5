/*
 * Builds exhibitor grid fragments that carry their whole query in the arguments Bundle: a content
 * uri, an SQL selection, its arguments, a title and a post-tagging flag. In onCreateLoader,
 * ExhibitorGridFragment reads these back to run a CursorLoader. It fills a two-line grid from name
 * and subtitle, sorted by display order and then by name ignoring case. Both factory selections
 * require items.start_time IS NULL. A tap either opens the item's details or, in post-tagging
 * mode, returns the item's id and name as the activity result and finishes.
 */
package me.welretor.ui.exhibitor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.ahpannualinternational1.R;
import me.welretor.db.dao.DDProvider;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Builds the exhibitor grid screens: the exhibitors of a filter, or the exhibitors at a location.
 * Exhibitors are the items without a start time.
 */
public class ExhibitorGridFactory {
	/**
	 * Result extras that are set only when a tap in post-tagging mode ends the activity.
	 */
	public static final String EXTRA_ITEM_ID = "item_id";
	public static final String EXTRA_ITEM_NAME = "item_name";

	/**
	 * Argument keys shared by the factory methods and ExhibitorGridFragment; renaming one on only
	 * one side loses that value.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_URI = "uri";
	private static final String ARG_SELECTION = "selection";
	private static final String ARG_SELECTION_ARGS = "selection_args";
	private static final String ARG_POST_TAGGING = "post_tagging";

	/**
	 * The filter's exhibitors. When isPostTagging is set, picking one returns it to the caller
	 * (EXTRA_ITEM_ID, EXTRA_ITEM_NAME) instead of opening it.
	 */
	public static Fragment createFilterFragment(String filterName, String filterId, boolean isPostTagging) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, filterName);
		args.putParcelable(ARG_URI, DDProvider.ProviderConstants.baseUri.buildUpon()
				.appendPath("exhibitor").appendPath("filter_group").appendPath("filtered").build());
		// The selection refers to both filter_reference and items columns, and it runs against the
		// filtered uri built above, with filterId bound to its one placeholder.
		args.putString(ARG_SELECTION, "filter_reference.filter_id = ? AND items.start_time IS NULL");
		args.putStringArray(ARG_SELECTION_ARGS, new String[]{ filterId });
		args.putBoolean(ARG_POST_TAGGING, isPostTagging);
		return create(args);
	}

	/**
	 * The exhibitors whose location is locationName; listId (may be null) narrows them to one
	 * list.
	 */
	public static Fragment createLocationFragment(String locationName, String listId) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, locationName);
		// exhibitor: the items the selection picks.
		args.putParcelable(ARG_URI, DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("exhibitor").build());
		// A null listId drops the list condition, so exhibitors at that location in every list are
		// shown. Otherwise the selection has two placeholders, bound in order. For example, ("Hall
		// A", "L1") binds location = 'Hall A' and list_id = 'L1'.
		if (listId == null) {
			args.putString(ARG_SELECTION, "items.location = ? AND items.start_time IS NULL");
			args.putStringArray(ARG_SELECTION_ARGS, new String[]{ locationName });
		} else {
			args.putString(ARG_SELECTION, "items.location = ? AND items.list_id = ? AND items.start_time IS NULL");
			args.putStringArray(ARG_SELECTION_ARGS, new String[]{ locationName, listId });
		}
		return create(args);
	}

	/**
	 * Setting the query as arguments, rather than passing it to a constructor, lets the fragment
	 * get it back after the system re-creates it.
	 */
	private static Fragment create(Bundle args) {
		ExhibitorGridFragment fragment = new ExhibitorGridFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static class ExhibitorGridFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
		/**
		 * The aliases give the cursor the plain names that the adapter binds (name, subtitle) and
		 * that the click handler reads (id, name). The _id column is required by the cursor
		 * adapter.
		 */
		private static final String[] PROJECTION = {
				"items._id AS _id", "items.id AS id", "items.name AS name", "items.subtitle AS subtitle"
		};

		private SimpleCursorAdapter adapter;
		private View emptyView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			initFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_exhibitor_grid, container, false);
			GridView grid = view.findViewById(R.id.exhibitor_grid);
			emptyView = view.findViewById(R.id.exhibitor_grid_empty);
			// The adapter starts without a cursor; onLoadFinished supplies one and onLoaderReset
			// removes it.
			adapter = new SimpleCursorAdapter(inflater.getContext(), android.R.layout.simple_list_item_2, null,
					new String[]{ "name", "subtitle" }, new int[]{ android.R.id.text1, android.R.id.text2 }, 0);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// getItem moves the adapter's cursor to the tapped row and returns it, so the
					// columns are read by the alias names from PROJECTION.
					Cursor cursor = (Cursor) adapter.getItem(position);
					openExhibitor(cursor.getString(cursor.getColumnIndexOrThrow("id")),
							cursor.getString(cursor.getColumnIndexOrThrow("name")));
				}
			});
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Loader id 0 is this fragment's only loader. initLoader reuses a loader that already
			// exists instead of querying again.
			LoaderManager.getInstance(this).initLoader(0, null, this);
		}

		@Override
		public void onStart() {
			super.onStart();
			// A null title falls back to the generic exhibitors title. The title is set on every
			// start, so it is shown again after returning to this screen.
			String title = getArguments().getString(ARG_TITLE);
			if (title != null) {
				getActivity().setTitle(title);
			} else {
				setScreenTitle(R.string.exhibitors_title);
			}
		}

		private void openExhibitor(String itemId, String name) {
			Activity activity = getActivity();
			// getBoolean defaults to false, so fragments from createLocationFragment, which never
			// set the flag, always open the details screen.
			if (getArguments().getBoolean(ARG_POST_TAGGING)) {
				activity.setResult(Activity.RESULT_OK, new Intent()
						.putExtra(EXTRA_ITEM_ID, itemId)
						.putExtra(EXTRA_ITEM_NAME, name));
				activity.finish();
			} else {
				startActivity(ItemDetailsFragmentActivity.createIntent(itemId, activity, name));
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle loaderArgs) {
			Bundle args = getArguments();
			// Selection and arguments come from the factory unchanged. The sort puts a lower
			// display_order first and breaks ties by name ignoring case, so "apex" comes before
			// "Beta".
			return new CursorLoader(requireContext(), (Uri) args.getParcelable(ARG_URI), PROJECTION,
					args.getString(ARG_SELECTION), args.getStringArray(ARG_SELECTION_ARGS),
					"items.display_order, items.name COLLATE NOCASE");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			adapter.swapCursor(data);
			// The empty view is shown for a null cursor or zero rows and hidden otherwise.
			emptyView.setVisibility(data == null || data.getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Dropping the cursor here stops the adapter from reading one that the loader is about
			// to close.
			adapter.swapCursor(null);
		}

		@Override
		public String getScreenName() {
			return "exhibitorGrid";
		}
	}
}
