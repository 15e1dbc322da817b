/*
 * Stand-in for ML Kit's text recognizer (its engine needs Android's native code, which this host
 * lacks): the recognizer's options; DEFAULT_OPTIONS reads Latin script.
 */
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
