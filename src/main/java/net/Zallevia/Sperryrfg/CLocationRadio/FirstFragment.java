/*
 * Shows the station list for a location, loaded page by page into the application object, and lets
 * the user play stations or add them to favorites. onResume starts loading the first page when the
 * shared list is empty; AsyncGetFirstPage parses into the application, then saves the list to
 * preferences or restores it from them, and rebuilds the adapter. Stopping a scroll with the last
 * row visible loads the next page through AsyncGetNextPage and restores the scroll position
 * afterwards. Both page tasks share one busy flag on the fragment, while the station URL lookup
 * shares a separate flag on the application with the favorites screen. Tapping plays as on the
 * favorites screen, and the adapter's message opens an add-to-favorite confirmation.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.Constants;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.FirstListAdapter;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.vJS;

public class FirstFragment extends Fragment {

	protected int backgroundColor = 0xFFE5E5E5;
	private Resources mRes;
	private RadioApplication mRadioApplication;
	private ListView mListView;
	FirstListAdapter mFirstListAdapter;
	/**
	 * Spinner for page loads, kept apart from the lookup spinner so each can be closed on its own.
	 */
	private ProgressDialog mpDialog;
	/**
	 * Pixel top of the first visible row when scrolling last stopped, used to restore the position
	 * after a page arrives.
	 */
	private int mlvChildTop;
	/**
	 * Offset added to mlvChildTop when restoring; derived in the scroll listener.
	 */
	private int mOneItemHeight;
	private ProgressDialog mpGetFinalURLDialog;

	/**
	 * Shows both the activity's circular indicator and a spinner the back key cannot cancel;
	 * closeProgressDialog undoes both.
	 */
	public void showProgressDialog(String msg) {
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		ttmpAct.setGetDataViewCircularProDisplay();
		mpDialog = new ProgressDialog(getActivity());
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		mpDialog.show();
	}

	/**
	 * Null checks let a task's onPostExecute call this after the fragment is detached.
	 */
	public void closeProgressDialog() {
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		if (ttmpAct != null) {
			ttmpAct.setGetDataViewCircularProUnDisplay();
		}
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}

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
		/* Load the first page when nothing has been loaded yet */
		if (mRadioApplication.mFirstList == null
				|| mRadioApplication.mFirstList.isEmpty()) {
			getFirstPageContent();
		}
		onlyRefreshFirstListView();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only dialogs are closed; running tasks continue and still update the list in
		// onPostExecute.
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		if (mpGetFinalURLDialog != null && mpGetFinalURLDialog.isShowing()) {
			mpGetFinalURLDialog.dismiss();
		}
	}

	/**
	 * Saves the loaded list, or restores it from preferences when empty, and
	 * rebuilds the adapter
	 */
	private void execUpdateListViewOnThread() {
		// Saves only a non-empty list, so a load that produced nothing leaves the saved copy
		// untouched. If the list is still empty, the next check restores it from preferences.
		if (mRadioApplication.mFirstList == null
				|| mRadioApplication.mFirstList.isEmpty()) {
			;
		} else {
			mRadioApplication.save2FirstListPreferences();
		}
		if (mRadioApplication.mFirstList == null
				|| mRadioApplication.mFirstList.isEmpty()) {
			mRadioApplication.getFirstListFromPreferences();
		}
		// After the host is gone there is no list to rebuild; a new screen builds its own.
		if (getActivity() != null) {
			// Rebuilding the adapter also resets the scroll listener and moves the list back to
			// the top.
			updateListView();
		}
	}

	/**
	 * Execute get from detail URL
	 */
	private void getFirstPageContent() {
		// One flag guards first and next page loads, so only one page request runs at a time.
		if (!mFlagExectingGetNextPageContent) {
			mFlagExectingGetNextPageContent = true;
			new AsyncGetFirstPage().execute("");
			showProgressDialog("Loading , please wait ...");
		}

	}

	/**
	 * Execute get from next URL
	 */
	private void getNextPageContent() {
		// Returns without loading when the application holds no positive next page number, or no
		// next URL, or a page load is already running.
		if (mRadioApplication.mNextPage <= 0) {
			return;
		}
		if (mRadioApplication.mNextPageURL == null
				|| mRadioApplication.mNextPageURL.isEmpty()) {
			return;
		}
		if (mFlagExectingGetNextPageContent) {
			return;
		}
		mFlagExectingGetNextPageContent = true;
		new AsyncGetNextPage().execute("");
		showProgressDialog("Loading , please wait ...");
	}

	public void onlyRefreshFirstListView() {
		if (mFirstListAdapter != null) {
			mFirstListAdapter.notifyDataSetChanged();
		}
	}

	private void addStationsNeedRefreshListView() {
		/* after added stations , refresh the listview */
		onlyRefreshFirstListView();
		// Restores the scroll one row below the row that was first when scrolling stopped. For
		// example, stopped at row 37 with its top at -40 and an offset of -2, the list reopens at
		// row 38 with its top at -42.
		mListView.setSelectionFromTop(mLoadingPosition + 1, mlvChildTop
				+ mOneItemHeight);
		// Same rule as the first page: only a non-empty list is saved.
		if (mRadioApplication.mFirstList == null
				|| mRadioApplication.mFirstList.isEmpty()) {
			;
		} else {
			mRadioApplication.save2FirstListPreferences();
		}
		// A page can arrive after the host is gone; the list keeps it, with no screen to tell.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), "successfully completed it",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parser shared by both page tasks and the URL lookup.
	 */
	vJS mVjs = new vJS();

	void exec2016Play() {
		mRadioApplication.play();
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		// A lookup can end after the host is gone; the station still plays, with no screen to
		// update.
		if (ttmpAct != null) {
			ttmpAct.execPlay2016();
		}
	}

	void exec2016GetFinalURLAndPlay() {
		// The flag is shared with FavFragment through the application, so a lookup started on
		// either screen blocks new ones on both until it ends.
		if (!mRadioApplication.mFlagExectingGetFinalStationURL) {
			mRadioApplication.mFlagExectingGetFinalStationURL = true;
			new AsyncGetFinalURL().execute("");
			showProgressGetFinalURLDialog("Loading...");
		}
	}

	/**
	 * This is get final url class
	 */
	class AsyncGetFinalURL extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			mRadioApplication.mFlagExectingGetFinalStationURL = true;
			mRadioApplication.mPlayItemFinalURL = mVjs
					.getPlayURLNeedExecInThread(mRadioApplication.mPlayingItemVtunerUrl);
			return null;
		}

		protected void onPostExecute(String result) {
			closeProgressGetFinalURLDialog();
			mRadioApplication.mFlagExectingGetFinalStationURL = false;
			exec2016Play();
			super.onPostExecute(result);
		}
	}

	private void updateListView() {
		// Setting a new adapter moves the list back to the top, so next-page loads only notify the
		// existing adapter instead of calling this.
		mFirstListAdapter = new FirstListAdapter(getActivity(), null, handler,
				mRadioApplication);
		mListView.setAdapter(mFirstListAdapter);
		// Set again on each rebuild, replacing the earlier listener.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// scroll standing
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					/* preserve the current location */
					mLoadingPosition = mListView.getFirstVisiblePosition();
					View v = mListView.getChildAt(0);
					// Zero when no row is shown.
					mlvChildTop = (v == null) ? 0 : v.getTop();

					// scroll to the last
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						/* rough average item height, used to restore the position after loading */
						mOneItemHeight = mlvChildTop / view.getCount();
						getNextPageContent();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * preserve ListView current location
	 */
	private int mLoadingPosition;

	public static FirstFragment newInstance() {
		FirstFragment f = new FirstFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRadioApplication = (RadioApplication) getActivity()
				.getApplicationContext();
		mRes = getResources();
		// The ListView is created in code each time the view is built, so the adapter and
		// listeners are attached again too.
		mListView = new ListView(getActivity());
		updateListView();
		/* First Listen Item Click */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mRadioApplication.mFirstList == null
						|| mRadioApplication.mFirstList.isEmpty()) {
					return;
				}
				if (RadioApplication.networkIsAvailable) {
					// The list is checked for emptiness but not for size, so the position is
					// trusted to match the shared list.
					String item = mRadioApplication.mFirstList.get(position);
					if (mRadioApplication.isPlayingItemString(item)
							&& mRadioApplication.mPlayItemFinalURL != null
							&& !mRadioApplication.mPlayItemFinalURL.isEmpty()) {
						/* Try to play directly */
						exec2016Play();
					} else {
						mRadioApplication.setPlayingItemString(item);
						/* Get Play final URL and then play */
						exec2016GetFinalURLAndPlay();
						// Passes the position rather than the string, unlike the favorites screen,
						// so the application reads the row from its own list.
						addToNearest(position);
					}
					onlyRefreshFirstListView();
				} else {
					Toast.makeText(getActivity(),
							"Network is unavailable,\nplease check your network!",
							Toast.LENGTH_SHORT).show();
				}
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

	private void addToNearest(int position) {
		// Refreshes only the current fragment, not all of them.
		mRadioApplication.addToRecently(position);
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		ttmpAct.onRefreshCurrentFragment();
	}

	/** Data Preserve { */
	boolean mFlagExectingGetNextPageContent = false;
	/** } end Data Preserve */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MESSAGE_ADD_FAVORITE:
				/* AddFavorite */
				int position = msg.arg1;
				// The adapter sends MESSAGE_ADD_FAVORITE with the row position in arg1.
				showAddFavoriteDialog(position);
				break;
			}
		}
	};

	private void showAddFavoriteDialog(final int position) {
		// Not cancelable, so only Yes or No closes it.
		new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setTitle(mRes.getString(R.string.add_favorite_dialog_title))
				.setMessage(
						mRes.getString(R.string.add_favorite_dialog_message))
				.setPositiveButton(
						mRes.getString(R.string.add_favorite_dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								addToFavorite(position);
							}
						})
				.setNegativeButton(
						mRes.getString(R.string.add_favorite_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	private void addToFavorite(int position) {
		// Refreshes run only when the application reports that the item was added; otherwise
		// nothing changes.
		if (mRadioApplication.addToFavorite(position)) {
			onlyRefreshFirstListView();
			// Read after adding, to compare with the station now playing.
			String insertStr = mRadioApplication.mFirstList.get(position);
			Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
			// The favorite button image is refreshed only when the added station is the one
			// playing; all fragments refresh in either case.
			if (insertStr == null
					|| insertStr.isEmpty()
					|| !insertStr.equals(mRadioApplication.playingItemString)) {
				/*
				 * Uniformly Refresh all Fragments status for playing station
				 * and recently five listview
				 */
			} else {
				/* Refresh up right FavTabImageView */
				ttmpAct.favButtonImageStatus();
			}
			ttmpAct.onRefreshAllFragment();
		}
	}

	/**
	 * Operation Dialog for Getting Next Page
	 * 
	 */
	class AsyncGetNextPage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			mFlagExectingGetNextPageContent = true;
			// Blocking network call that parses the page at mNextPageURL into the application
			// object.
			mVjs.parserVTunerLocationDetails2ArrayList(
					mRadioApplication.mNextPageURL, mRadioApplication);
			return null;
		}

		protected void onPostExecute(String result) {
			closeProgressDialog();
			mFlagExectingGetNextPageContent = false;
			// Unlike the first page, this keeps the existing adapter and restores the saved scroll
			// position.
			addStationsNeedRefreshListView();
			super.onPostExecute(result);
		}
	}

	/**
	 * Operation Dialog for Getting First Page
	 * 
	 */
	class AsyncGetFirstPage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			mFlagExectingGetNextPageContent = true;
			// The first page comes from mDetailBaseURL, not from the next-page URL.
			mVjs.parserVTunerLocationDetails2ArrayList(
					mRadioApplication.mDetailBaseURL, mRadioApplication);
			return null;
		}

		protected void onPostExecute(String result) {
			closeProgressDialog();
			mFlagExectingGetNextPageContent = false;
			// Saves or restores the list and rebuilds the adapter, which returns the list to the
			// top.
			execUpdateListViewOnThread();
			super.onPostExecute(result);
		}
	}
}
