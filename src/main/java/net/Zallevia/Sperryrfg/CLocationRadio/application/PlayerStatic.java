/*
 * Plays one station at a time through a single shared Vitamio MediaPlayer and reports progress
 * both as broadcasts and as calls on the application object. play() splits the station string into
 * alternative URLs, decodes the current one and has a background thread parse it into a list of
 * stream URLs, and the result reaches a Handler that starts the first stream. Player callbacks are
 * forwarded to that Handler as messages, where errors and completions move on to the next stream,
 * the next URL or a retry, bounded by mRetriesLeft. mTargetState records what was requested and
 * mCurrentState what the player is doing, and no stream is started while the target is idle. A
 * phone-state listener silences music volume during calls and restores a stored volume afterwards.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

public class PlayerStatic {
	
	private final static String TAG = PlayerStatic.class.getName();
	
	 /**
	  * Public states passed to RadioApplication.playerStateChange and stored in the state fields;
	  * mCurrentState mixes them with the private STATE_ values, and two pairs share a value:
	  * PLAYER_STATES_STOPPED and STATE_PLAYBACK_COMPLETED are both 5, PLAYER_STATES_BUFFERING and
	  * STATE_BUFFERING both 13.
	  */
	 public final static int PLAYER_STATES_PLAYING = 3;
	 public final static int PLAYER_STATES_PAUSE = 4;
	 public final static int PLAYER_STATES_STOPPED = 5;
	 public final static int PLAYER_STATES_BUFFERING = 13;
	 
	 /**
	  * mCurrentState is what the player is doing now; mTargetState is what was asked for:
	  * STATE_IDLE after stop(), otherwise PLAYER_STATES_PLAYING or PLAYER_STATES_PAUSE.
	  */
	 private int mCurrentState = 0;
	 private int mTargetState = 0;
	 
	 private final int STATE_ERROR = -1;
	 private final int STATE_IDLE = 0;
	 private final int STATE_PREPARING = 1;
	 private final int STATE_PREPARED = 2;
	 private final int STATE_PLAYBACK_COMPLETED = 5;
	 
	 private final int STATE_PREPARING_PLAYLIST = 11;
	 private final int STATE_PREPARED_PLAYLIST = 12;
	 
	 private final int STATE_BUFFERING = 13;
	 private final int STATE_BUFFERING_END = 14;
	 
	 /**
	  * Set in getInstance only while no instance exists, so later calls keep the first context;
	  * the status senders cast it to RadioApplication.
	  */
	 private static Context mContext;
	 
	 /**
	  * Retry budget spent by playNextStreaming4List; stop() and every stream that reaches playing
	  * put it back to RETRY_COUNT, and the MMSH fallback lets it go below zero.
	  */
	 private static int mRetriesLeft = PlayerStatic.RETRY_COUNT;
	 /**
	  * The single player in use; reset() stops, releases and nulls it, and playerOneStream resets
	  * before building a new one.
	  */
	 private static MediaPlayer mTMediaPlayAudio = null;
	 
	 /**
	  * The station string split on "@@@", one entry per alternative URL; mUrlListIndex points at
	  * the one in use, starts at 0 in play() and wraps modulo the length in move2NextUrl.
	  */
	 private String[] mUrlListFromDb = null;
	 private int mUrlListIndex = -1;
	 
	 /**
	  * Both are set to 0 by play() and passed back into play(String, int, int) when switching to
	  * another URL.
	  */
	 private int mEncFlag = 0;
	 private int mUrlType = 0;
	 
	 /**
	  * Last station string given to play(); a null argument reuses it, and an equal one resumes or
	  * is ignored instead of restarting.
	  */
	 private String mPreURL = "";
	 
	 //当前播放的位置 第一组的数据
     private static int DEFAULT_POSITION = 0;
     
     /**
      * Index into mStreamingList of the stream being played; playStreaming4List puts it back to
      * DEFAULT_POSITION for each new list.
      */
     private int mCurrentPosition = DEFAULT_POSITION;
     private int mCurrentPlaylistType = 0;
     /**
      * Streams parsed from the current URL, written by the parser thread together with
      * mCurrentPlaylistType, then read on the handler thread.
      */
     private ArrayList<String> mStreamingList = null;
     
	 // Counts the parses that play() starts; only the newest one hands on its streams.
	 private int mParseSerial = 0;
	 
	 /**
	  * Static, so it is created once and stays bound to the Looper of the thread that first called
	  * play(); all list walking runs on that thread.
	  */
	 private static Handler playerHandler = null;
	 
	 /**
	  * Messages come from the sendHandleMsg_ helpers: a finished parse starts the first stream,
	  * error and completion both advance through playNextStreaming4List, and playing clears the
	  * buffering flag, announces the stream and restores the retry budget.
	  */
	 private void createPlayerHandler() {
    	 playerHandler =  new Handler() {
    	        @Override
    	        public void handleMessage(Message msg) {
    	            switch (msg.what) {
    	            case HANDLER_PARSER_PLAYLIST_START:

    	            	break;
    	            	
    	            case HANDLER_PARSER_PLAYLIST_FINISH:
    	            	// Only the newest parse plays; one that a later play() replaced is dropped.
    	            	if (msg.arg1 == mParseSerial) {
    	            		playStreaming4List();
    	            	}
    	            	break;
    	            	
    	            case HANDLER_PLAYER_BUFFING_START:
    	            	sendDisplayBufferFlag();
    	            	break;
    	            	
    	            case HANDLER_PLAYER_BUFFING_END:
    	            	sendDontDisplayBufferFlag();
    	            	break;
    	            	
    	            case HANDLER_PLAYER_PLAYING:
    	            	sendDontDisplayBufferFlag();
    	            	sendICYUPDATE();
    	            	sendPlayerPlaylingStatus();
    	            	// A stream that reached playing restores the full budget, so later
    	            	// failures count down from RETRY_COUNT again.
    	            	mRetriesLeft = RETRY_COUNT;
    	            	break;
    	            	
    	            case HANDLER_PLAYER_ERROR:
    	            	playNextStreaming4List();
    	            	break;
    	            	
    	            case HANDLER_PLAYER_COMPLETION:
    	            	playNextStreaming4List();
    	            	break;
    	            }
    	        }
    	    };
    }
	 
	 /**
	  * Broadcasts first, then reports buffering to the application object; any exception,
	  * including a failed cast, is swallowed after the broadcast has gone out.
	  */
	 private void sendDisplayBufferFlag() {
			Intent intent = new Intent(FinalVarConst.BROADCAST_PLAYER_BUFFERING_START);
			try {
				if (mContext != null) {
					mContext.sendBroadcast(intent);
					
					if (mContext != null) {
						((RadioApplication)mContext).playerStateChange(PLAYER_STATES_BUFFERING);
						((RadioApplication)mContext).playerBuffering(true);
					}
				}
			} catch (Exception e) {
				
			}
		}
		
		/**
		 * Only clears the buffering flag; the reported player state is left as it was.
		 */
		private void sendDontDisplayBufferFlag() {
			Intent intent = new Intent(FinalVarConst.BROADCAST_PLAYER_BUFFERING_END);
			try {
				if (mContext != null) {
					mContext.sendBroadcast(intent);
					
					if (mContext != null) {
						((RadioApplication)mContext).playerBuffering(false);
					}
					
				}
			} catch (Exception e) {
				
			}
		}
		
		 /**
		  * Returns the stream at mCurrentPosition, or the first one when the position is past the
		  * end (size 2, position 5 gives item 0); "" when there is no list.
		  */
		 private String getCurrentStreaming4List() {
			 String ret = "";
			 if (mStreamingList != null && !mStreamingList.isEmpty()) {
				 if (mCurrentPosition > mStreamingList.size() - 1) {
					 ret = mStreamingList.get(0);
				 } else {
					 ret = mStreamingList.get(mCurrentPosition);
				 }
			 }
			 return ret;
		}
		
		/**
		 * Sent when a stream reaches playing, with that stream's URL as the BROADCAST_ICY_URL
		 * extra.
		 */
		private void sendICYUPDATE() {
	 		Intent intent = new Intent(FinalVarConst.BROADCAST_PLAYER_ICY_UPDATED);
	 		intent.putExtra(FinalVarConst.BROADCAST_ICY_URL, getCurrentStreaming4List());
	 		try {
	 			if (mContext != null) {
	 				mContext.sendBroadcast(intent);
	 			}
	 		} catch (Exception e) { }
		}
		
		/**
		 * Each status sender broadcasts first, then passes the matching PLAYER_STATES_ value to
		 * RadioApplication.playerStateChange.
		 */
		private void sendPlayerPausedStatus() {
			Intent playerPaused = new Intent(FinalVarConst.BROADCAST_PLAYER_PAUSED);
			try {
				if (mContext != null) {
					mContext.sendBroadcast(playerPaused);
					
					if (mContext != null) {
						((RadioApplication)mContext).playerStateChange(PLAYER_STATES_PAUSE);
					}
				}
			} catch (Exception e) {
				
			}
		}
		
		private void sendPlayerPlaylingStatus() {
			Intent playerPlaying = new Intent(FinalVarConst.BROADCAST_PLAYER_PLAYING);
			try {
				if (mContext != null) {
					mContext.sendBroadcast(playerPlaying);
					
					if (mContext != null) {
						((RadioApplication)mContext).playerStateChange(PLAYER_STATES_PLAYING);
					}
				}
			} catch (Exception e) {
				
			}
		}
		
		private void sendPlayerStoppedStatus() {
			Intent playerStoped = new Intent(FinalVarConst.BROADCAST_PLAYER_STOPPED);
			try {
				if (mContext != null) {
					mContext.sendBroadcast(playerStoped);
					
					if (mContext != null) {
						((RadioApplication)mContext).playerStateChange(PLAYER_STATES_STOPPED);
					}
				}
			} catch (Exception e) {
				
			}
		}
	 
	    private static PlayerStatic instance = null;

	    /**
	     * Creation is double-checked under the class lock; the first caller's context must not be
	     * null, since getApplicationContext is called on it.
	     */
	    public static PlayerStatic getInstance(Context paramContext) {
	        if  (instance == null) {
	            synchronized (PlayerStatic.class) {
	                if (instance == null) {
	                	instance = new PlayerStatic();
	                }
	                mContext = paramContext;
	                Vitamio.isInitialized(mContext.getApplicationContext());
	            }
	        }
	        return instance;
	    }
	    
	    
	    /**
	     * Set by initPhoneListener; the call listener uses it to mute and restore the music
	     * stream.
	     */
	    AudioManager mAM;
		
		/**
		 * These report the requested state, not the player's; while a stream is still buffering,
		 * isPlaylingTarget is already true.
		 */
		public boolean isStoppedtarget() {
			if (mTargetState == STATE_IDLE) {
				return true;
			}
			return false;
		}
		
		public boolean isPlaylingTarget() {
			if (mTargetState == PlayerStatic.PLAYER_STATES_PLAYING) {
				return true;
			}
			return false;
		}
		
		public boolean isPausedTarget() {
			if (mTargetState == PlayerStatic.PLAYER_STATES_PAUSE) {
				return true;
			}
			return false;
		}
		
		/**
		 * True while playing is requested but the player has neither ended buffering nor started,
		 * e.g. target 3 with current 11 (parsing) gives true; current 14 or 3 gives false.
		 */
		public boolean isShow_Buffering() {
			if (mTargetState == PlayerStatic.PLAYER_STATES_PLAYING) { 
				
				if (mCurrentState != STATE_BUFFERING_END
						&& mCurrentState != PlayerStatic.PLAYER_STATES_PLAYING) {
					return true;
				}
				
			}
			return false;
		}
		
		/**
		 * Sets the target to playing even when no player exists yet, so the next stream built will
		 * be started.
		 */
		private void start() {
			if (mTMediaPlayAudio != null) {
				mTMediaPlayAudio.start();
				mCurrentState = PlayerStatic.PLAYER_STATES_PLAYING;
			}
			
			mTargetState = PlayerStatic.PLAYER_STATES_PLAYING;
		}
		
		/**
		 * Toggles on the player's own isPlaying(), not on the stored states, and does nothing
		 * while no player exists, e.g. while the playlist is still being parsed.
		 */
		public void doPauseResume() {
			if (mTMediaPlayAudio != null) {
				if (mTMediaPlayAudio.isPlaying()) {
					mTMediaPlayAudio.pause();
					mTargetState = PlayerStatic.PLAYER_STATES_PAUSE;
					mCurrentState = PlayerStatic.PLAYER_STATES_PAUSE;
					sendPlayerPausedStatus();
				} else {
					mTMediaPlayAudio.start();
					mTargetState = PlayerStatic.PLAYER_STATES_PLAYING;
					mCurrentState = PlayerStatic.PLAYER_STATES_PLAYING;
					sendPlayerPlaylingStatus();
				}
			}
		}
		
		/**
		 * Leaves mTargetState alone, so resetting between streams does not stop the station.
		 */
		private void reset() {
			if (mTMediaPlayAudio != null) {
				mTMediaPlayAudio.stop();
				mTMediaPlayAudio.release();
				mTMediaPlayAudio = null;
			}
			
			mCurrentState = STATE_IDLE;
		}
		
		/**
		 * The target goes idle before reset(), so a parse or callback still under way reaches
		 * playerOneStream, sees STATE_IDLE and stops there instead of starting.
		 */
		public void stop() {
			mTargetState = STATE_IDLE;
			reset();
			sendPlayerStoppedStatus();
			
			mRetriesLeft = RETRY_COUNT;
		}
		
		/**
		 * Entry at mUrlListIndex, or "" without a list.
		 */
		private String getCurrentUrl() {
			String ret = "";
			if (mUrlListFromDb != null && mUrlListFromDb.length > 0) {
				if (mUrlListIndex < mUrlListFromDb.length) {
					ret = mUrlListFromDb[mUrlListIndex];
				}
			}
			return ret;
		}
		
		/**
		 * True only when the index is not the last one, with no wrap: for length 3, index 1 gives
		 * true and index 2 false.
		 */
		private boolean haveNextUrl() {
			boolean isHave = false;
			if (mUrlListFromDb != null && mUrlListFromDb.length > 0) {
				if (mUrlListIndex + 1 < mUrlListFromDb.length) {
					isHave = true;
				}
			}
			return isHave;
		}
		
		/**
		 * Wraps to 0 after the last entry; needs a non-empty list because it divides by the
		 * length, which both callers check first through getUrlLength or haveNextUrl.
		 */
		private void move2NextUrl() {
			mUrlListIndex = (mUrlListIndex + 1) % mUrlListFromDb.length;
		}
		
		private int getUrlLength() {
			int retLen = 0;
			if (mUrlListFromDb != null && mUrlListFromDb.length > 0) {
				retLen = mUrlListFromDb.length;
			}
			return retLen;
		}
		
		/**
		 * Reads the entry at the current index without moving it, the same result as
		 * getCurrentUrl.
		 */
		private String getNextUrl() {
			String ret = "";
			if (mUrlListFromDb != null && mUrlListFromDb.length > 0) {
				if (mUrlListIndex < mUrlListFromDb.length) {
					ret = mUrlListFromDb[mUrlListIndex];
				}
			}
			return ret;
		}
		
		/**
		 * Advances first, then reads: with 3 entries and index 2 it returns entry 0.
		 */
		private String getNextUrlLoop() {
			String ret = "";
			if (mUrlListFromDb != null && mUrlListFromDb.length > 0) {
				mUrlListIndex = (mUrlListIndex + 1) % mUrlListFromDb.length;
				ret = mUrlListFromDb[mUrlListIndex];
			}
			return ret;
		}

		/**
		 * Public entry point that decides between resuming, ignoring and restarting; a restart
		 * always begins at the first alternative URL with a fresh player.
		 */
		public void play(String pStationsURL) {
			// A null argument reuses the previous station string.
			String paramURL = mPreURL;
			if (pStationsURL != null) {
				paramURL = pStationsURL;
			}
			
			// The handler has to exist before the parser thread posts to it, and it binds to this
			// caller's Looper.
			if (playerHandler == null) {
				createPlayerHandler();
			}
			
			// Same station: resume when paused, do nothing when already playing; any other target
			// falls through and restarts.
			if (paramURL != null && mPreURL != null) {
				if (paramURL.equals(mPreURL) && mTargetState == PlayerStatic.PLAYER_STATES_PAUSE) {
					doPauseResume();
					return;
				}
				
				if (paramURL.equals(mPreURL) && mTargetState == PlayerStatic.PLAYER_STATES_PLAYING) {
					return;
				}
			}
			
			mPreURL = paramURL;
			
			if (mPreURL != null) {
				// E.g. "u1@@@u2" gives two alternatives, tried in order when a URL's list is empty
				// or exhausted.
				mUrlListFromDb = mPreURL.split("@@@");
			} 
			
			mUrlListIndex = 0;
			mEncFlag = 0;
			mUrlType = 0;
			
			// The target is set before reset() and parsing so that playerOneStream will later
			// start the stream.
			mTargetState = PlayerStatic.PLAYER_STATES_PLAYING;
			
			reset();
			
			play(getCurrentUrl(), 0, 0);
		}
		
		/**
		 * The URL goes through DES.decryptDES, and if that throws it is used as given; buffering
		 * is shown before the asynchronous parse starts.
		 */
		private void play(String paramURL, int encFlag, int urlType) {
			String tmpURL = "";
			try {
				tmpURL = DES.decryptDES(paramURL, "YOUR_KEY");
			} catch (Exception e) {
				// 不是加密地址时直接使用原地址
				tmpURL = paramURL;
			}

			sendDisplayBufferFlag();
			
			mCurrentState = STATE_PREPARING_PLAYLIST;
			parserPlaylist(tmpURL);
		}
		
		//解析列表完成；
		private  void sendHandleMsg_Parser_Playlist_Finish() {
			mCurrentState = STATE_PREPARED_PLAYLIST;
			if (playerHandler != null) {
				Message msg = new Message();
				msg.what = HANDLER_PARSER_PLAYLIST_FINISH;
				// Called on the parser thread inside its synchronized block, so arg1 is that
				// parse's own serial.
				msg.arg1 = mParseSerial;
				playerHandler.sendMessage(msg);
			}
		}
		
		//解析开始
		private  void sendHandleMsg_Parser_Playlist_Start() {
			mCurrentState = STATE_PREPARING_PLAYLIST;
			if (playerHandler != null) {
				Message msg = new Message();
				msg.what = HANDLER_PARSER_PLAYLIST_START;
				playerHandler.sendMessage(msg);
			}
		}
		
		private  void sendHandleMsg_Player_Buffering_Start() {
			mCurrentState = STATE_BUFFERING;
			if (playerHandler != null) {
				Message msg = new Message();
				msg.what = HANDLER_PLAYER_BUFFING_START;
				playerHandler.sendMessage(msg);
			}
		}
		
		private  void sendHandleMsg_Player_Buffering_End() {
			mCurrentState = STATE_BUFFERING_END;
			if (playerHandler != null) {
				Message msg = new Message();
				msg.what = HANDLER_PLAYER_BUFFING_END;
				playerHandler.sendMessage(msg);
			}
		}
		
		/**
		 * mCurrentState only moves to playing while playing is still requested.
		 */
		private  void sendHandleMsg_Player_Playing() {
					if (mTargetState == PlayerStatic.PLAYER_STATES_PLAYING) {
						mCurrentState = PlayerStatic.PLAYER_STATES_PLAYING;
					}
				
					if (playerHandler != null) {
						Message msg = new Message();
						msg.what = HANDLER_PLAYER_PLAYING;
						playerHandler.sendMessage(msg);
					}
		}
		
		private  void sendHandleMsg_Player_Error() {
			mCurrentState = STATE_ERROR;
			if (playerHandler != null) {
				Message msg = new Message();
				msg.what = HANDLER_PLAYER_ERROR;
				playerHandler.sendMessage(msg);
			}
		}
		
		private  void sendHandleMsg_Player_Completion() {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			if (playerHandler != null) {
				Message msg = new Message();
				msg.what = HANDLER_PLAYER_COMPLETION;
				playerHandler.sendMessage(msg);
			}
		}
		
		/**
		 * 逆行列表分析；
		 * @param paramURL
		 */
		private void parserPlaylist(final String paramURL) {
			if (playerHandler == null) {
				createPlayerHandler();
			}
			
			// Each parse takes a new serial under the instance lock; a parse that is no longer the
			// newest drops its results before touching mStreamingList, and the handler checks the
			// serial once more.
			final int tmpSerial;
			synchronized (this) {
				tmpSerial = ++mParseSerial;
			}
			
	        // Parsing runs off the calling thread, on a parser of its own. Its results go into fields
	        // and are picked up on the handler thread after HANDLER_PARSER_PLAYLIST_FINISH, only while
	        // no later play() has started another parse.
	        new Thread(new Runnable() {
	            public void run() {
	            	//初始化;
	            	sendHandleMsg_Parser_Playlist_Start();
	            	
	            	PlaylistParser tmpParser = new PlaylistParser();
	            	
	            	// Parsing, MMS conversion and debug output run in this order on the background
	            	// thread; the fields are written only afterwards.
	            	tmpParser.parsePlaylist(paramURL);
	            	tmpParser.specMms2mmshListInfo();
	            	tmpParser.debugListInfo();
	            	
	            	synchronized (PlayerStatic.this) {
	            		if (tmpSerial != mParseSerial) {
	            			return;
	            		}
	            		mCurrentPlaylistType = tmpParser.getPlaylistType();
	            		mStreamingList = tmpParser.getStreamingArrayList();
	            	
	            		sendHandleMsg_Parser_Playlist_Finish();
	            	}
	            }
	        }).start();
		}
		
		/**
		 * What codes for playerHandler messages; only the parse-finish message carries data, its
		 * serial in arg1.
		 */
		private static  final int HANDLER_PARSER_PLAYLIST_FINISH = 100;
		private static  final int HANDLER_PARSER_PLAYLIST_START = 101;
		private static  final int HANDLER_PLAYER_BUFFING_START = 201;
		private static  final int HANDLER_PLAYER_BUFFING_END = 202;
		private static  final int HANDLER_PLAYER_PLAYING = 300;
		private static  final int HANDLER_PLAYER_ERROR = 400;
		private static  final int HANDLER_PLAYER_COMPLETION = 500;
		
		private static  final int RETRY_COUNT = 3;
		
		/**
		 * Called on error or completion. Moves to the next stream. At the end of a list it moves
		 * to the next URL, or with a single URL it replays the list, until mRetriesLeft runs out.
		 */
		private void playNextStreaming4List() {
			// No streams: only the stopped broadcast is sent, while the player and target are left
			// as they are.
			if (mStreamingList == null || mStreamingList.isEmpty()) {
				sendPlayerStoppedStatus();
				return;
				
			} else if ( mCurrentPosition == (mStreamingList.size() - 1)) {
				
				// Several URLs: each wrap from the last URL back to the first spends one retry;
				// e.g. 2 URLs and 3 retries: URL 1 fails (index 0 to 1, free), URL 2 fails (3 to
				// 2, back to 0), and so on until a list end is reached with 0 left, which stops.
				if (getUrlLength() > 1) {
					if (mRetriesLeft <= 0) {
						stop();
						return;
					} else {
						if (!haveNextUrl()) {
							mRetriesLeft--;
						}
						move2NextUrl();
						play(getCurrentUrl(), mEncFlag, mUrlType);
						return;
					}
				} else {
					// Single URL: each full pass over its streams spends one retry, and position
					// -1 makes the step below restart at 0; e.g. 2 streams with RETRY_COUNT 3:
					// passes end at 2 and 1, the third reaches 0 and stops.
					mRetriesLeft--;
					if (mRetriesLeft <= 0) {
						//处理只有一个列表，并且没有播放成功的情况；
						//需要将HTTP的另一种格式获取一下；看下能不能播放成功；
						//---  支援 MMSH格式播放 ---
						if (mStreamingList.size() == 1) {
							// A single stream is replaced by the result of forceUrlHttp2Mmsh and
							// retried while mRetriesLeft is -2 or above, so with RETRY_COUNT 3 at
							// most three such attempts (at 0, -1 and -2) come before stop(), each
							// converting the current entry again.
							String tmpSUrl = PlaylistParser.forceUrlHttp2Mmsh(mStreamingList.get(0));
							if (mRetriesLeft >= -2 && tmpSUrl != "") {
								mStreamingList.remove(0);
								mStreamingList.add(0, tmpSUrl);
								mCurrentPosition = 0;
								playerOneStream(mStreamingList.get(mCurrentPosition));
								return;
							}
						}
						//停止播放；
						stop();
						return;
					} 
					mCurrentPosition = -1;
				}
			} 
			// Middle of a list, or restart after -1: step one forward, modulo the size.
			mCurrentPosition = (mCurrentPosition + 1) % mStreamingList.size();
			playerOneStream(mStreamingList.get(mCurrentPosition));
		}
		
		/**
		 * Handler-side start of a freshly parsed list at DEFAULT_POSITION; an empty parse moves to
		 * the next URL without spending a retry, or stops when this was the last URL.
		 */
		private void playStreaming4List() {
			reset();
			mCurrentPosition = DEFAULT_POSITION;
			
			if (mStreamingList == null || mStreamingList.isEmpty()) {
		        
				//有可能是单个情况单个地址;
				if (haveNextUrl()) {
					move2NextUrl();
					play(getCurrentUrl(), mEncFlag, mUrlType);
				} else {
					stop();
				}
				
			} else {
				playerOneStream(mStreamingList.get(mCurrentPosition));
			}
		}
		
	    /**
	     * reset() first keeps at most one player alive; buffering is shown even when the target is
	     * idle, in which case stop() runs and no player is built.
	     */
	    private void playerOneStream(String paramURL) {
			reset();
			
			mCurrentState = STATE_PREPARING;
			
			sendDisplayBufferFlag();
	    	if (mTargetState == STATE_IDLE) {
	    		stop();
	    		//不播放;
	    	} else {
	    		
				try {
					 // The listeners below only update state and post to playerHandler; moving
					 // between streams happens on the handler thread.
					 mTMediaPlayAudio = new MediaPlayer(mContext);
					 mTMediaPlayAudio.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Posts HANDLER_PLAYER_ERROR, so the handler moves on through
							// playNextStreaming4List.
							mCurrentState = STATE_ERROR;
							sendHandleMsg_Player_Error();
							return true;
						}
					});
			
					 mTMediaPlayAudio.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					        @Override
					        public void onBufferingUpdate(MediaPlayer mp, int percent) {
					        }
					    });
					 
					 mTMediaPlayAudio.setOnCachingUpdateListener(new MediaPlayer.OnCachingUpdateListener() {

							@Override
							public void onCachingUpdate(MediaPlayer mp, long[] segments) {
								
							}

							@Override
							public void onCachingStart(MediaPlayer mp) {
								
							}

							@Override
							public void onCachingSpeed(MediaPlayer mp, int speed) {
								
							}

							@Override
							public void onCachingNotAvailable(MediaPlayer mp,
									int info) {
								
							}

							@Override
							public void onCachingComplete(MediaPlayer mp) {
								
							}
						});
					 
					 mTMediaPlayAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// An ended stream is handled the same way as an error: move on to the
							// next one.
							mCurrentState = STATE_PLAYBACK_COMPLETED;
							sendHandleMsg_Player_Completion();
						}
					});
					 
					 mTMediaPlayAudio.setOnHWRenderFailedListener(new MediaPlayer.OnHWRenderFailedListener() {
							
							@Override
							public void onFailed() {
								
							}
						});
					 
					 mTMediaPlayAudio.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						
							@Override
							public boolean onInfo(MediaPlayer mp, int what, int extra) {
								if (mp != null) {
									
									// Buffering start and end only update mCurrentState and the
									// buffering flag on the handler thread.
									if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
										mCurrentState = STATE_BUFFERING;
										sendHandleMsg_Player_Buffering_Start();
									} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
										mCurrentState = STATE_BUFFERING_END;
										sendHandleMsg_Player_Buffering_End();
									} else if (what == MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED) {
										
										// Restarts a player that is not playing, but only while
										// playing is requested, so a user pause is not undone.
										if (!mTMediaPlayAudio.isPlaying() && isPlaylingTarget()) {
											mTMediaPlayAudio.start();
											mTargetState = PlayerStatic.PLAYER_STATES_PLAYING;
											mCurrentState = PlayerStatic.PLAYER_STATES_PLAYING;
											sendPlayerPlaylingStatus();
										}
									} else if (what == 801 || what == 700) {
										
									} else if (what == 704) {
										// 音频输出就绪，初始化AudioTrack
										mCurrentState = STATE_BUFFERING_END;
										sendHandleMsg_Player_Buffering_End();
										// Buffering is ended before the audio track is set up, and
										// the size from audioTrackInit goes straight into
										// audioInitedOk.
										long buffersize = mTMediaPlayAudio.audioTrackInit();
										mTMediaPlayAudio.audioInitedOk(buffersize);
									}
								}
								return false;
							}
						});
					 
					 mTMediaPlayAudio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					        @Override
					        public void onPrepared(MediaPlayer mp) {
					        	// Starts at once even if a pause was requested meanwhile, since
					        	// only mCurrentState depends on the target; the PLAYING message
					        	// restores the retry budget and announces the stream URL.
					        	mCurrentState = STATE_PREPARED;
					            mp.start();
					            sendHandleMsg_Player_Playing();
					            if (mTargetState == PlayerStatic.PLAYER_STATES_PLAYING) {
					            	mCurrentState = PlayerStatic.PLAYER_STATES_PLAYING;
					            }
					        }
					    });
					 
					 mTMediaPlayAudio.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							
						}
					});
					 
					 mTMediaPlayAudio.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
						
						@Override
						public void onTimedTextUpdate(byte[] pixels, int width,
								int height) {
							
						}
						
						@Override
						public void onTimedText(String text) {
							
						}
					});
					 
					 mTMediaPlayAudio.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
						
						@Override
						public void onVideoSizeChanged(MediaPlayer mp, int width,
								int height) {
							
						}
					});
				
					 // Preparation is asynchronous; onPrepared or onError continues the flow. A stream
					 // that cannot be set or prepared counts as an error too.
					 mTMediaPlayAudio.setDataSource(paramURL);
					 mTMediaPlayAudio.prepareAsync();
				} catch (Exception e) {
					sendHandleMsg_Player_Error();
				} 
	    	}
	    }
	    
	    /**
	     * Defaults until initPhoneListener reads the real music-stream values; mVolume is what
	     * gets restored after a call.
	     */
	    private int mMaxVolume = 14;
	    private int mVolume = 7;
	    /**
	     * canMute makes muting happen once per call, so ringing followed by off-hook mutes only
	     * once; idle re-arms it and sets the music stream to mVolume, the value last read in
	     * initPhoneListener or set through setCurrentVolume.
	     */
	    private class MyPhoneCallListener extends PhoneStateListener {
	        private boolean canMute = true;

	        public void onCallStateChanged(int state, String incomingNumber) {
	            switch (state) {
	                case TelephonyManager.CALL_STATE_IDLE:
	                    canMute = true;
	                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
	                    break;
	                case TelephonyManager.CALL_STATE_OFFHOOK:
	                    if (canMute) {
	                    	mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	                        canMute = false;
	                    }
	                    break;
	                case TelephonyManager.CALL_STATE_RINGING:
	                    if (canMute) {
	                    	mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	                        canMute = false;
	                    }
	                    break;
	                default:
	                    break;
	            }
	            super.onCallStateChanged(state, incomingNumber);
	        }
	    }

	    /**
	     * Needs getInstance to have set mContext, otherwise nothing is registered; volume reads
	     * that throw leave the defaults in place.
	     */
	    public void initPhoneListener(){
	        if(mContext != null){
	        	try {
	        		mAM = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	            	mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        		mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
				} catch (Exception e) {
				}
	        			        	
	            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	            MyPhoneCallListener myPhoneCallListener = new MyPhoneCallListener();
	            tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	        }
	    }
	    public int	getCurrentVolume() {
	    	return mVolume;
	    }
	    
	    public int	getMaxVolume() {
	    	return mMaxVolume;
	    }
	    
	    /**
	     * Only stores the value restored after a call; it does not change the device volume.
	     */
	    public void setCurrentVolume(int paramVolume) {
	    	mVolume = paramVolume;
	    }
		
	    /**
	     * True only if a running process named like this package has IMPORTANCE_FOREGROUND; false
	     * with no context or no process list.
	     */
	    public boolean isAppOnForeground() {
	        if (mContext != null) {
	        	ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	        	String packageName = mContext.getApplicationContext().getPackageName();
	        	List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	        	if (appProcesses == null) {
	        		return false;
	        	}
	        	for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        		if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	        			return true;
	        		}
	        	}
	        }
	        
	        return false;
	    }

	
}
