/*
 * Robolectric tests of saving translations and managing them on the records screen, checked
 * against the contents of TranslationDatabase. One case translates on OffTransActivity, saves the
 * result, then checks that a four-character text is refused. The other case seeds three rows and
 * opens RecordsActivity through the menu. It then checks newest-first order, case-insensitive
 * search, deletion after a confirm dialog and the empty-state view. rows() reopens the database on
 * each call and formats every row as source language, target language, source text and target
 * text.
 */
package com.evvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.evvavia.model.DbModel;
import com.fsapps.speakvoice.translator.plusdictation.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.TranslationDatabase;

@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

    /**
     * Both screens use a Toolbar as the action bar, so the menu is read from the toolbar view.
     */
    static Menu menu(Activity a) {
        return ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private static List<String> rows() {
        TranslationDatabase db = new TranslationDatabase(RuntimeEnvironment.getApplication());
        db.openWritableDatabase();
        List<String> rows = new ArrayList<>();
        for (Object row : db.getAllTranslations()) {
            DbModel r = (DbModel) row;
            rows.add(r.getSrcLang() + " " + r.getTarLang() + " " + r.getSrcText() + " " + r.getTarText());
        }
        db.close();
        return rows;
    }

    @Test
    public void saveInsertsRowAndRefusesTextOfFourChars() {
        AppTestSupport.pickLanguages("en", "en-US", "es", "es-ES");
        OffTransActivity a = AppTestSupport.start(OffTransActivity.class);
        EditText source = a.findViewById(R.id.sourceText);
        TextView target = a.findViewById(R.id.targetText);
        source.setText("Good morning");
        // Translation finishes asynchronously, so the test waits until the target leaves its
        // progress text and then saves exactly what is shown.
        AppTestSupport.waitFor(() -> !target.getText().toString().equals(a.getString(R.string.translate_progress)));
        // Rows store language display names such as English and Spanish, although the picks were
        // codes.
        String row = "English Spanish Good morning " + target.getText();
        a.findViewById(R.id.add_DB).performClick();
        assertEquals("Text successfully saved", ShadowToast.getTextOfLatestToast());
        source.setText("Good");
        a.findViewById(R.id.add_DB).performClick();
        // The four-character Good is refused and adds no row, so the table holds only the first
        // save.
        assertEquals("Text short or not found", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(row), rows());
    }

    @Test
    public void rowsNewestFirstSearchDeletesRowUnderFinger() {
        TranslationDatabase db = new TranslationDatabase(RuntimeEnvironment.getApplication());
        for (String text : new String[]{"good morning", "good night", "thank you"}) {
            db.insertTranslation("English", "Spanish", text, "-");
        }
        db.close();
        AppTestSupport.pickLanguages("en", "en-US", "es", "es-ES");
        OffTransActivity a = AppTestSupport.start(OffTransActivity.class);
        a.onOptionsItemSelected(menu(a).findItem(R.id.trans_records));
        RecordsActivity r = AppTestSupport.start(RecordsActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(((FrameLayout) r.findViewById(R.id.otr_adView)).getChildAt(0) instanceof AdView);
        ListView list = r.findViewById(R.id.SearchResultsList);
        // The row inserted last, thank you, is listed first.
        assertEquals("thank you", ((DbModel) list.getItemAtPosition(0)).getSrcText());
        ((SearchView) menu(r).findItem(R.id.search_rec).getActionView()).setQuery("GOOD", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        // In the filtered list, good night (inserted later) sits above good morning, which is at
        // position 1.
        View row = list.getChildAt(1);
        assertEquals("good morning", ((TextView) row.findViewById(R.id.recSrcText)).getText().toString());
        // The negative button cancels and all three rows remain; the positive button then deletes
        // only the tapped row.
        tap(list, row, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, rows().size());
        tap(list, row, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("English Spanish thank you -", "English Spanish good night -"), rows());
        while (!rows().isEmpty()) tap(list, null, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, r.findViewById(R.id.noRecordFound).getVisibility());
    }

    private static void tap(ListView list, View row, int position, int button) {
        // The item click opens the confirm dialog, which is taken as the latest dialog; idling
        // lets the list refresh after the button press.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
