/*
 * Drives OffTransActivity under Robolectric through translating, choosing a target language by
 * search, swapping, the offline languages dialog and per-row downloads. Each test picks languages
 * through AppTestSupport.pickLanguages before AppTestSupport.start, then checks views, the saved
 * PrefsStore codes and the view model. Translators run on a background executor, so results are
 * awaited with AppTestSupport.waitFor on the target text rather than asserted at once. Downloads
 * go to one record shared by every test in the process, so each download test uses languages that
 * no other test downloads.
 */
package com.evvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;

import com.evvavia.model.TranslatorModel;
import com.fsapps.speakvoice.translator.plusdictation.R;
import com.google.mlkit.nl.translate.TranslateLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.util.PrefsStore;

/** Jobs 2 to 6: translate, choose languages, swap, the offline languages dialog, download. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorJobsTest {

    /**
     * Built on the Robolectric application, so assertions can read the language codes that the
     * activity saves.
     */
    private final PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Languages are picked before start so that the activity opens on them; setting the source
     * text alone starts a translation, since callers wait for a result without clicking.
     */
    private static OffTransActivity english(String tar, String tarMic, String source) {
        AppTestSupport.pickLanguages("en", "en-US", tar, tarMic);
        OffTransActivity a = AppTestSupport.start(OffTransActivity.class);
        ((EditText) a.findViewById(R.id.sourceText)).setText(source);
        return a;
    }

    /**
     * Checks with contains rather than equals because the output holds more words, such as "Hola
     * Mi amigo".
     */
    private static void waitForTarget(OffTransActivity a, String word) {
        AppTestSupport.waitFor(() -> text(a, R.id.targetText).contains(word));
    }

    /** The row of the language list that shows the given name. */
    private static View row(ListView list, String name) {
        // Each row is built fresh by getView with no recycled view, so its label shows the
        // adapter's state at the moment of the call; a missing name fails with an AssertionError
        // that carries that name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.langName).equals(name)) return row;
        }
        throw new AssertionError(name);
    }

    @Test
    public void typedTextAndTranslateButtonShowTranslation() {
        OffTransActivity a = english("es", "es-ES", "Hello my friend");
        waitForTarget(a, "amigo");
        ((TextView) a.findViewById(R.id.targetText)).setText("");
        a.findViewById(R.id.translate).performClick();
        // Asserted right after the click, before the background translation can finish.
        assertEquals("Translating…", text(a, R.id.targetText));
        waitForTarget(a, "amigo");
    }

    /** en to ar has no engine: the error names the pair; a picked pair that works clears it. */
    @Test
    public void errorThenSearchAndTapPicksShownLanguage() throws Exception {
        // The translator builds the pair from ISO 639-3 codes, here eng-ara; Apertium has no such
        // pair, so it fails, and the activity shows that message as the source field's error.
        OffTransActivity a = english("ar", "ar-SA", "Hello my friend");
        EditText source = a.findViewById(R.id.sourceText);
        AppTestSupport.waitFor(() -> source.getError() != null);
        assertEquals("No translator for en to ar", source.getError().toString());

        a.findViewById(R.id.targetLangSelector).performClick();
        ListView list = a.findViewById(R.id.langListT);
        assertEquals(View.VISIBLE, list.getVisibility());
        // optionsMenu is private, so it is read by reflection to check the search item's
        // visibility.
        Field f = OffTransActivity.class.getDeclaredField("optionsMenu");
        f.setAccessible(true);
        Menu menu = (Menu) f.get(a);
        assertTrue(menu.findItem(R.id.search).isVisible());
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("SPA", false);
        // Only one row is left for the upper-case query "SPA", so the filter matches Spanish
        // without regard to case.
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 is the first row of the filtered list, which is the row shown, not the first
        // row of the full list.
        list.performItemClick(null, 0, 0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Spanish \u25BE", text(a, R.id.targetLangSelector));
        assertEquals("Spanish", text(a, R.id.tLanTV));
        assertEquals("es", prefs.getString("tar_code", null));
        assertEquals("es-ES", prefs.getString("tar_mic_code", null));
        TranslatorModel model = new ViewModelProvider(a).get(TranslatorModel.class);
        assertEquals("es", model.targetLang.getValue().getCode());
        waitForTarget(a, "amigo");
        assertNull(source.getError());

        // Opening the source list and then pressing back must hide that list, show the main view
        // again and hide the search item.
        a.findViewById(R.id.sourceLangSelector).performClick();
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.langListS).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainView).getVisibility());
        assertFalse(menu.findItem(R.id.search).isVisible());
    }

    @Test
    public void swapExchangesLanguagesAndTranslatesTargetBack() {
        OffTransActivity a = english("es", "es-ES", "Hello my friend");
        waitForTarget(a, "amigo");
        a.findViewById(R.id.buttonSwitchLang).performClick();
        // The former target text becomes the source and is translated from Spanish back to
        // English.
        waitForTarget(a, "Hello My fellow");
        assertEquals("Hola Mi amigo", text(a, R.id.sourceText));
        assertNull(((EditText) a.findViewById(R.id.sourceText)).getError());
        assertEquals("Spanish \u25BE", text(a, R.id.sourceLangSelector));
        assertEquals("English", text(a, R.id.tLanTV));
        // The source and target codes trade places, and the English mic code follows English into
        // the target slot.
        assertEquals("es", prefs.getString("src_code", null));
        assertEquals("en", prefs.getString("tar_code", null));
        assertEquals("en-US", prefs.getString("tar_mic_code", null));
    }

    /** German and French are downloaded by no other test (the download record lasts the process). */
    @Test
    public void offlineDialogDoneDownloadsBothAndRestarts() {
        OffTransActivity a = AppTestSupport.start(OffTransActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.translateFromSp))
                .setSelection(TranslateLanguage.getAllLanguages().indexOf("de"));
        ((Spinner) dialog.findViewById(R.id.translateToSp))
                .setSelection(TranslateLanguage.getAllLanguages().indexOf("fr"));
        ((CheckBox) dialog.findViewById(R.id.cusKbSwitch)).setChecked(true);
        // With the checkbox set, Done saves German and French with their regional mic codes,
        // closes the dialog, finishes the activity and starts it again.
        dialog.findViewById(R.id.otDone).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
        assertEquals(OffTransActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("de", prefs.getString("src_code", null));
        assertEquals("de-DE", prefs.getString("src_mic_code", null));
        assertEquals("fr", prefs.getString("tar_code", null));
        assertEquals("fr-FR", prefs.getString("tar_mic_code", null));

        OffTransActivity again = AppTestSupport.start(OffTransActivity.class);
        // The latest dialog is still the first one, so the restarted activity showed no new
        // dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        ListView list = again.findViewById(R.id.langListS);
        // These labels come from the process-wide download record, which still holds German and
        // French.
        assertEquals("Downloaded", text(row(list, "German"), R.id.langDownload));
        assertEquals("Downloaded", text(row(list, "French"), R.id.langDownload));
    }

    @Test
    public void offlineDialogExitCloses() {
        AppTestSupport.start(OffTransActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.otExit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("showDialog", false));
    }

    /** Italian is downloaded by no other test. */
    @Test
    public void rowDownloadControlDownloadsLanguage() {
        AppTestSupport.pickLanguages("en", "en-US", "es", "es-ES");
        ListView list = AppTestSupport.start(OffTransActivity.class).findViewById(R.id.langListS);
        View download = row(list, "Italian").findViewById(R.id.langDownload);
        assertEquals("Download", ((TextView) download).getText().toString());
        download.performClick();
        // Reads the row again on each poll, since a row built earlier would keep its old label.
        AppTestSupport.waitFor(() -> text(row(list, "Italian"), R.id.langDownload).equals("Downloaded"));
    }
}
