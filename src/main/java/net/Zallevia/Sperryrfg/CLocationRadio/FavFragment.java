/*
 * Shows the application's shared favorites list in a plain ListView inside a grey FrameLayout, and
 * lets the user play or delete entries. A tap either replays the current station when its final
 * URL is already known, or records the tapped item as playing, starts a background lookup of the
 * final stream URL under a spinner, and adds the item to the recent list. When the lookup
 * finishes, the station plays and the host activity is told. A long press offers deleting one
 * entry or all of them, each behind a confirmation dialog, and the adapter can also ask for a
 * single delete through the handler. All list state lives in RadioApplication, so each change is
 * saved to preferences and the host activity is asked to refresh its fragments.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.Constants;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.FavoriteListAdapter;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.vJS;

public class FavFragment extends Fragment {

	/**
	 * Opaque light grey in ARGB form, applied to the root FrameLayout in onCreateView.
	 */
	protected int backgroundColor = 0xFFE5E5E5;
	private Resources mRes;
	private RadioApplication mRadioApplication;
	private ListView mListView;
	/**
	 * Built over the application's mFavList itself, so notifyDataSetChanged is enough after that
	 * list changes in place.
	 */
	FavoriteListAdapter mFavoriteAdapter;
	/**
	 * Kept so the option buttons inside its custom view can close it before opening the next
	 * dialog.
	 */
	AlertDialog mDeleteOptionDialog;
	/**
	 * The adapter sends MESSAGE_ADD_FAVORITE with the row position in arg1. This opens the
	 * confirmation for deleting that row.
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the fragment, so it may open dialogs directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MESSAGE_ADD_FAVORITE:
				/* Delete */
				int position = msg.arg1;
				showDeleteFavoriteDialog(position);
				break;
			}
		}
	};
	/**
	 * Used by the lookup task, whose call to resolve the stream address runs in doInBackground,
	 * off the main thread.
	 */
	vJS mVjs = new vJS();
	private ProgressDialog mpGetFinalURLDialog;

	public static FavFragment newInstance() {
		FavFragment f = new FavFragment();
		return f;
	}

	/**
	 * Redraws rows without rebuilding the adapter, and does nothing before onCreateView has made
	 * one.
	 */
	public void onlyRefreshFavoriteListView() {
		if (mFavoriteAdapter != null) {
			mFavoriteAdapter.notifyDataSetChanged();
		}
	}

	void exec2016Play() {
		// play() works from the state held on the application, including the final URL stored by
		// the lookup task.
		mRadioApplication.play();
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		// A lookup can end after the host is gone; the station still plays, with no screen to
		// update.
		if (ttmpAct != null) {
			ttmpAct.execPlay2016();
		}
	}

	void exec2016GetFinalURLAndPlay() {
		// The busy flag lives on the application and FirstFragment checks the same one, so only
		// one lookup runs at a time across both screens. A tap while one runs is ignored and shows
		// no spinner. The flag is set before execute, so a quick second tap already sees it.
		if (!mRadioApplication.mFlagExectingGetFinalStationURL) {
			mRadioApplication.mFlagExectingGetFinalStationURL = true;
			// The string argument is not read by doInBackground; the task takes the URL from the
			// application.
			new AsyncGetFinalURL().execute("");
			showProgressGetFinalURLDialog("Loading...");
		}
	}

	/**
	 * Shows both the activity's circular indicator and a modal spinner that the back key cannot
	 * cancel; closeProgressGetFinalURLDialog undoes both.
	 */
	public void showProgressGetFinalURLDialog(String msg) {
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		ttmpAct.setGetDataViewCircularProDisplay();
		mpGetFinalURLDialog = new ProgressDialog(getActivity());
		mpGetFinalURLDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpGetFinalURLDialog.setMessage(msg);
		mpGetFinalURLDialog.setIndeterminate(false);
		mpGetFinalURLDialog.setCancelable(false);
		mpGetFinalURLDialog.show();
	}

	/**
	 * Null checks let this run from onPostExecute after the fragment is detached, or before any
	 * dialog was made.
	 */
	public void closeProgressGetFinalURLDialog() {
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		if (ttmpAct != null) {
			ttmpAct.setGetDataViewCircularProUnDisplay();
		}
		if (mpGetFinalURLDialog != null) {
			mpGetFinalURLDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		// Picks up favorites changed by other fragments while this one was hidden.
		onlyRefreshFavoriteListView();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the dialog is closed; the lookup keeps running and still starts playback when it
		// ends.
		if (mpGetFinalURLDialog != null && mpGetFinalURLDialog.isShowing()) {
			mpGetFinalURLDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application object holds the shared lists and playback state read by every handler
		// below.
		mRadioApplication = (RadioApplication) getActivity()
				.getApplicationContext();
		mRes = getResources();
		mListView = new ListView(getActivity());
		// Needs mRadioApplication and mListView set first, so it must follow the two lines above.
		updateListView();
		/* First Listen Item Click */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a click after the shared list was cleared.
				if (mRadioApplication.mFavList == null
						|| mRadioApplication.mFavList.isEmpty()) {
					return;
				}
				if (RadioApplication.networkIsAvailable) {
					String item = mRadioApplication.mFavList.get(position);
					// The replay path needs both a match with the playing item and a non-empty
					// final URL already resolved; otherwise the lookup path runs.
					if (mRadioApplication.isPlayingItemString(item)
							&& mRadioApplication.mPlayItemFinalURL != null
							&& !mRadioApplication.mPlayItemFinalURL.isEmpty()) {
						/* Try to play directly */
						exec2016Play();
					} else {
						// Recorded before the lookup starts; the task reads the playing item's URL
						// from the application.
						mRadioApplication.setPlayingItemString(item);
						/* Get Play final URL and then play */
						exec2016GetFinalURLAndPlay();
						// Runs right after asking for the lookup, even when a lookup was already
						// in progress and this tap started none.
						addToNearest(position);
					}
					onlyRefreshFavoriteListView();
				} else {
					Toast.makeText(getActivity(),
							"Network is unavailable,\nplease check your network!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		/* LongClick Delete Item */
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dialog delete or delete all
				showDeleteOptionDialog(position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		fl.setBackgroundColor(backgroundColor);
		fl.addView(mListView);
		return fl;
	}

	private void updateListView() {
		// The adapter gets this fragment's handler so its rows can post delete requests back here.
		mFavoriteAdapter = new FavoriteListAdapter(getActivity(),
				mRadioApplication.mFavList, mHandler, mRadioApplication);
		mListView.setAdapter(mFavoriteAdapter);
	}

	/**
	 * Reached from the long-press options and from the adapter message; the position is captured
	 * for the Yes handler.
	 */
	private void showDeleteFavoriteDialog(final int position) {
		new AlertDialog.Builder(getActivity())
				.setTitle(
						mRes.getString(R.string.delete_favorite_dialog_title))
				.setMessage(
						mRes.getString(R.string.delete_favorite_dialog_message))
				.setPositiveButton(
						mRes.getString(R.string.delete_favorite_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								deleteItem(position);
							}
						})
				.setNegativeButton(
						mRes.getString(R.string.delete_favorite_dialog_no),
						new DialogInterface.OnClickListener() {
							// No only closes the dialog.
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	private void deleteItem(int position) {
		// The position was captured when the dialog opened and the shared list may have changed
		// since, so it is checked again before removal.
		if (mRadioApplication.mFavList == null
				|| mRadioApplication.mFavList.isEmpty()
				|| position < 0 || position >= mRadioApplication.mFavList.size()) {
			return;
		}
		String removeStr = mRadioApplication.mFavList.get(position);
		mRadioApplication.mFavList.remove(position);
		// Persists the shortened list at once, before any screen refresh.
		mRadioApplication.save2FavoritePreferences();
		onlyRefreshFavoriteListView();
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		// The favorite button image is refreshed only when the removed entry is the station now
		// playing; all fragments refresh in either case.
		if (removeStr == null || removeStr.isEmpty()
				|| !removeStr.equals(mRadioApplication.playingItemString)) {
			/*
			 * Uniformly Refresh all Fragments status for playing station and
			 * recently five listview
			 */
		} else {
			/* Refresh up right FavTabImageView */
			ttmpAct.favButtonImageStatus();
		}
		ttmpAct.onRefreshAllFragment();
	}

	private void deleteAllItem() {
		if (mRadioApplication.mFavList == null
				|| mRadioApplication.mFavList.isEmpty()) {
			return;
		}
		// Cleared in place so the adapter, which holds this same list, sees the change.
		mRadioApplication.mFavList.clear();
		mRadioApplication.save2FavoritePreferences();
		onlyRefreshFavoriteListView();
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		// Called without a check, since no favorite remains.
		ttmpAct.favButtonImageStatus();
		ttmpAct.onRefreshAllFragment();
	}

	/**
	 * Copies the favorite's string into the application's recent list, then refreshes only the
	 * current fragment.
	 */
	private void addToNearest(int position) {

		if (mRadioApplication.mFavList == null
				|| mRadioApplication.mFavList.isEmpty()
				|| position < 0 || position >= mRadioApplication.mFavList.size()) {
			return;
		}
		String insertStr = mRadioApplication.mFavList.get(position);
		mRadioApplication.addToRecentlyWithString(insertStr);
		onlyRefreshFavoriteListView();
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		ttmpAct.onRefreshCurrentFragment();
	}

	private void showDeleteOptionDialog(final int position) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.delete_option_view, null);
		Button deleteItemButton = (Button) view.findViewById(R.id.delete_this);
		Button deleteAllButton = (Button) view.findViewById(R.id.delete_all);
		deleteItemButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The options dialog is closed first, so only the confirmation stays on screen.
				mDeleteOptionDialog.dismiss();
				/* delete this */
				showDeleteFavoriteDialog(position);
			}
		});
		deleteAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDeleteOptionDialog.dismiss();
				/* delete all */
				showDeleteAllDialog();

			}
		});

		// Stored in the field so the button handlers above can close it.
		mDeleteOptionDialog = new AlertDialog.Builder(getActivity())
				.setView(view).setTitle("Delete Options").show();
	}

	private void showDeleteAllDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(mRes.getString(R.string.delete_all_dialog_title))
				.setMessage(mRes.getString(R.string.delete_all_dialog_message))
				.setPositiveButton(
						mRes.getString(R.string.delete_all_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								deleteAllItem();
							}
						})
				.setNegativeButton(
						mRes.getString(R.string.delete_favorite_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * This is get final url class
	 */
	class AsyncGetFinalURL extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			mRadioApplication.mFlagExectingGetFinalStationURL = true;
			// Blocking network call. The result is stored on the application for play() and for
			// the replay check in the click handler; a null or empty result makes the next tap on
			// this item run the lookup again.
			mRadioApplication.mPlayItemFinalURL = mVjs
					.getPlayURLNeedExecInThread(mRadioApplication.mPlayingItemVtunerUrl);
			return null;
		}

		/**
		 * Runs on the main thread: it closes the spinner, clears the shared flag so new lookups
		 * can start, then plays.
		 */
		protected void onPostExecute(String result) {
			closeProgressGetFinalURLDialog();
			mRadioApplication.mFlagExectingGetFinalStationURL = false;
			exec2016Play();
			super.onPostExecute(result);
		}
	}
}
