/*
 * Stand-in for ML Kit's on-device translation library, which Maven Central does not serve. The
 * translation is Apertium's (Debian's apertium command and its installed language pairs); a pair
 * that Apertium lacks fails with an error that names it.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Translator {

    /** One thread, so that results arrive in the order the texts were given. */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(final String text) {
        return Tasks.call(EXECUTOR, () -> runApertium(text));
    }

    private String runApertium(String text) throws IOException, InterruptedException {
        // Apertium names its pairs by ISO 639-3 codes, such as eng-spa.
        String pair = new Locale(options.sourceLanguage).getISO3Language() + "-"
                + new Locale(options.targetLanguage).getISO3Language();
        Process process = new ProcessBuilder("apertium", "-u", pair).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("No translator for " + options.sourceLanguage + " to "
                    + options.targetLanguage);
        }
        return out.trim();
    }
}
