package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fsapps.speakvoice.translator.plusdictation.R;

import java.io.File;

/**
 * Helpers that the screens and dialogs share.
 */
public final class AppUtils {

    /**
     * The speech service that reads a text aloud; the language and the text go into its query.
     */
    private static final String SPEECH_URL =
            "https://translate.google.com/translate_tts?ie=UTF-8&client=tw-ob";

    private AppUtils() {
    }

    /** The app's theme; call it before super.onCreate. */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The typeface of the dialogs' buttons. */
    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /** The address that speaks the text in the language of the given code. */
    public static String buildSpeechUrl(String text, String code) {
        return SPEECH_URL + "&tl=" + Uri.encode(code) + "&q=" + Uri.encode(text);
    }

    /** A content Uri, through the manifest's FileProvider, that a camera app can write to. */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
