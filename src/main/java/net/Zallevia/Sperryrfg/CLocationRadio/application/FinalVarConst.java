/*
 * Holds the broadcast intent action names that PlayerStatic sends to report player state, stream
 * updates and buffering. It also holds BROADCAST_ICY_URL, which is not an action but the extra key
 * that carries the current stream URL with BROADCAST_PLAYER_ICY_UPDATED.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.application;

public class FinalVarConst {
	
	//播放器控制
    public static final String BROADCAST_PLAYER_STOPPED = "BROADCAST_PLAYER_STOPPED";   //停止
    public static final String BROADCAST_PLAYER_PLAYING = "BROADCAST_PLAYER_PLAYING";   //正在播放
    public static final String BROADCAST_PLAYER_PAUSED = "BROADCAST_PLAYER_PAUSED";     //暂停
    public static final String BROADCAST_ICY_URL = "BROADCAST_ICY_URL";                 //当前正在播放的URL
    public static final String BROADCAST_PLAYER_ICY_UPDATED = "BROADCAST_PLAYER_ICY_UPDATED"; //URL已更新
    public static final String BROADCAST_PLAYER_BUFFERING_START = "BROADCAST_PLAYER_BUFFERING_START"; //开始显示缓冲
    public static final String BROADCAST_PLAYER_BUFFERING_END = "BROADCAST_PLAYER_BUFFERING_END";     //结束显示缓冲
	
}
