/*
 * Stand-in for ML Kit's on-device translation library, which Maven Central does not serve: the
 * model of one language.
 */
package com.google.mlkit.nl.translate;

public class TranslateRemoteModel {

    private final String language;

    private TranslateRemoteModel(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public static class Builder {
        private final String language;

        public Builder(String language) {
            this.language = language;
        }

        public TranslateRemoteModel build() {
            return new TranslateRemoteModel(language);
        }
    }
}
