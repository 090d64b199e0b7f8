/*
 * Pairs a player command (play, pause or stop) with the station URL it applies to, in public
 * mutable fields.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.application;

public class PlayerControl {

    public ContorlType contorlType;

    public String url;

    public enum ContorlType {
        Play, Pause, Stop
    }

    public PlayerControl(ContorlType contorlType, String url) {
        this.contorlType = contorlType;
        this.url = url;
    }

}
