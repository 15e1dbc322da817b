/*
 * Stand-in for ML Kit's on-device translation library, which Maven Central does not serve: the
 * entry point that hands out translators.
 */
package com.google.mlkit.nl.translate;

public final class Translation {

    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
