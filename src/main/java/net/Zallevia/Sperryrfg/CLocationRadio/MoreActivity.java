/*
 * Secondary screen listing the saved location directory. A tap splits the entry into display name
 * and detail URL, stores both in the shared RadioApplication, and fetches that location's details
 * on a worker thread behind a spinner. When the fetch ends the screen finishes, returning to
 * whatever launched it, and a non-empty first list is saved to preferences.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import net.Zallevia.Sperryrfg.CLocationRadio.application.RadioApplication;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.Dir1ListAdapter;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.vJS;

public class MoreActivity extends Activity {

    public static final String TAG = "MoreAppsActivity";
    private Button backButton;
    private RadioApplication mRadioApplication;
    
    
    
	private ProgressDialog         mpDialog;
	
    Dir1ListAdapter mDirListAdapter;
    private ListView mListView;
	
    
    /**
     * Builds a new adapter over the shared application object each time it is called.
     */
    private void updateListView(){
		mDirListAdapter = new Dir1ListAdapter(this,null,null,mRadioApplication);
		mListView.setAdapter(mDirListAdapter);
	}
    
    
    /**
     * Each call replaces mpDialog with a new spinner dialog, so closeProgressDialog dismisses only
     * the latest.
     */
    public void showProgressDialog(String msg)
	{
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(false);
		// show it
		mpDialog.show();
	}
	
	
	public void closeProgressDialog(){
		if(mpDialog != null){
			mpDialog.dismiss();
		}
	}
	
	/**
	 * Dismisses a showing dialog when the screen pauses; the task's own closeProgressDialog call
	 * still follows.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if((mpDialog != null) && (mpDialog.isShowing() == true) ){
			mpDialog.dismiss();
		}
		
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.morelayout);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mRadioApplication   = (RadioApplication) getApplicationContext();

        backButton = (Button) findViewById(R.id.closebutton);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        mListView = (ListView) findViewById(R.id.listview);
        
    
    	// Reloads the directory from preferences only when memory holds no entries.
    	if(mRadioApplication.mDirList == null || mRadioApplication.mDirList.size() == 0)
		{
    		mRadioApplication.getDirListFromPreferences();
		}
		
    	updateListView();
		 
    	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				
				String tempDir = mRadioApplication.mDirList.get(index);
				if((tempDir == null) || (tempDir.equals("")) ){
					return;
				}
				
				mRadioApplication.mDetailBaseURL = "";
				mRadioApplication.mBaseDisplayName =  "";
				
				// entries are stored as "<display name>@@@,,,@@@<detail url>"
				String retValues[] = tempDir.split("@@@,,,@@@");
				// Entries lacking the separator leave both detail fields empty and start no fetch.
				if((null == retValues)||(retValues.length<2)){
					return;
				}
				mRadioApplication.mDetailBaseURL = retValues[1];
				mRadioApplication.mBaseDisplayName = retValues[0];
				
				
				if(mDirListAdapter != null){
					mDirListAdapter.notifyDataSetChanged();
				}
				// Started before the dialog is shown; onPostExecute runs afterwards on the UI
				// thread, so the dialog is there to close.
				new AsyncGetLocationDetails().execute("");
				showProgressDialog("Loading, please wait ...");
				
			}
			
        });
        
    	
    	addPoster();
    	
    	
    }
    
    
    private void addPoster(){

    	
    	
    }
    
    private void destoryPoster(){

    	
    }

    
    @Override
    protected void onDestroy(){
    
    	super.onDestroy();
    	destoryPoster();
    	
    }
    
    
    /**
     * Simply finishes this screen, returning to the activity that opened it.
     */
    private void toTabHostActivity(){
    	this.finish();
    }
    
    vJS tmpVjs = new vJS();
    
    class AsyncGetLocationDetails extends AsyncTask<String, Integer, String> {
        
        @Override    
        protected String doInBackground(String... params) {
        	
        	// Clears the previous location's entries before parsing so results from two locations
        	// are not mixed.
        	mRadioApplication.mFirstList.clear();
            tmpVjs.parserVTunerLocationDetails2ArrayList(mRadioApplication.mDetailBaseURL, 
            		mRadioApplication);
            return null;  
        }
         
        
        @Override        
        protected void onPostExecute(String result) {  
        	
        	closeProgressDialog();
        	
        	// finish does not stop this method, so the save below still runs.
        	toTabHostActivity();
        	
        	// Saves only a non-empty result, keeping the stored first list when the fetch returns
        	// nothing.
        	if((mRadioApplication.mFirstList != null)&&(mRadioApplication.mFirstList.isEmpty() == false))
        	{
        		// save mFirstList.
        		mRadioApplication.save2FirstListPreferences();
        	}
        	
        	
            super.onPostExecute(result); 
        }
    }

    
    

}
