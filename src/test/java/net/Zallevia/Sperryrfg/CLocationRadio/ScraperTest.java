/*
 * Runs the vJS scraping methods and checks what they print, because most of them report their
 * findings on System.out instead of returning them. printed() captures that output, and the
 * assertions look for the station, stream, paging, form and sort lines expected from each page.
 * The remaining test checks how a station id and a page number are taken from the final query
 * parameter of an address.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.Zallevia.Sperryrfg.CLocationRadio.utils.vJS;

import org.junit.Test;

public class ScraperTest extends RadioHost {
    private static final String GUIDE = "http://vtuner.com/setupapp/guide/asp/";

    /**
     * Points System.out at a buffer while the call runs and restores the old stream in finally, so
     * output stays redirected only during the call, even if it throws.
     */
    private static String printed(Runnable call) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void printoutsShowWhatEachPageHolds() {
        vJS scraper = new vJS();

        // test() prints a station's stream addresses joined with "@@@".
        String station = printed(scraper::test);
        assertTrue(station, station.contains(
                "http://vtuner.com/stream/alger-info-1.mp3@@@http://vtuner.com/stream/alger-info-2.mp3"));

        String details = printed(scraper::vTunerLocationDetails);
        assertTrue(details, details.contains("tmpStationName:Setif Hits"));
        assertTrue(details.contains("tmpStream:AAC+ 64kbps"));
        assertTrue(details.contains("--Next Url--:" + GUIDE + "BrowseStations/BrowsePremiumStations.asp"
                + "?sCategory=Algeria&sBrowseType=Location&sNiceLOFO=Algeria&iCurrPage=3"));
        assertTrue(details.contains("name:sCategory ==>Value:(Algeria)"));
        assertTrue(details.contains("Select Name:sViewBy"));
        assertTrue(details.contains("Text:MP3 ==>Value:[MP3]"));
        assertTrue(details.contains("Sort By:Name ==>" + GUIDE + "BrowseStations/BrowsePremiumStations.asp"
                + "?sCategory=Algeria&sBrowseType=Location&sNiceLOFO=Algeria&sSortby=name"));

        // An empty address makes the language scraper read its default directory page, which is
        // expected to list Egypt; the Japanese category must print no station names.
        String languages = printed(() -> scraper.parserVTunerLanguageDir2ArrayList("", app));
        assertTrue(languages, languages.contains("tmpStationName:Egypt"));
        String japanese = printed(() -> scraper.parserVTunerLanguageDir2ArrayList(GUIDE
                + "BrowseStations/BrowsePremiumStations.asp?sCategory=jpn&sBrowseType=Language&sNiceLang=Japanese", app));
        assertFalse(japanese, japanese.contains("tmpStationName:"));
    }

    @Test
    public void stationIdAndPageNumberComeFromTheLastParameter() {
        vJS scraper = new vJS();
        // The id is the value of the final "id=" parameter; with no id parameter, or a null
        // address, the result is "".
        assertEquals("43324", scraper.vTunerGetStationIDFromUrl(GUIDE + "func/dynampls.asp?link=1&id=43324"));
        assertEquals("", scraper.vTunerGetStationIDFromUrl(GUIDE + "func/dynampls.asp?link=1"));
        assertEquals("", scraper.vTunerGetStationIDFromUrl(null));

        // Only an iCurrPage that ends the address is read; anywhere else, or when it is missing,
        // string2intDefault1 falls back to 1.
        assertEquals(2, scraper.string2intDefault1(scraper.vTunerGetiCurrPageFromUrl("a.asp?x=1&iCurrPage=2")));
        assertEquals(1, scraper.string2intDefault1(scraper.vTunerGetiCurrPageFromUrl("a.asp?iCurrPage=2&x=1")));
        assertEquals(1, scraper.string2intDefault1(scraper.vTunerGetiCurrPageFromUrl("a.asp?x=1")));
    }
}
