package net.Zallevia.Sperryrfg.CLocationRadio;

public final class BuildConfig
{
    public final static boolean DEBUG = false;
}
