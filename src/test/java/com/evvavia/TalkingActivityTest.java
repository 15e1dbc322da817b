/*
 * Robolectric tests of the two-sided conversation screen. Each phrase is fed in by answering the
 * speech recognizer request that a side button starts, after checking that side's recognizer
 * locale. The test then waits until the list holds the expected number of rows. Each row shows the
 * recognised text and its translation, prefixed with language codes. The first case also covers
 * playing the translation through a media player, copying and sharing the conversation, and back
 * handling. The second case covers the swap button and picking a target language from the list,
 * which is saved to preferences.
 */
package com.evvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fsapps.speakvoice.translator.plusdictation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import app.util.AppUtils;
import app.util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class TalkingActivityTest {

    /**
     * Set by the create listener to the shadow of the player the screen builds, so the test can
     * check what it plays.
     */
    private ShadowMediaPlayer player;

    @Test
    public void conversation() {
        AppTestSupport.pickLanguages("en", "en-US", "es", "es-ES");
        OffTransActivity ot = AppTestSupport.start(OffTransActivity.class);
        ot.findViewById(R.id.mic_conversation).performClick();
        Intent open = shadowOf(ot).getNextStartedActivity();
        assertEquals(TalkingActivity.class.getName(), open.getComponent().getClassName());
        // Registered before the screen starts so that the player it creates is captured.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        TalkingActivity talk = AppTestSupport.start(TalkingActivity.class, open);
        shadowOf(talk).clickMenuItem(R.id.share_conversation);
        // With no rows yet, sharing is refused with the short-text toast.
        assertEquals("Text short or not found", ShadowToast.getTextOfLatestToast());

        // The speech URL must match exactly what the screen builds for the Spanish translation;
        // media info of 1000 ms with no preparation delay lets the shadow player prepare and play
        // it.
        DataSource url = DataSource.toDataSource(AppUtils.buildSpeechUrl("Hola Mi amigo", "es"));
        ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The left button listens in en-US and translates English into Spanish, so the row shows
        // en: and es: prefixes.
        ListView list = say(talk, R.id.leftC, "en-US", "Hello my friend", 1);
        assertRow(list, 0, "en: Hello my friend/es: Hola Mi amigo");
        assertEquals(url, player.getDataSource());
        assertTrue(player.isReallyPlaying());
        // rightC sets the pair again before the phrase comes: no row for the old phrase
        say(talk, R.id.rightC, "es-ES", "Buenos días", 2);
        assertRow(list, 1, "es: Buenos días/en: Good morning");

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // A long press on row 0 copies that row numbered 1st, with both texts and a blank line
        // after.
        assertEquals("1st:\nHello my friend\nHola Mi amigo\n\n", talk.getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText());
        shadowOf(talk).clickMenuItem(R.id.share_conversation);
        Intent share = shadowOf(talk).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share wraps a send intent in a chooser; its text lists the rows numbered 1st and 2nd in
        // order.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "1st:\nHello my friend\nHola Mi amigo\n\n2nd:\nBuenos días\nGood morning\n\n"));

        talk.findViewById(R.id.sourceLangSelector).performClick();
        // The first back closes the opened language list, the second does not finish the screen,
        // and only the third does.
        talk.onBackPressed(); // closes the list
        talk.onBackPressed();
        assertFalse(talk.isFinishing());
        talk.onBackPressed();
        assertTrue(talk.isFinishing());
    }

    @Test
    public void swapAndListPickAddNoRows() {
        AppTestSupport.pickLanguages("en", "en-US", "es", "es-ES");
        TalkingActivity talk = AppTestSupport.start(TalkingActivity.class);
        ListView list = say(talk, R.id.leftC, "en-US", "Hello my friend", 1);
        talk.findViewById(R.id.buttonSwitchLang).performClick();
        TextView target = talk.findViewById(R.id.targetLangSelector);
        // After the swap the target shows English, so the left button now listens in es-ES.
        assertEquals("English ▾", target.getText().toString());
        // a translation of the old phrase after the swap would come first
        say(talk, R.id.leftC, "es-ES", "Buenos días", 2);
        assertRow(list, 1, "es: Buenos días/en: Good morning");

        target.performClick();
        ((ListView) talk.findViewById(R.id.langListT)).performItemClick(null, 17, 0);
        assertEquals("French ▾", target.getText().toString());
        PrefsStore p = new PrefsStore(talk);
        // After the swap the source is es, and the target is fr with mic locale fr-FR.
        assertEquals("es fr fr-FR", p.getString("src_code", "") + " " + p.getString("tar_code", "")
                + " " + p.getString("tar_mic_code", ""));
    }

    private static ListView say(Activity screen, int button, String mic, String phrase, int rows) {
        screen.findViewById(button).performClick();
        Intent speech = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        assertEquals(mic, speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(screen).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase))));
        ListView list = screen.findViewById(R.id.conversationList);
        // Translation completes asynchronously, so the loop idles until the row count reaches the
        // expected number.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static void assertRow(ListView list, int i, String texts) {
        // Builds a fresh row view from the adapter, so the texts can be read whether or not the
        // row is on screen.
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(texts, ((TextView) row.findViewById(R.id.conSpeech)).getText() + "/"
                + ((TextView) row.findViewById(R.id.conTranslate)).getText());
    }
}
