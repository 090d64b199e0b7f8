/*
 * Lists the recently played stations held in the shared RadioApplication and turns taps into
 * playback. A tap on a station whose final URL is already known plays it at once. Any other tap
 * stores the item, moves it to the front of the list and starts AsyncGetFinalURL; that task
 * resolves the URL off the UI thread and then plays. mFlagExectingGetFinalStationURL lets only one
 * lookup start at a time; it is set before the task starts and cleared in onPostExecute. Deletions
 * and favorite additions change the application's list or favorites, save them, and ask the
 * hosting Main2016FragmentActivity to refresh its views.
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
import net.Zallevia.Sperryrfg.CLocationRadio.utils.RecentlyListAdapter;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.vJS;

/**
 * Shows the recently played list. Tapping an item plays it, a long press offers deletion, and
 * handler message MESSAGE_ADD_FAVORITE offers adding it to favorites.
 */
public class CurrentFragment extends Fragment
{

    /**
     * Opaque ARGB light gray, painted by the FrameLayout that wraps the list.
     */
    protected int                 backgroundColor    = 0xFFE5E5E5;
    private ListView              mListView;
    private RadioApplication    mRadioApplication;
    /**
     * Kept in a field so both button listeners built in showDeleteOptionDialog can dismiss it.
     * show() assigns it before any click can arrive.
     */
    AlertDialog                 mDeleteOptionDialog;
    RecentlyListAdapter         mRecentlyAdapter;
    
    /**
     * A new dialog is made for each lookup. It is dismissed in onPostExecute and also on pause.
     */
    private ProgressDialog      mpGetFinalURLDialog;

    private Resources           mRes;

    public static CurrentFragment newInstance()
    {
        CurrentFragment f = new CurrentFragment();
        return f;
    }
    
    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void onlyRefreshRecentlyListView()
    {
        if(mRecentlyAdapter != null)
        {
            mRecentlyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The station starts playing through the application first, so playback does not depend on the
     * fragment still being attached.
     */
    void exec2016Play()
    {
        mRadioApplication.play();
        Main2016FragmentActivity ttmpAct =(Main2016FragmentActivity)getActivity();                
        // A lookup can end after the host is gone; the station still plays, with no screen to update.
        if(ttmpAct != null)
        {
            ttmpAct.execPlay2016();
        }
    }
    
    void exec2016GetFinalURLAndPlay()
    {
        // A tap that arrives during a lookup is ignored. The flag is set before execute, so a
        // second tap on the UI thread already sees true.
        if(mRadioApplication.mFlagExectingGetFinalStationURL == false)
        {
            this.mRadioApplication.mFlagExectingGetFinalStationURL = true;
            new AsyncGetFinalURL().execute("");

            showProgressGetFinalURLDialog("Loading...");
        }
    }
    
    /*显示取得真实URL的进度对话框*/
    public void showProgressGetFinalURLDialog(String msg)
    {
     
        // Unlike the close method, there is no null check here. It must run while the fragment is
        // attached to a Main2016FragmentActivity, or the cast or the call fails.
        Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity)getActivity();
        ttmpAct.setGetDataViewCircularProDisplay();
        mpGetFinalURLDialog = new ProgressDialog(getActivity());
        mpGetFinalURLDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpGetFinalURLDialog.setMessage(msg);
        mpGetFinalURLDialog.setIndeterminate(false);
        // The dialog cannot be cancelled by the user. It goes away only through
        // closeProgressGetFinalURLDialog or onPause.
        mpGetFinalURLDialog.setCancelable(false);

        mpGetFinalURLDialog.show();
    }
    
    public void closeProgressGetFinalURLDialog()
    {
        Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity)getActivity();
        if(ttmpAct != null)
        {
            ttmpAct.setGetDataViewCircularProUnDisplay();
        }
        if(mpGetFinalURLDialog != null)
        {
            mpGetFinalURLDialog.dismiss();
        }
    }

    @Override
    public void onResume()
    {
        // Redraws the list before the fragment becomes active, so it shows changes made to the
        // shared list while this screen was paused.
        onlyRefreshRecentlyListView();
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        // Only the dialog is dismissed. The lookup keeps running, and its onPostExecute still
        // plays the station and clears the flag.
        super.onPause();
        if(mpGetFinalURLDialog != null)
        {
            if(mpGetFinalURLDialog.isShowing())
            {
                mpGetFinalURLDialog.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The recent list, play state and lookup flag live in the application object, so they
        // outlast this fragment and are shared with the other screens.
        mRadioApplication = (RadioApplication) getActivity().getApplicationContext();
        mRes = getResources();
        mListView = new ListView(getActivity());

        // Must run after mListView exists, because updateListView attaches the adapter to it.
        updateListView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// A tap on an empty list returns before get(position) could throw.
            	if((mRadioApplication.mRecentlyList == null) || (mRadioApplication.mRecentlyList.isEmpty()))
            	{
            		return;
            	}
            	
            	// Uses the static network flag as last recorded by RadioApplication. When it is
            	// false, nothing changes and only the toast is shown.
            	if(RadioApplication.networkIsAvailable)
                {
            		//取得列表对应项目字串
                    String item = mRadioApplication.mRecentlyList.get(position);
               
                    //判断用户选中项目字符串是否是当前正在播放item对应的字符串
                    if(mRadioApplication.isPlayingItemString(item))
                    {
                        // Same item with a resolved URL: it plays at once, with no lookup and no
                        // reordering. With a null or empty URL, it falls through to the lookup
                        // path.
                        if((mRadioApplication.mPlayItemFinalURL != null) && !(mRadioApplication.mPlayItemFinalURL.isEmpty()))
                        {
                            exec2016Play();
                        }
                        else
                        {
                            // The item is stored as playing before the lookup starts, so the task
                            // resolves the URL for this station.
                            mRadioApplication.setPlayingItemString(item);
                            exec2016GetFinalURLAndPlay();
                            addToNearest(position);
                        }
                    }
                    else //用户所点的项目 不是正在播放的项目
                    {
                        // A different item goes through the same steps as an unresolved current
                        // item: store it, start the lookup, and move it to the front.
                        mRadioApplication.setPlayingItemString(item);
                        exec2016GetFinalURLAndPlay();
                        //移到最前方
                        addToNearest(position);
                    }             
                    // The list is redrawn right away; the play state is updated again when the
                    // lookup finishes.
                    onlyRefreshRecentlyListView(); //刷新列表

                }
                else
                {
                	Toast.makeText(getActivity(),"Network is unavailable,\nplease check your network!",Toast.LENGTH_SHORT).show();
                }
            }
            
        });
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                showDeleteOptionDialog(position);
                return true;
            }
        });
        
        // -1 is MATCH_PARENT, so the frame fills its container in both dimensions.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(-1, -1);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params2);
        fl.setBackgroundColor(backgroundColor);
        fl.addView(mListView);
        return fl;
    }
    
    private void updateListView()
    {
        // A fresh adapter is built each time instead of calling notifyDataSetChanged, so the list
        // is re-read after addToRecentlyWithString reorders it.
        mRecentlyAdapter = new RecentlyListAdapter(getActivity(), mRadioApplication.mRecentlyList, mHandler,mRadioApplication);
        mListView.setAdapter(mRecentlyAdapter);
    }

    private void addToNearest(int position)
    {
        // A position outside 0..size-1, or a null or empty list, leaves everything unchanged.
        if((mRadioApplication.mRecentlyList == null) || (mRadioApplication.mRecentlyList.isEmpty()) ||
           (position < 0) || (position >= mRadioApplication.mRecentlyList.size()))
        {
            return;
        }
        
        // The string is read before the call, so it comes from the old order even though the list
        // changes next.
        String insertStr = mRadioApplication.mRecentlyList.get(position);
        mRadioApplication.addToRecentlyWithString(insertStr);
        updateListView();
        
        // No null check: this runs only from a tap, while the fragment is attached.
        Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity)getActivity();
        
        ttmpAct.onRefreshCurrentFragment();
        return;
        
    }

    private void showAddFavoriteDialog(final int position)
    {
        // position is the index captured when the handler message arrived. addToFavorite checks it
        // again against the current list size.
        new AlertDialog.Builder(getActivity()).setTitle(mRes.getString(R.string.add_favorite_dialog_title)).setMessage(mRes.getString(R.string.add_favorite_dialog_message))
        .setPositiveButton(mRes.getString(R.string.add_favorite_dialog_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                addToFavorite(position);
            }
        }).setNegativeButton(mRes.getString(R.string.add_favorite_dialog_no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).show();
    }
    
    /**
     * 将列表中指定项目添加至收藏夹，并刷新列表和运行状态
     * @param position
     */
    private void addToFavorite(int position)
    {
        if((mRadioApplication.mRecentlyList == null) || (mRadioApplication.mRecentlyList.isEmpty()) ||
          (position < 0) || (position >= mRadioApplication.mRecentlyList.size()))
        {
            return;
        }
        
        String insertStr = mRadioApplication.mRecentlyList.get(position);
        // The list and host views are refreshed only when the application reports that the add
        // succeeded.
        if(mRadioApplication.addToFavoriteWithString(insertStr))
        {
            onlyRefreshRecentlyListView();
            Main2016FragmentActivity ttmpAct = (Main2016FragmentActivity)getActivity();
            // The favorite button image is updated only when the added item is the station now
            // playing.
            if(insertStr.equals(mRadioApplication.playingItemString))
            {
                ttmpAct.favButtonImageStatus();
            }
            ttmpAct.onRefreshAllFragment();
        }
    }
    
    private void showDeleteOptionDialog(final int position)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.delete_option_view, null);
        Button deleteItemButton = (Button) view.findViewById(R.id.delete_this);
        Button deleteAllButton = (Button) view.findViewById(R.id.delete_all);
        
        deleteItemButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The options dialog is closed before the confirmation opens, so only one dialog
                // is on screen.
                mDeleteOptionDialog.dismiss();
                showDeleteFavoriteDialog(position);
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDeleteOptionDialog.dismiss();
                showDeleteAllDialog();
            }
        });
        
        // show() returns the dialog it displays; storing it lets the button listeners above
        // dismiss it.
        mDeleteOptionDialog = new AlertDialog.Builder(getActivity())
                .setView(view).setTitle("Delete Options").show();
    }
    
    /**
     * @Description: 弹出是否删除该项目的对话框
     * @param position
     */
    private void showDeleteFavoriteDialog(final int position)
    {
        new AlertDialog.Builder(getActivity()).setTitle(mRes.getString(R.string.delete_favorite_dialog_title))
                .setMessage(mRes.getString(R.string.delete_favorite_dialog_message))
                .setPositiveButton(mRes.getString(R.string.delete_favorite_dialog_yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteItem(position);
                    }
                })
                .setNegativeButton(mRes.getString(R.string.delete_favorite_dialog_no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).show();
    }
    
    /**
     * @Description: 删除列表中指定项目，并刷新列表和运行状态
     * @param position
     */
    private void deleteItem(int position)
    {
        if((mRadioApplication.mRecentlyList == null) || (mRadioApplication.mRecentlyList.isEmpty()) ||
           (position < 0) || (position >= mRadioApplication.mRecentlyList.size()))
        {
            return;
        }
        
        // The item is removed first and the list is then saved, so the stored preferences match
        // what the list shows.
        mRadioApplication.mRecentlyList.remove(position);
        mRadioApplication.save2RecentlyListPreferences();
        onlyRefreshRecentlyListView();
    }
    
    /**
     * @Description: 删除列表中所有项目，并刷新列表和运行状态
     */
    private void deleteAllItem()
    {
        if((mRadioApplication.mRecentlyList == null) || (mRadioApplication.mRecentlyList.isEmpty()))
        {
            return;
        }
        
        // Clears the shared list object itself, so any other code holding this list sees it empty
        // as well.
        mRadioApplication.mRecentlyList.clear();
        mRadioApplication.save2RecentlyListPreferences();
        onlyRefreshRecentlyListView();
    }
    
    /**
     * 
     * @Description: 是否全部删除的对话框
     */
    private void showDeleteAllDialog()
    {
        new AlertDialog.Builder(getActivity()).setTitle(mRes.getString(R.string.delete_all_dialog_title))
                .setMessage(mRes.getString(R.string.delete_all_dialog_message))
                .setPositiveButton(mRes.getString(R.string.delete_all_dialog_yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteAllItem();
                    }
                })
                .setNegativeButton(mRes.getString(R.string.delete_favorite_dialog_no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).show();
    }
    
    
    /**
     * One instance serves every AsyncGetFinalURL started from this fragment.
     */
    vJS mVjs = new vJS();
    
    /**
     * 
     * @Description: 异步方式取得电台，视频真实URL
     */
    class AsyncGetFinalURL extends AsyncTask<String, Integer,String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // The flag is set again on the worker thread; the caller set it before execute.
            mRadioApplication.mFlagExectingGetFinalStationURL = true;
            // A blocking call made off the UI thread. It reads the station URL stored in the
            // application and writes the resolved URL back, where the tap handler checks it on
            // later taps.
            mRadioApplication.mPlayItemFinalURL = mVjs.getPlayURLNeedExecInThread(mRadioApplication.mPlayingItemVtunerUrl);

            return null;
        }
    
        @Override  
        protected void onPostExecute(String result)   
        {
            // Runs on the UI thread. The flag is cleared before playing, so a later tap can start
            // a new lookup. exec2016Play is called even when the resolved URL is null or empty.
            closeProgressGetFinalURLDialog();
            mRadioApplication.mFlagExectingGetFinalStationURL = false;
            exec2016Play();

            super.onPostExecute(result);
        }
    };

    /**
     * A MESSAGE_ADD_FAVORITE message carries the list position in arg1.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case Constants.MESSAGE_ADD_FAVORITE:
                    // arg1 is read as the list index and passed on to the confirmation dialog
                    // without any check.
                    int position = msg.arg1;
                    showAddFavoriteDialog(position);
                    break;
                default:
                    break;
            }
        }
    };
}
