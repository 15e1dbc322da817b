/*
 * Stand-in for ML Kit's text recognizer (its engine needs Android's native code, which this host
 * lacks): the entry point that hands out recognizers.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
