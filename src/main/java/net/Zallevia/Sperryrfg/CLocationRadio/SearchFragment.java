/*
 * Runs a station search screen. The user types a key, and the keyboard's search action builds a
 * search URL. A background task then fills the search list held by RadioApplication, and the list
 * adapter displays that list. When scrolling stops with the last row visible, the next page is
 * loaded if the application holds a next-page URL, and the scroll position is restored afterwards.
 * Tapping a row either replays the station, if it is already selected and its final URL is known,
 * or resolves that URL in the background and then plays it. The host is cast to
 * Main2016FragmentActivity so its indicators and other fragments can be updated.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.Constants;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.SearchListAdapter;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.vJS;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.vUtils;

/**
 * Suppresses the lint warning for inflating without a parent; onCreateView inflates the layout
 * with no root and wraps it in a FrameLayout instead.
 */
@SuppressLint("InflateParams")
public class SearchFragment extends Fragment {
	private RadioApplication mRadioApplication;

	private Resources mRes;

	/**
	 * Light grey, with 229 of 255 in each channel, applied to the wrapping FrameLayout.
	 */
	protected int backgroundColor = Color.rgb(229, 229, 229);
	SearchListAdapter mSearchListAdapter;

	private int mLoadingPosition; // list position restored after the next page loads
	/**
	 * Pixel top of the first visible child, or 0 when the list has no children, saved when
	 * scrolling stops.
	 */
	private int mlvChildTop; // list position restored after the next page loads
	/**
	 * Set to mlvChildTop divided by the row count when the last row is visible; for example, a top
	 * of -30 with 10 rows gives -3.
	 */
	private int mOneItemHeight; // list position restored after the next page loads

	/**
	 * Page loads and URL lookups each get their own dialog, so closing one never dismisses the
	 * other.
	 */
	private ProgressDialog mpDialog, mpGetFinalURLDialog;
	/**
	 * Set before a page task starts and cleared in its onPostExecute; while set,
	 * getNextPageContent starts nothing.
	 */
	boolean mFlagExectingGetNextPageContent = false;

	private ListView mListView;

	/**
	 * One parser instance is shared by all three background tasks.
	 */
	vJS mVjs = new vJS();

	public static SearchFragment newInstance() {
		SearchFragment f = new SearchFragment();

		return f;
	}

	/**
	 * Each call assigns a new dialog to mpDialog, and closeProgressDialog dismisses whichever
	 * dialog the field holds at that time.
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
	 * The null checks let this run from onPostExecute after the fragment has left its activity;
	 * the field keeps its reference after dismissal.
	 */
	public void closeProgressDialog() {
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		if (ttmpAct != null) {
			ttmpAct.setGetDataViewCircularProUnDisplay();
		}
		if (mpDialog != null)
			mpDialog.dismiss();
	}

	/**
	 * Same pattern as showProgressDialog, but for the final URL lookup; it is closed by
	 * closeProgressGetFinalURLDialog.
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

	public void closeProgressGetFinalURLDialog() {
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		if (ttmpAct != null) {
			ttmpAct.setGetDataViewCircularProUnDisplay();
		}
		if (mpGetFinalURLDialog != null)
			mpGetFinalURLDialog.dismiss();
	}

	/**
	 * The adapter is notified before the superclass call, so changes made to the application's
	 * search list while the fragment was hidden are drawn.
	 */
	@Override
	public void onResume() {
		onlyRefreshSearchListView();
		super.onResume();
	}

	/**
	 * Showing dialogs are dismissed on pause; a task finishing later still calls its close method,
	 * which dismisses again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (null != mpDialog && mpDialog.isShowing())
			mpDialog.dismiss();
		if (null != mpGetFinalURLDialog && mpGetFinalURLDialog.isShowing())
			mpGetFinalURLDialog.dismiss();

	}

	/**
	 * Work continues only when mSearchNextPage is positive and the next-page URL is non-empty;
	 * with mSearchNextPage 0 or a null URL it returns at once. The flag then blocks later idle
	 * scroll events until the task ends.
	 */
	private void getNextPageContent() {
		if (mRadioApplication.mSearchNextPage > 0) {
			if (mRadioApplication.mSearchNextPageURL != null
					&& !mRadioApplication.mSearchNextPageURL.isEmpty()) {
			} else {
				return;
			}
		} else {
			return;
		}

		if (!mFlagExectingGetNextPageContent) {
			mFlagExectingGetNextPageContent = true;
			// Both calls run on the UI thread, so onPostExecute cannot close the dialog before
			// show has run.
			new AsyncGetNextSearchPage().execute("");
			showProgressDialog("Loading , please wait ...");
		}
	}

	/**
	 * MESSAGE_ADD_FAVORITE carries a list position in arg1 and opens the add-favorite dialog; other
	 * message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Constants.MESSAGE_ADD_FAVORITE: {
				// arg1 is taken as a row index; addToFavorite checks its bounds before use.
				showAddFavoriteDialog(msg.arg1);
			}
				break;
			}
		}
	};

	/**
	 * This only reports that the data changed and does not rebind, so the view keeps showing the
	 * list object the adapter was built with.
	 */
	public void onlyRefreshSearchListView() {
		if (null != mSearchListAdapter) {
			mSearchListAdapter.notifyDataSetChanged();
		}
	}

	private void addStationsNeedRefreshListView() {
		onlyRefreshSearchListView();
		// Scrolls to the row after the saved first position, offset by the saved top plus the
		// per-row value; with mLoadingPosition 12, mlvChildTop -20 and mOneItemHeight -1, row 13
		// is placed at -21 pixels.
		mListView.setSelectionFromTop(mLoadingPosition + 1, mlvChildTop
				+ mOneItemHeight);
		// A page can arrive after the host is gone; the list keeps it, with no screen to tell.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), "successfully completed it",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts playback through the application, then lets the host update its player controls.
	 */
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
		// The application-level flag allows only one lookup at a time; while it is set, a tap on
		// another row still changes the playing item but starts no new lookup.
		if (!mRadioApplication.mFlagExectingGetFinalStationURL) {
			mRadioApplication.mFlagExectingGetFinalStationURL = true;
			new AsyncGetFinalURL().execute("");
			showProgressGetFinalURLDialog("Loading...");
		}
	}

	private EditText mEditText;
	private Button mClearButton;
	/**
	 * Kept equal to the field's text by afterTextChanged; it starts empty.
	 */
	private String mSearchKey = "";

	/**
	 * Returns on a null, empty or all-whitespace key; a key such as "  jazz " is trimmed to "jazz"
	 * and stored back before encoding.
	 */
	void execSearchLikeMinded() {
		if (null == mSearchKey || mSearchKey.isEmpty()) {
			return;
		} else {
			mSearchKey = mSearchKey.trim();
			if (null == mSearchKey || mSearchKey.isEmpty()) {
				return;
			}
		}
		// An empty result from toURLEncoded aborts the search.
		String urlKeyName = vUtils.toURLEncoded(mSearchKey);
		if (null == urlKeyName || urlKeyName.isEmpty()) {
			return;
		}

		final String SEA_URL_HEAD = "http://vtuner.com/setupapp/guide/asp/browsestations/SearchForm.asp?sSearchInput=";
		// The encoded key is appended to the search form URL, and the result becomes the URL the
		// first-page task loads.
		mRadioApplication.mSearchCurPageURL = SEA_URL_HEAD + urlKeyName;

		// The shown results are cleared and the list view is told at once; the new list is bound
		// again when updateListView runs after the first page arrives.
		if (null != mRadioApplication.mSearchList
				&& !mRadioApplication.mSearchList.isEmpty()) {
			mRadioApplication.mSearchList.clear();
		}
		mRadioApplication.mSearchList = new ArrayList<String>();
		onlyRefreshSearchListView();

		// The first-page task ignores the next-page flag and sets that flag itself while it works,
		// which also holds off next-page loads.
		new AsyncGetFirstSearchPage().execute("");
		showProgressDialog("Loading , please wait ...");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application object must be set before updateListView below, because the adapter is
		// built over its search list.
		mRadioApplication = (RadioApplication) (getActivity()
				.getApplicationContext());
		mRes = getResources();

		// With no parent, the layout root's own layout params are dropped; the FrameLayout built
		// below supplies the size.
		View view2016 = inflater.inflate(R.layout.search_layout, null);

		mEditText = (EditText) view2016.findViewById(R.id.search_key);
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard is shown when the field gains focus and hidden when focus leaves.
				InputMethodManager imm = (InputMethodManager) (getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				mSearchKey = s.toString();
			}
		});

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean bRet;
				// Done, or a key event with an unknown key code, is consumed without searching.
				// The search action runs the search but returns false so default handling still
				// happens. Any other action is not consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN)) {
					bRet = true;
				} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					execSearchLikeMinded();
					bRet = false;
				} else {
					bRet = false;
				}
				return bRet;
			}
		});

		mClearButton = (Button) view2016.findViewById(R.id.clear_button);
		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also empties mSearchKey through the watcher; the results
				// already shown stay.
				mEditText.setText("");
			}
		});

		mListView = (ListView) view2016.findViewById(R.id.listview);
		// Binds an adapter to whatever list the application already holds, so earlier results
		// reappear when the view is rebuilt.
		updateListView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Taps are ignored while the application's search list is null or empty.
				if (null == mRadioApplication.mSearchList
						|| mRadioApplication.mSearchList.isEmpty()) {
					return;
				}

				if (RadioApplication.networkIsAvailable) {
					String item = mRadioApplication.mSearchList.get(position);

					// The replay branch needs both a match with the playing item and a non-empty
					// final URL; otherwise the tapped item becomes the playing item, its URL is
					// looked up and it is added to the recent list.
					if (mRadioApplication.isPlayingItemString(item)
							&& null != mRadioApplication.mPlayItemFinalURL
							&& !mRadioApplication.mPlayItemFinalURL.isEmpty()) {
						exec2016Play();
					} else { // not the item is playing,
						mRadioApplication.setPlayingItemString(item);
						exec2016GetFinalURLAndPlay();
						addToNearest(position);
					}

					// Redraws the rows so they reflect the new playing item.
					onlyRefreshSearchListView();
				} else {
					Toast.makeText(
							getActivity(),
							"Network is unavailable,\n"
									+ "please check your network!",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		// The inflated layout is wrapped in a frame that fills its parent and carries the grey
		// background.
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		fl.setBackgroundColor(backgroundColor);
		fl.addView(view2016);

		return fl;
	}

	/**
	 * A new adapter is built over the current list object on each call, which is how the list
	 * replaced in execSearchLikeMinded reaches the view; the scroll listener is set again with it.
	 */
	private void updateListView() {
		mSearchListAdapter = new SearchListAdapter(getActivity(),
				mRadioApplication.mSearchList, mHandler, mRadioApplication);
		mListView.setAdapter(mSearchListAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops, the first visible position and its top are saved, and
					// they are used later to restore the position after a page load.
					mLoadingPosition = mListView.getFirstVisiblePosition();
					View v = mListView.getChildAt(0);
					mlvChildTop = (v == null) ? 0 : v.getTop();

					// The next page is requested only when the last row is on screen.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						mOneItemHeight = mlvChildTop / view.getCount();
						getNextPageContent();
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Checks position against the list's bounds, copies that item into the application's recent
	 * list, then asks the host to refresh the fragment it is showing.
	 */
	private void addToNearest(int position) {
		if (null == mRadioApplication.mSearchList
				|| mRadioApplication.mSearchList.isEmpty()) {
			return;
		}

		if (position < 0 || position >= mRadioApplication.mSearchList.size()) {
			return;
		}

		String insertStr = mRadioApplication.mSearchList.get(position);
		mRadioApplication.addToRecentlyWithString(insertStr);

		onlyRefreshSearchListView();

		// Recently list changed, refresh the current fragment
		Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();
		ttmpAct.onRefreshCurrentFragment();
	}

	/**
	 * Yes adds the row at position to favorites; No only closes the dialog.
	 */
	private void showAddFavoriteDialog(final int position) {
		new AlertDialog.Builder(getActivity())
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
						}).setNegativeButton(
						mRes.getString(R.string.add_favorite_dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void addToFavorite(int position) {
		if (null == mRadioApplication.mSearchList
				|| mRadioApplication.mSearchList.isEmpty()) {
			return;
		}

		if (position < 0 || position >= mRadioApplication.mSearchList.size()) {
			return;
		}

		String insertStr = mRadioApplication.mSearchList.get(position);
		// A false result from addToFavoriteWithString leaves every view untouched.
		if (mRadioApplication.addToFavoriteWithString(insertStr)) {
			onlyRefreshSearchListView();

			Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity) getActivity();

			/*
			 * update the favorite button image only when the added item is
			 * playing.
			 */
			if (insertStr.equals(mRadioApplication.playingItemString)) {
				ttmpAct.favButtonImageStatus();
			}

			// refresh all fragments to show the change
			ttmpAct.onRefreshAllFragment();
		}
	}

	/* using AsyncTask to get station next page content */
	class AsyncGetNextSearchPage extends AsyncTask<String, Integer, String> {
		/**
		 * Runs off the UI thread; the parser loads the next-page URL and writes the results into
		 * the application, and the adapter picks them up after onPostExecute.
		 */
		protected String doInBackground(String... str) {
			mFlagExectingGetNextPageContent = true;
			mVjs.parserVTunerLocationDetails2SearchArrayList(
					mRadioApplication.mSearchNextPageURL, mRadioApplication);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			closeProgressDialog();
			mFlagExectingGetNextPageContent = false;
			addStationsNeedRefreshListView();
			super.onPostExecute(result);
		}
	}

	/* using AsyncTask to get first page search result */
	class AsyncGetFirstSearchPage extends
			AsyncTask<String, Integer, String> {
		/**
		 * Loads the URL set by execSearchLikeMinded into the application's search list off the UI
		 * thread.
		 */
		protected String doInBackground(String... str) {
			mFlagExectingGetNextPageContent = true;
			mVjs.parserVTunerLocationDetails2SearchArrayList(
					mRadioApplication.mSearchCurPageURL, mRadioApplication);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			closeProgressDialog();
			mFlagExectingGetNextPageContent = false;
			// After the host is gone there is no list to rebuild; a new screen builds its own.
			if (getActivity() != null) {
				updateListView();
			}
			super.onPostExecute(result);
		}
	}

	/* using AsyncTask to get play final url */
	class AsyncGetFinalURL extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... str) {
			// Resolves the playing item's URL into a final play URL; the tap handler's replay
			// branch later reads mPlayItemFinalURL.
			mRadioApplication.mFlagExectingGetFinalStationURL = true;
			mRadioApplication.mPlayItemFinalURL = mVjs
					.getPlayURLNeedExecInThread(mRadioApplication.mPlayingItemVtunerUrl);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			closeProgressGetFinalURLDialog();
			// The flag is cleared before playback, so a later tap can start a new lookup.
			mRadioApplication.mFlagExectingGetFinalStationURL = false;
			exec2016Play();

			super.onPostExecute(result);
		}
	}
}
