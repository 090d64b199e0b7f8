/*
 * Start screen of the radio app. It waits for a usable network, fetches the top-level location
 * directory, lists it, and on a tap fetches that location's details and hands off to
 * Main2016FragmentActivity. A connectivity receiver registered in onCreate drives the flow. When a
 * network is available it starts AsyncGetRootDir once; otherwise it shows a dialog that leads to
 * Wi-Fi settings or closes the app. Both AsyncTasks give the shared RadioApplication to vJS
 * parsers on a worker thread. On the UI thread they then hide the spinner, persist results and
 * move on, and the list shows entries from RadioApplication.mDirList.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import java.util.ArrayList;

import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.CheckNet;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.Dir1ListAdapter;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.SharedHelp;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.vJS;

public class MainActivity extends Activity {
	
	private RadioApplication radioApplication;
	/**
	 * Set true the first time a connected broadcast arrives, and nothing here resets it, so the
	 * root directory fetch starts at most once per activity instance.
	 */
	private boolean	isInitializing =  false;
	private Resources				res;
	private RelativeLayout        mRelLayout;
	private ListView mListView;
	Dir1ListAdapter mDirListAdapter;
	
	private ProgressDialog         mpDialog;
	AlertDialog                    networkDialog;
	
	/**
	 * Parser shared by both AsyncTasks; each task passes it radioApplication so results land in
	 * the application-wide fields.
	 */
	vJS tmpVjs = new vJS();
	
	
	/**
	 * Builds a new adapter over the shared application object on every call rather than updating
	 * an existing one.
	 */
	private void updateListView(){
		mDirListAdapter = new Dir1ListAdapter(this,null,null,radioApplication);
		mListView.setAdapter(mDirListAdapter);
	}
	
	
	/**
	 * Falls back to the saved directory list only when the in-memory list is null or empty, so
	 * freshly parsed data takes precedence over preferences.
	 */
	private void addListView(){
		if(radioApplication.mDirList == null || radioApplication.mDirList.size() == 0)
		{
			radioApplication.getDirListFromPreferences();
		}
		
		updateListView();
	    
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				
				// index comes straight from the list position, so this relies on the adapter
				// showing mDirList in the same order.
				String tempDir = radioApplication.mDirList.get(index);
				if((tempDir == null) || (tempDir.equals("")) ){
					return;
				}
				
				radioApplication.mDetailBaseURL = "";
				radioApplication.mBaseDisplayName =  "";
				
				// entries are stored as "<display name>@@@,,,@@@<detail url>"
				String retValues[] = tempDir.split("@@@,,,@@@");
				// An entry without the separator splits into one element and is ignored, leaving
				// both detail fields empty; "Rock@@@,,,@@@url" gives name "Rock" and url "url".
				if((null == retValues)||(retValues.length<2)){
					return;
				}
				radioApplication.mDetailBaseURL = retValues[1];
				radioApplication.mBaseDisplayName = retValues[0];
				
				
				if(mDirListAdapter != null){
					mDirListAdapter.notifyDataSetChanged();
				}
				// The task is started before the dialog is shown; its onPostExecute runs later on
				// the UI thread, so the dialog exists by the time closeProgressDialog runs.
				new AsyncGetLocationDetails().execute("");
				showProgressDialog("Loading, please wait ...");
				
			}
			
        });
        
		
	}
	
	
	/**
	 * Skips the directory list and loads a fixed location with the display name "World Radio",
	 * following the same fetch path as a list tap.
	 */
	private void defaultGotoNextMainFragment(){
		
		
		radioApplication.mDetailBaseURL = "http://vtuner.com/setupapp/guide/asp/BrowseStations/BrowsePremiumStations.asp?sCategory=Algeria&sBrowseType=Location&sNiceLOFO=Algeria";
		radioApplication.mBaseDisplayName =  "World Radio";
		new AsyncGetLocationDetails().execute("");
		showProgressDialog("Loading, please wait ...");
		
	
	}
	
	
	/**
	 * Converts density-independent pixels using the screen's display metrics, truncating toward
	 * zero; for example 4 dp at density 2.0 gives 8 px.
	 */
	public int dpToPx(int dp)
	{
		Resources r = getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
		return px;
	}
	
	private CircularProgressBar mCircularProgressBar;
	private Interpolator mCurrentInterpolator;
	private int mSeparatorLength;
	private int mSectionsCount;
	/**
	 * Stroke width in dp, converted to pixels in updateValues; mSpeed drives both the sweep and
	 * the rotation speed.
	 */
	private int mStrokeWidth = 4;
	private float mFactor = 1.0f;
	private float mSpeed = 1.0f;
	
	
	/**
	 * Rebuilds the circular bar's indeterminate drawable from the colour array and the speed and
	 * stroke fields, and must run after mCircularProgressBar is found in onCreate.
	 */
	private void updateValues() {

		CircularProgressDrawable.Builder tmpBuilder = new CircularProgressDrawable.Builder(this).colors(getResources().getIntArray(R.array.gplus_colors)).sweepSpeed(mSpeed).rotationSpeed(mSpeed)
				.strokeWidth(dpToPx(mStrokeWidth))
				.style(CircularProgressDrawable.Style.ROUNDED);
		
		// With no interpolator set, the builder's own default sweep interpolator is used.
		if (mCurrentInterpolator != null) {
			tmpBuilder.sweepInterpolator(mCurrentInterpolator);
		}

		
		CircularProgressDrawable tmpDrawable = tmpBuilder.build();
		mCircularProgressBar.setIndeterminateDrawable(tmpDrawable);
		tmpDrawable.setBounds(0, 0, mCircularProgressBar.getWidth(),
				mCircularProgressBar.getHeight());
		// The toggle ends with the bar visible, so the animation is on screen from the start,
		// before any fetch.
		mCircularProgressBar.setVisibility(View.INVISIBLE);
		mCircularProgressBar.setVisibility(View.VISIBLE);
	}


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mRelLayout =  (RelativeLayout)findViewById(R.id.widgetMain);
		mListView =  (ListView)findViewById(R.id.listview) ;
		mCircularProgressBar = (CircularProgressBar) findViewById(R.id.progressbar_circular);
		updateValues();
		
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		res = getResources(); 
		// The cast works only if the manifest declares RadioApplication as the application class.
		radioApplication   = (RadioApplication) getApplicationContext();
		
		
		// Resets every shared list and field to empty so nothing from an earlier visit remains
		// before new data is fetched.
		radioApplication.mFirstList= new ArrayList<String>();
		radioApplication.mFavList= new ArrayList<String>();
		radioApplication.mRecentlyList= new ArrayList<String>();
		radioApplication.mSearchList= new ArrayList<String>();
		radioApplication.mDirList= new ArrayList<String>();
		
		radioApplication.mDirEachTotal = "";
		
		radioApplication.mDetailBaseURL =  "";
		radioApplication.mBaseDisplayName = "";
		
		AudioManager mAudioManager = null;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Integer division: with a maximum of 15, half is 7, so a current volume of 5 is raised to
		// 7 and a volume of 7 is left alone.
		int iMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int iCur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);        
        
        // raise the volume to at least half of the maximum
        if(iCur < (iMax/2)){
        	radioApplication.setVoiceVolume(iMax/2);
        }
        
        
    	sharedHelp  = new SharedHelp(MainActivity.this);
		
       //add the action to listen the network changes.
       registerNetworkReceiver();
    
	}
	
	private SharedHelp           sharedHelp;
 
	/**
	 * Returns -1 when the package lookup fails, so callers can tell a missing version from a real
	 * one.
	 */
	public int getVerCode(Context context) {
        int verCode = -1;
        try {  
            verCode = context.getPackageManager().  
            		getPackageInfo(context.getPackageName(), 0).versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
            Log.e("msg",e.getMessage());  
        }
        return verCode;  
	}
	
	
	/**
	 * Finishing after the start removes this screen from the back stack, so Back from the next
	 * screen does not return here.
	 */
	private void toTabHostActivity(){
		Intent intent = new Intent(
				MainActivity.this,
					Main2016FragmentActivity.class	
				);
		this.startActivity(intent);
		this.finish();
	}
	
	/**
	 * Not cancelable, so the user must either open Wi-Fi settings or exit; the dialog is kept in
	 * networkDialog so other code can check and dismiss it.
	 */
	private void showNetworkDialog() {
		networkDialog =  new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(res.getString(R.string.network_dialog_title))
		.setMessage(R.string.network_dialog_message)
		.setNeutralButton(
				R.string.network_dialog_setting,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						toNetworkSetting();
					}
				})
				
				.setNegativeButton(R.string.network_dialog_exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								MainActivity.this.finish();
							}
				}).show();
	}
	
	private void toNetworkSetting(){
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
	
	/**
	 * Reacts to each connectivity change while registered, between onCreate and onDestroy; it
	 * reconnects the flow when a network appears and prompts when it is lost.
	 */
	private BroadcastReceiver networkReceiver =  new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

				if (activeNetwork != null && activeNetwork.isAvailable()) {
					if (networkDialog != null && networkDialog.isShowing()) {
						networkDialog.dismiss();
					}
					// Guards against starting a second root fetch when several connected
					// broadcasts arrive in a row.
					if(isInitializing == false)
					{
						isInitializing = true;
						new AsyncGetRootDir().execute("");
						showProgressDialog("Initializing, please wait ...");
					}
					
				} else {
					// Shows the prompt only if none is already visible, avoiding stacked dialogs.
					if (networkDialog == null
							|| (networkDialog.isShowing() == false)) {
						showNetworkDialog();
					}
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the offline check on resume, for example on returning from Wi-Fi settings, with
		// the same guard against showing a second dialog.
		if (!CheckNet.checkNetIsAvailable(this)
				&& ((networkDialog == null) || (networkDialog.isShowing() == false))) {
			showNetworkDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Dismissing here keeps the dialog from being left attached while the activity is paused;
		// the running task still calls closeProgressDialog later.
		if((mpDialog != null) && (mpDialog.isShowing() == true) ){
			mpDialog.dismiss();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerNetworkReceiver in onCreate; the receiver is registered exactly once
		// per instance.
		unregisterReceiver(networkReceiver);
	}
	
	
		
	/**
	 * Each call creates a new dialog and overwrites mpDialog, so closeProgressDialog dismisses
	 * only the most recent one.
	 */
	public void showProgressDialog(String msg)
	{
		mCircularProgressBar.setVisibility(View.VISIBLE);
		mpDialog = new ProgressDialog(this,R.style.theme_dialog_alert);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		// show it
		mpDialog.show();
	}
	
	
	/**
	 * Hides the circular bar even when no dialog was ever created.
	 */
	public void closeProgressDialog(){
		mCircularProgressBar.setVisibility(View.INVISIBLE);
		if(mpDialog != null){
			mpDialog.dismiss();
		}
	}
	
	
	public void registerNetworkReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, myIntentFilter);
	}
	
	
	/**
	 * Loads the root location directory on a worker thread; the result string is unused and always
	 * null.
	 */
	class AsyncGetRootDir extends AsyncTask<String, Integer, String> {
        
        @Override    
        protected String doInBackground(String... params) {
        	
            tmpVjs.parserVTunerRootDir2ArrayList( "http://vtuner.com/setupapp/guide/asp/BrowseStations/StartPage.asp?sBrowseType=Location",radioApplication);
            
            
            return null;         
        }
         
        
        @Override        
        protected void onPostExecute(String result) {    
        	// Runs on the UI thread: hides progress, saves the directory list to preferences, then
        	// fills the list view.
        	closeProgressDialog();
        	// save the dir list.
        	radioApplication.save2DirListPreferences();
        	
        	addListView();
        	
            super.onPostExecute(result); 
        }
    }
	

	
	
	/**
	 * Loads details for the location chosen in mDetailBaseURL, then leaves this screen for the
	 * tabbed activity.
	 */
	class AsyncGetLocationDetails extends AsyncTask<String, Integer, String> {
        
        @Override    
        protected String doInBackground(String... params) {
        	
            tmpVjs.parserVTunerLocationDetails2ArrayList(radioApplication.mDetailBaseURL,radioApplication);
            return null;         
        }
         
        
        @Override        
        protected void onPostExecute(String result) {    
        	closeProgressDialog();
        	// Navigation happens before the save below, which still runs because finish does not
        	// stop this method.
        	toTabHostActivity();
        	
        	
        	
        	// Saves the first list only when it holds entries, so an empty or failed fetch does
        	// not write an empty list.
        	if((radioApplication.mFirstList != null)&&(radioApplication.mFirstList.isEmpty() == false))
        	{
        		radioApplication.save2FirstListPreferences();
        	}
        	
        	
        	
            super.onPostExecute(result); 
        }
    }
	
}
