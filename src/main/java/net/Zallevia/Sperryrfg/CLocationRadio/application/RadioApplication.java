/*
 * Holds the app-wide state of a radio player: station records and lists, paging and search data,
 * the player state, volume and a sleep countdown. Each station is kept as one string of fields
 * joined by "@@@,,,@@@", and the favorite, recent, first and dir lists are saved to
 * SharedPreferences as strings built by vUtils. play, pause and stop drive the PlayerStatic
 * singleton, whose callbacks come back through playerBuffering and playerStateChange. Every state
 * change goes through changePlayerState, which updates playerShowState and broadcasts a
 * "player_control_action" intent. The static notification must be assigned before any move to
 * playing or stopped, because changePlayerState calls it in those cases.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.Zallevia.Sperryrfg.CLocationRadio.R;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.Constants;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.NotificationExtend;
import net.Zallevia.Sperryrfg.CLocationRadio.utils.vUtils;

public class RadioApplication extends Application {

    /**
     * One of the Constants.PLAYER_STATE_* values, set to stopped in onCreate and afterwards only
     * by changePlayerState; play, stop and playerBuffering choose their branch from it.
     */
    public static int playerShowState;
    /**
     * The full joined record given to setPlayingItemString; isPlayingItemString compares items
     * against it without regard to case.
     */
    public String playingItemString = null ;// current Playing item ,
    public String mPlayItemFinalURL = "" ;//播放中的URL

    //播放的详细信息 for Title
    public boolean mFlagExectingGetFinalStationURL = false;//是否在解释final URL中, 默认否
    /**
     * The fields below are filled by setPlayingItemString from the seven fields of the playing
     * record, and the bandwidth is taken from the stream field.
     */
    public String  mPlayingItemStationID = "" ;            // station id
    public String  mPlayingItemStationName = "" ;          // station name
    public String  mPlayingItemVtunerUrl = "" ;            // station url
    public String  mPlayingItemLocation = "" ;             // location
    public String  mPlayingItemGenre = "" ;                // genre
    public String  mPlayingItemGenreURL = "" ;             // genre url
    public String  mPlayingItemStream = "" ;               // stream
    public String  mPlayingItemBandWidth = "" ;            // bandWidth

    //データリスト
    public String mDirEachTotal = "";   // Each Dir Total
    public String mDetailBaseURL = "" ; // mDetailBaseURL of String
    public String mBaseDisplayName = "" ; //Over All Base Display Path - current
    /**
     * Every list entry is one joined string; dir entries are name and URL, and station entries are
     * ID, name, URL, location, genre, genre URL and stream, in that order.
     */
    public ArrayList<String> mDirList = new ArrayList<String>();      // Dir List
    public ArrayList<String> mFirstList = new ArrayList<String>();    // first List
    public ArrayList<String> mFavList = new ArrayList<String>();      // Favorite List
    public ArrayList<String> mRecentlyList = new ArrayList<String>(); // Recently List

    //データリスト - page関連変数  初期page -1
    // List情報
    public int mCurPage = -1;             //現在ページ
    public int mNextPage = -1;  //次のページ
    public String mCurPageURL = "";
    public String mNextPageURL = "";    //NextPageのURLを次ページへの参照のために

    //データリスト - page関連変数  初期page -1
    // Search List情報
    public int mSearchCurPage = -1;             //現在ページ
    public int mSearchNextPage = -1;  //次のページ
    public String mSearchCurPageURL = "";
    public String mSearchNextPageURL = "";    //NextPageのURLを次ページへの参照のために
    public ArrayList<String> mSearchList = new ArrayList<String>(); // Search List

    private AudioManager audioManager;
    public int volume,maxVolume;
    public static boolean networkIsAvailable;
    public static NotificationExtend notification;
    /**
     * While true, play starts the player without checking playerShowState, and stop records a Stop
     * control without calling the player; play clears it.
     */
    private boolean playerStopping ;
    /**
     * Seconds left before auto-stop, decremented once per timer tick by updateSleepTime.
     */
    public int sleepTime;
    private Timer timer;
    public static boolean isSleepOn = false ;
    private PlayerStatic msPlayer;
    /**
     * Guards the reset of playerShowUrl in dispose.
     */
    private final Object mPlayDisposeLock = new Object();

    /**
     * Builds the same seven-field record as addFirstList and appends it to the search list,
     * creating the list if it is null; a null argument becomes the text "null" through string
     * concatenation.
     */
    public void addSearchList(String pStationID, String pStationName, String pUrl, String pLocation,String pGenre, String pGenreURL, String pStream){
        if (mSearchList == null) {
            mSearchList = new ArrayList<String>();
        }
        mSearchList.add(pStationID  +"@@@,,,@@@"
                        +pStationName +"@@@,,,@@@"
                        +pUrl +"@@@,,,@@@"
                        +pLocation +"@@@,,,@@@"
                        +pGenre +"@@@,,,@@@"
                        +pGenreURL +"@@@,,,@@@"
                        +pStream
                        );
    }

    /**
     * List情報の追加、各項目は "@@@,,,@@@" で連結する
     */
    public void addFirstList(String pStationID, String pStationName, String pUrl, String pLocation, String pGenre, String pGenreURL, String pStream){
        if (mFirstList == null) {
            mFirstList = new ArrayList<String>();
        }

        // For example, ID "12", name "Jazz" and so on give "12@@@,,,@@@Jazz@@@,,,@@@…", with the
        // stream as the last field and no trailing separator.
        mFirstList.add(pStationID  +"@@@,,,@@@"
                                    +pStationName +"@@@,,,@@@"
                                    +pUrl +"@@@,,,@@@"
                                    +pLocation +"@@@,,,@@@"
                                    +pGenre +"@@@,,,@@@"
                                    +pGenreURL +"@@@,,,@@@"
                                    +pStream
        );
    }

    /**
     * DEBUG output of mFirstList
     */
    public void debugOutPrintmFirstList() {
        if (mFirstList == null || mFirstList.isEmpty() == true) {
            return ;
        }
        //FirstList 匹配
        for (int i=0; i < mFirstList.size(); i++) {
            System.out.println(i+"--->"+mFirstList.get(i));
            // Prints every run of digits in the entry; groupCount is printed as 0 because this
            // pattern has no capturing group.
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(mFirstList.get(i));
            System.out.println("m.groupCount()="+m.groupCount());
            while (m.find()) {
                System.out.println(m.group());
            }

            //取最后的数字
            Pattern pLast = Pattern.compile("^.*((?<!\\d)\\d+).*$");
            Matcher mLast = pLast.matcher(mFirstList.get(i));
            if (mLast.matches()) {
                System.out.println("Last Number:"+mLast.group(1));
            }
        }
    }

    /**
     * 判断pStationStr是否在收藏夹内
     * @param pStationStr
     * @return
     */
    public boolean isInFavoriteList(String pStationStr) {
        // A linear scan comparing whole joined records without regard to case; a null argument
        // matches nothing, because equalsIgnoreCase(null) is false.
        boolean ret = false;
        if (mFavList == null || mFavList.isEmpty() == true) {
            return ret;
        }
        //FavList 匹配
        for (int i=0; i < mFavList.size(); i++) {
            String  tmp = mFavList.get(i);
            if (tmp.equalsIgnoreCase(pStationStr)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * add Select pos to Favorite List
     * and set Arraylist to String preferences
     * @param position
     */
    public boolean addToFavorite(int position) {
        boolean ret = false;
        // Rejects an empty list or a position outside 0..size-1 and returns false without changing
        // anything.
        if (mFirstList == null || mFirstList.isEmpty() == true || position < 0 || position >= mFirstList.size()) {
            return ret;
        }

        if (mFavList == null || mFavList.isEmpty() == true) {
            mFavList = new ArrayList<String>();
        }

        // A record that is already present, ignoring case, is not added again, and the method
        // returns false.
        if (isInFavoriteList(mFirstList.get(position)) == true) {
            return ret;
        }


        // The newest favorite goes to index 0, then the whole list is written to preferences.
        mFavList.add(0, mFirstList.get(position));
        save2FavoritePreferences();

        ret = true;
        return ret;
    }
    /**
     * add Insert String to Favorite List
     * and set Arraylist to String preferences
     * @param insertStr  is Already String
     */
    public boolean addToFavoriteWithString(String insertStr) {
        boolean ret = false;
            // Same rule as addToFavorite, but the caller supplies the joined record; null or empty
            // input returns false.
            if (insertStr == null || insertStr.isEmpty() == true ) {
                return ret;
            }

            if (mFavList == null || mFavList.isEmpty() == true) {
                mFavList = new ArrayList<String>();
            }

            if (isInFavoriteList(insertStr) == true) {
                return ret;
            }
            mFavList.add(0, insertStr);
            save2FavoritePreferences();

            ret = true;
            return ret;
    }

    /**
     * mFavList --> Preferences favoritelist
     */
    public void save2FavoritePreferences() {
        // Writes the list as one string under key "Favoritelistkey" in the "favoritelist"
        // preferences; any exception is swallowed, so the in-memory list may hold an item that was
        // not saved.
        SharedPreferences mySharedPreferences = getSharedPreferences("favoritelist", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = mySharedPreferences.edit();

        String liststr ;
        try {
            liststr = vUtils.ArrayList2String(mFavList);
            edit.putString("Favoritelistkey", liststr);//存入数据到list中
            edit.commit();
        }catch (Exception e){
        }
    }

    /**
     * get mFavList from Preferences favoritelist
     */
    public void getFavoriteListFromPreferences() {
        String liststr ;
        SharedPreferences mySharedPreferences = getSharedPreferences("favoritelist", Activity.MODE_PRIVATE);
        // With nothing saved, the default is the empty string. If the conversion throws, mFavList
        // keeps its previous value; if that value is null or empty, it becomes a new empty list,
        // so the field is never null after this call.
        liststr = mySharedPreferences.getString("Favoritelistkey", "");
        try {
            mFavList = vUtils.String2ArrayList(liststr);
        }catch(StreamCorruptedException e){
        }catch (IOException e) {
        }catch (ClassNotFoundException e){
        }catch (Exception e){
        }
        if (mFavList == null || mFavList.isEmpty() == true) {
            mFavList = new ArrayList<String>();
        }
    }

    /**
     * Check insertStr position in RecentlyList
     * @param pStationStr is String
     * @return
     */
    public int isInRecentlyList(String pStationStr) {
        // Returns the index of the last case-insensitive match, because the loop does not stop at
        // the first one, or -1 when there is no match or the list is empty.
        int ret = -1;
        if (mRecentlyList == null || mRecentlyList.isEmpty() == true) {
            return ret;
        }
        //mRecentlyList 匹配
        for (int i=0; i < mRecentlyList.size(); i++) {
            String  tmp = mRecentlyList.get(i);
            if (tmp.equalsIgnoreCase(pStationStr)) {
                ret = i;
            }
        }

        return ret;
    }

    /**
     * add Select pos to Recently List
     * and use Arraylist to String preferences
     * @param position
     */
    public boolean addToRecently(int position) {
        boolean ret = false;
        if (mFirstList == null || mFirstList.isEmpty() == true || position < 0 || position >= mFirstList.size()) {
            return ret;
        }

        if (mRecentlyList == null || mRecentlyList.isEmpty() == true) {
            mRecentlyList = new ArrayList<String>();
        }

        // Move-to-front: an existing copy is removed before inserting at 0, so adding C to [A, B,
        // C] gives [C, A, B] with no duplicate.
        int existsIndex = isInRecentlyList(mFirstList.get(position));
        if (existsIndex >= 0) {
            mRecentlyList.remove(existsIndex);
        }
        mRecentlyList.add(0, mFirstList.get(position));
        save2RecentlyListPreferences();

        ret = true;
        return ret;
    }

    /**
     * Add insertStr to Recently List
     * 若已在RecentlyList中,则从已有的位置移除,在首部重新添加
     */
    public boolean addToRecentlyWithString(String insertStr) {

        // Same move-to-front rule as addToRecently, for a record supplied as a string; null or
        // empty input returns false.
        boolean ret = false;
        if (insertStr == null || insertStr.isEmpty() == true ) {
            return ret;
        }

        if (mRecentlyList == null || mRecentlyList.isEmpty() == true) {
            mRecentlyList = new ArrayList<String>();
        }

        int existsIndex = isInRecentlyList(insertStr);
        if (existsIndex >= 0) {
            mRecentlyList.remove(existsIndex);
        }
        mRecentlyList.add(0, insertStr);
        save2RecentlyListPreferences();

        ret = true;
        return ret;
    }

    /**
     * Saves the recent list under "Recentlylistkey" in the "recentlylist" preferences; failures
     * are swallowed as in save2FavoritePreferences.
     */
    public void save2RecentlyListPreferences() {
        SharedPreferences mySharedPreferences = getSharedPreferences("recentlylist", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = mySharedPreferences.edit();

        String liststr ;
        try {
            liststr = vUtils.ArrayList2String(mRecentlyList);
            edit.putString("Recentlylistkey", liststr);//存入数据到list中
            edit.commit();
        }catch (Exception e){
        }
    }

    /**
     * Loads the recent list with the same fallbacks as getFavoriteListFromPreferences: an
     * exception keeps the old list, and null or empty becomes a new empty list.
     */
    public void getRecentlyListFromPreferences() {
        String liststr ;
        SharedPreferences mySharedPreferences = getSharedPreferences("recentlylist", Activity.MODE_PRIVATE);
        liststr = mySharedPreferences.getString("Recentlylistkey", "");
        try {
            mRecentlyList = vUtils.String2ArrayList(liststr);
        }catch(StreamCorruptedException e){
            //由于错误,流的结构变得无法读取。
        }catch (IOException e) {
            //I / O操作发生异常时抛出。
        }catch (ClassNotFoundException e){
            //当应用程序试图加载类定义发现异常时抛出。
        }catch (Exception e){
        }
        if (mRecentlyList == null || mRecentlyList.isEmpty() == true) {
            mRecentlyList = new ArrayList<String>();
        }
    }

    /**
     * Saves the first list under "Firstlistkey" in the "firstlist" preferences, ignoring any
     * exception.
     */
    public void save2FirstListPreferences() {
        SharedPreferences mySharedPreferences = getSharedPreferences("firstlist", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = mySharedPreferences.edit();

        String liststr ;
        try {
            liststr = vUtils.ArrayList2String(mFirstList);
            edit.putString("Firstlistkey", liststr);//存入数据到list中
            edit.commit();
        }catch (Exception e){
        }
    }
    /**
     * Restores the first list; it ends as a non-null list even when nothing was saved or reading
     * failed.
     */
    public void getFirstListFromPreferences() {
        String liststr ;
        SharedPreferences mySharedPreferences = getSharedPreferences("firstlist", Activity.MODE_PRIVATE);
        liststr = mySharedPreferences.getString("Firstlistkey", "");
        try {
            mFirstList = vUtils.String2ArrayList(liststr);
        }catch(StreamCorruptedException e){
            //由于错误,流的结构变得无法读取。
        }catch (IOException e) {
            //I / O操作发生异常时抛出。
        }catch (ClassNotFoundException e){
            //当应用程序试图加载类定义发现异常时抛出。
        }catch (Exception e){
        }
        if (mFirstList == null || mFirstList.isEmpty() == true) {
            mFirstList = new ArrayList<String>();
        }
    }

    //以String形式保存
    public void add2DirTotalString(int pIntSum) {
        // Appends a count to the joined totals string, so 12 followed by 30 gives "12@@@,,,@@@30".
        if (mDirEachTotal == null) {
            mDirEachTotal = "";
        }
        if (!mDirEachTotal.isEmpty()) {
            mDirEachTotal += "@@@,,,@@@"; //not first
        }
        mDirEachTotal += pIntSum;
    }


    /**
     *
     * @return int Array of each dir total, {0} when empty
     */
    public int[] getCurrentDirTotalArray() {
        // Splits the totals string and parses the last digit run of each piece; "12@@@,,,@@@30"
        // gives [12, 30], an empty string gives {0}, and a piece with no digit gives 0. A digit
        // run beyond the int range makes Integer.parseInt throw NumberFormatException, which is
        // not caught here.
        int[] ret = {0};
        if (mDirEachTotal == null || mDirEachTotal.isEmpty() == true) {
            return ret;
        }

        String[] temp = mDirEachTotal.split("@@@,,,@@@");
        if (temp == null) {
            return ret;
        }


        ret = new int[temp.length];
        for (int i=0; i<temp.length; i++) {
            if (temp[i] == null || temp[i].isEmpty() == true) {
                ret[i] = 0;
                continue;
            }

            //取最后的数字
            Pattern pLast = Pattern.compile("^.*((?<!\\d)\\d+).*$");
            Matcher mLast = pLast.matcher(temp[i]);
            if (mLast.matches()) {
                ret[i] = Integer.parseInt(mLast.group(1));
            } else {
                ret[i] = 0;
            }
        }
        return ret;
    }

    /**
     * Clearing first also empties the old list object for anyone still holding it; the field then
     * always gets a new empty list.
     */
    public void resetDirList() {
        if (mDirList == null || mDirList.isEmpty() == true) {
        } else {
            mDirList.clear();
        }
        mDirList = new ArrayList<String>();
    }

    public void addDirList(String pDirName, String pDirUrl){
        if (mDirList == null) {
            mDirList = new ArrayList<String>();
        }
        mDirList.add(pDirName+"@@@,,,@@@"+pDirUrl);
    }

    public void addDirListByString(String pItem){
        if (mDirList == null) {
            mDirList = new ArrayList<String>();
        }
        mDirList.add(pItem);
    }

    public void debugOutPrintmDirList() {
        System.out.println("mDirEachTotal:--->"+mDirEachTotal);
        if (mDirList == null || mDirList.isEmpty() == true) {
            return ;
        }
        //DirList 输出
        for (int i=0; i < mDirList.size(); i++) {
            System.out.println(i+"--->"+mDirList.get(i));
        }
    }

    /**
     * Saves the dir list and its totals string in one commit, so the totals stored with the list
     * belong to the same save.
     */
    public void save2DirListPreferences() {
        SharedPreferences mySharedPreferences = getSharedPreferences("dirlist", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = mySharedPreferences.edit();

        String liststr ;
        try {
            liststr = vUtils.ArrayList2String(mDirList);
            edit.putString("Dirlistkey", liststr);//存入数据到list中
            edit.putString("DirlistTotalkey", mDirEachTotal);//存入数据到String中
            edit.commit();
        }catch (Exception e){
        }
    }
    public void getDirListFromPreferences() {
        String liststr ;
        SharedPreferences mySharedPreferences = getSharedPreferences("dirlist", Activity.MODE_PRIVATE);
        liststr = mySharedPreferences.getString("Dirlistkey", "");
        // The totals string is restored directly with a default of "", so it can be read even when
        // the list cannot.
        mDirEachTotal = mySharedPreferences.getString("DirlistTotalkey", "");
        try {
            mDirList = vUtils.String2ArrayList(liststr);
        }catch(StreamCorruptedException e){
            //由于错误,流的结构变得无法读取。
        }catch (IOException e) {
            //I / O操作发生异常时抛出。
        }catch (ClassNotFoundException e){
            //当应用程序试图加载类定义发现异常时抛出。
        }catch (Exception e){
        }
        if (mDirList == null || mDirList.isEmpty() == true) {
            mDirList = new ArrayList<String>();
        }
    }


    /**
     * 判断 item 是否为当前播放项
     * @param item
     * @return
     */
    public boolean isPlayingItemString(String item) {
        // False when either the playing record or the item is null or empty; otherwise a
        // case-insensitive match of the whole record.
        boolean ret = false;

        if (playingItemString == null || playingItemString.isEmpty() == true) {
            return ret;
        }
        if (item == null || item.isEmpty() == true) {
            return ret;
        }

        if (item.equalsIgnoreCase(playingItemString) ) {
             ret = true;
        }
        return ret;
    }

    /**
     * item must not be null, because split dereferences it. With fewer than seven fields,
     * playingItemString is still replaced but the detail fields keep their previous values.
     */
    public void setPlayingItemString(String item) {
        //顺序为 StationID + sname + url + location + genre + genreURL + stream
        playingItemString = item;

        // The limit -1 keeps trailing empty fields, so an item with an empty stream still sets
        // every detail field.
        String[] temp = item.split("@@@,,,@@@", -1);
        if (temp.length < 7) {
            return ;
        }

        mPlayingItemStationID = temp[0];
        mPlayingItemStationName = temp[1];
        mPlayingItemVtunerUrl = temp[2];
        mPlayingItemLocation = temp[3];
        mPlayingItemGenre = temp[4];
        mPlayingItemGenreURL = temp[5];
        mPlayingItemStream = temp[6];

        // Bandwidth is reset first, then set to the last digit run of the stream field; "MP3 128
        // Kbps" gives "128", while "128 Kbps MP3" gives "3".
        mPlayingItemBandWidth = "";
        if (temp[6] != null && temp[6].isEmpty() == false) {
            //取最后的数字
            Pattern pLast = Pattern.compile("^.*((?<!\\d)\\d+).*$");
            Matcher mLast = pLast.matcher(temp[6]);
            if (mLast.matches()) {
                mPlayingItemBandWidth = mLast.group(1);
            }
        }
    }

    /**
     * Fetches the PlayerStatic singleton again before each play and stores it in msPlayer.
     */
    private void msPlayerStation(String url) {
        msPlayer = PlayerStatic.getInstance(getApplicationContext());
        msPlayer.play(url);
        return;
    }

    /**
     * Sets the state to stopped before anything else, so the first play() takes the stopped
     * branch. It registers the call-state listener, reads the music stream's maximum and current
     * volume into the fields and writes the current volume back unchanged. It then calls
     * abandonAudioFocus with a new listener and obtains the player through init.
     */
    @Override
    public void onCreate() {
        //开启服务电话监听
        playerShowState = Constants.PLAYER_STATE_STOPPED;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        MyPhoneCallListener myPhoneCallListener = new MyPhoneCallListener();//创建自定义电话监听类
        tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);//开启电话监听服务
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

        audioManager.abandonAudioFocus(afChangeListener);
        init();
    }

    /**
     * The URL last handed to the player; play compares the requested URL with it to choose between
     * restarting and leaving playback alone.
     */
    private String playerShowUrl = null;
    /**
     * Receives the last Play or Stop request made while playerStopping is set.
     */
    private PlayerControl lastPlayerControl = null;//最后一次播放控制

    /**
     * lazy init player
     */
    private void init() {
        // Creates the player only when msPlayer is still null.
        if (msPlayer == null) {
            msPlayer = PlayerStatic.getInstance(getApplicationContext());
        }
    }

    /**
     * 启动睡眠时间统计,每秒发送一次消息
     */
    public void startSleepTimer() {
        // Each call starts a new Timer thread whose first tick comes after one second and then
        // every second. Each tick posts what=1 to handler, so the countdown runs on the handler's
        // thread. Call cancelSleepTimer before starting again; otherwise two timers tick and the
        // countdown runs twice as fast.
        timer = new Timer("NowTime");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000, 1000);
    }



    /**
     * Zeroes the countdown and cancels the timer; a cancelled Timer cannot be scheduled again,
     * which is why startSleepTimer creates a new one.
     */
    public void cancelSleepTimer() {
        sleepTime = 0;
        if (timer != null) {
            timer.cancel();
        }
    }

    //接收时间变更的消息
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // what=1 is a timer tick, and what=0 shows the centered auto-stop toast after
        // updateSleepTime has stopped playback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                updateSleepTime();
            } else if (msg.what == 0) {
                // sleep off
                Toast toast = Toast.makeText(RadioApplication.this,
                        R.string.auto_stop_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    //时间变更事件接收时
    private void updateSleepTime() {
        // With sleepTime 3, ticks one to three bring it to 0 and the fourth tick stops playback,
        // so the stop comes sleepTime+1 seconds after start. The stop cancels the timer, clears
        // isSleepOn, broadcasts "sleep_off", stops the player and then queues the toast.
        if(sleepTime > 0) {
            sleepTime--;
        } else {
            cancelSleepTimer();
            isSleepOn = false;
            Intent mIntent= new Intent("player_control_action");
            mIntent.putExtra("player_extra_name","sleep_off");
            sendBroadcast(mIntent);
            stop();
            handler.sendEmptyMessage(0);
        }
    }

    public ArrayList<HashMap<String, String>> rootItemArray = null;
    public Stack<ArrayList<HashMap<String, String>>> listAccessurls = new Stack<ArrayList<HashMap<String, String>>>();
    public HashMap<String, String> playingItem = null; //Playing item
    public HashMap<String, Integer> urlMapChoseTemp = new HashMap<String, Integer>();//all to chose Temp list

    public HashMap<String, Integer> urlMapChoseFinal	= new HashMap<String, Integer>();//all sids with chosed favorite final list
    public ArrayList<String> playingSids = new ArrayList<String>();      // sids of current playing

    /**
     * True only when sid is in playingSids; a null list gives false.
     */
    public boolean isPlayingItem(String sid){
        return playingSids !=null && playingSids.contains(sid);
    }

    /**
     * Does nothing when mPlayItemFinalURL is null or empty; otherwise the branch taken depends on
     * playerStopping and then on playerShowState.
     */
    public void play() {
        String url = mPlayItemFinalURL;
        if(url == null || url.equals("")) {
            return;
        }

        // This path sets the state to buffering itself and starts the player, whatever the current
        // state.
        if(playerStopping) {
            PlayerControl lastPlayerControl = new PlayerControl(
                    PlayerControl.ContorlType.Play, url);
            //保存最后的媒体播放控制
            this.lastPlayerControl = lastPlayerControl;
            changePlayerState(Constants.PLAYER_STATE_BUFFERING);
            playerStopping = false;
            playerShowUrl = url;
            msPlayerStation(url);


        } else {
            switch(playerShowState) {
                // A different URL while buffering restarts playback. stop() moves the state to
                // stopped, so the recursive play() reaches that case and does not loop. The same
                // URL is left as it is.
                case Constants.PLAYER_STATE_BUFFERING:
                    if(!url.equals(playerShowUrl)) {
                        stop();
                        play();
                    }
                    break;
                // Same rule as buffering: a new URL restarts playback, and the same URL is left
                // playing.
                case Constants.PLAYER_STATE_PLAYING:
                    if(!url.equals(playerShowUrl)) {
                        stop();
                        play();
                    }
                    break;
                case Constants.PLAYER_STATE_PAUSED:
                    // While paused, the same URL resumes through the pause/resume toggle; another
                    // URL restarts, as while buffering or playing.
                    if(!url.equals(playerShowUrl)) {
                        stop();
                        play();
                    } else {
                        pause();
                    }
                    break;
                // Only records the URL and starts the player; the state stays stopped until the
                // player reports a change through playerStateChange.
                case Constants.PLAYER_STATE_STOPPED:
                    playerShowUrl = url;
                    msPlayerStation( url);

                    break;
            }
        }
    }

    /**
     * Toggles the player between pause and resume; the resulting state arrives later through
     * playerStateChange.
     */
    public void pause() {
        msPlayer.doPauseResume();
    }

    /**
     * When playerStopping is not set and the state is already stopped, returns at once with no
     * broadcast. Otherwise it ends in the stopped state, which broadcasts "stopped" and cancels
     * the notification.
     */
    public void stop() {
        if(playerStopping) {
            //保存最后的媒体播放控制
            lastPlayerControl = new PlayerControl(PlayerControl.ContorlType.Stop, "");
        } else{
            if(playerShowState == Constants.PLAYER_STATE_STOPPED)
                return;

            msPlayer.stop();
        }

        changePlayerState(Constants.PLAYER_STATE_STOPPED);
    }

    //播放状态变更
    private void changePlayerState(int playerState) {
        // Each known state sets playerShowState and broadcasts "player_control_action" with
        // player_extra_name buffering, playing, paused or stopped. Playing also shows the
        // notification and stopped cancels it; any other value is ignored.
        switch(playerState)
        {
            //缓冲中
            case Constants.PLAYER_STATE_BUFFERING:
                playerShowState = Constants.PLAYER_STATE_BUFFERING;
                Intent bufferingIntent = new Intent("player_control_action");
                bufferingIntent.putExtra("player_extra_name", "buffering");
                sendBroadcast(bufferingIntent);
                break;
            //播放中
            case Constants.PLAYER_STATE_PLAYING:
                playerShowState = Constants.PLAYER_STATE_PLAYING;
                Intent playingIntent = new Intent("player_control_action");
                playingIntent.putExtra("player_extra_name", "playing");
                sendBroadcast(playingIntent);

                //始终显示
                notification.showNotification("");
                break;
            //暂停中
            case Constants.PLAYER_STATE_PAUSED:
                playerShowState = Constants.PLAYER_STATE_PAUSED;
                Intent pausedIntent = new Intent("player_control_action");
                pausedIntent.putExtra("player_extra_name", "paused");
                sendBroadcast(pausedIntent);
                break;
            //停止中
            case Constants.PLAYER_STATE_STOPPED:
                playerShowState = Constants.PLAYER_STATE_STOPPED;
                Intent stoppedIntent = new Intent("player_control_action");
                stoppedIntent.putExtra("player_extra_name", "stopped");
                sendBroadcast(stoppedIntent);
                notification.cancelNotification();
                break;
            default:break;
        }
    }

    /**
     * With playerShowUrl null, url.equals returns false, so the next play() while buffering,
     * playing or paused stops and restarts even for the same URL.
     */
    public void dispose() {
        synchronized (mPlayDisposeLock) {
            playerShowUrl = null;
        }

    }

    /**
     * 缓冲事件回调处理
     * @param buffering true--->
     */
    public void playerBuffering(boolean buffering){
        // Moves only between playing and buffering; a buffering report while paused or stopped
        // changes nothing.
        if(buffering){
            if(playerShowState == Constants.PLAYER_STATE_PLAYING){
                changePlayerState(Constants.PLAYER_STATE_BUFFERING);
            }
        } else {
            if(playerShowState == Constants.PLAYER_STATE_BUFFERING) {
                changePlayerState(Constants.PLAYER_STATE_PLAYING);
            }
        }
    }

    /**
     * 播放器状态变更事件回调处理
     *
     * @param state  3:播放中  4:暂停中  5:已停止  13:缓冲区不足
     */
    public void playerStateChange(int state){
        // Maps PlayerStatic state codes to Constants states. A buffering report is passed on only
        // when the state is not already buffering, so repeated reports do not broadcast again.
        switch(state) {
            case PlayerStatic.PLAYER_STATES_PLAYING:
                changePlayerState(Constants.PLAYER_STATE_PLAYING);
                break;
            case PlayerStatic.PLAYER_STATES_PAUSE:
                changePlayerState(Constants.PLAYER_STATE_PAUSED);
                break;
            case PlayerStatic.PLAYER_STATES_STOPPED:
                changePlayerState(Constants.PLAYER_STATE_STOPPED);
                break;
            case PlayerStatic.PLAYER_STATES_BUFFERING:
                if(playerShowState != Constants.PLAYER_STATE_BUFFERING) {
                    changePlayerState(Constants.PLAYER_STATE_BUFFERING);
                }
                break;
            default:break;
        }
    }

    /**
     * Sets the music stream to 0 but leaves the volume field alone, so unmute restores the level
     * from before muting; flag 0 shows no volume UI.
     */
    public void mute(){
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    public void unmute(){
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Stores and applies the level as given, with no clamping to maxVolume in this method.
     */
    public void setVoiceVolume(int pVolume){
        volume = pVolume ;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0 );
    }


    /**
     * Only reads the current system music volume into the field; the stream itself is not changed.
     */
    public void setVolume(){
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Registered in onCreate for call-state changes; each case only breaks, so a call does not
     * affect playback here.
     */
    private class MyPhoneCallListener extends PhoneStateListener {
        //state 当前状态 incomingNumber,来电号码
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://无任何状态时
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK://接起电话时
                    break;

                case TelephonyManager.CALL_STATE_RINGING://来电铃声响起时
                    break;

            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
