package net.Zallevia.Sperryrfg.CLocationRadio.application;

/**
 * Placeholder for the decoder of station addresses kept in hidden form. This build decodes
 * nothing: decryptDES always throws, and PlayerStatic then uses the address as it stands.
 */
public class DES {

	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		throw new Exception("DES: this build decodes no addresses");
	}
}
