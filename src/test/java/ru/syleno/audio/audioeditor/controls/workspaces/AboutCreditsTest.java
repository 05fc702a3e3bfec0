package ru.syleno.audio.audioeditor.controls.workspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import app.help.ContentInfo;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.syleno.audio.audioeditor.AppStart;

/**
 * The about screen's credits. The screen's list of them is a hidden string the stand-in can't
 * give (its split fails when the about entry of the listen menu shows the screen), so this begins behind
 * it in the running app: each name and author links to its address.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutCreditsTest {

    @Test
    public void creditsLinkNamesAndAuthors() {
        AppStart.open(new Intent(Intent.ACTION_MAIN));
        ArrayList<ContentInfo> credits = new ArrayList<>();
        credits.add(new ContentInfo("Lib", "Ann", "MIT", "https://lib.example", "https://ann.example"));
        Spanned text = new AnalysisTask("App", "about", credits).buildReport();
        int at = text.toString().indexOf("Lib - Ann (MIT)");
        assertTrue(at > 0);
        assertEquals("https://lib.example", text.getSpans(at, at + 3, URLSpan.class)[0].getURL());
        assertTrue(text.getSpans(at + 6, at + 9, URLSpan.class)[0].getURL().endsWith("https://ann.example"));
    }
}
