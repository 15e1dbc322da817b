/*
 * Maps each offered language to the locale tag given to the speech recognizer. Matching is by
 * position alone, so adding, removing or reordering a language in only one of the two lists pairs
 * languages with the wrong locale.
 */
package app.util;

/**
 * Speech-recognizer locales.
 */
public final class LangCodes {

    /**
     * One locale for each language of TranslatorModel.getAvailableLanguages(), in the same order.
     */
    public static final String[] MIC_CODES = {
            "af-ZA", "ar-SA", "be-BY", "bg-BG", "bn-BD", "ca-ES", "cs-CZ", "cy-GB", "da-DK",
            "de-DE", "el-GR", "en-US", "eo", "es-ES", "et-EE", "fa-IR", "fi-FI", "fr-FR", "ga-IE",
            "gl-ES", "gu-IN", "he-IL", "hi-IN", "hr-HR", "ht-HT", "hu-HU", "id-ID", "is-IS",
            "it-IT", "ja-JP", "ka-GE", "kn-IN", "ko-KR", "lt-LT", "lv-LV", "mk-MK", "mr-IN",
            "ms-MY", "mt-MT", "nl-NL", "nb-NO", "pl-PL", "pt-BR", "ro-RO", "ru-RU", "sk-SK",
            "sl-SI", "sq-AL", "sv-SE", "sw-KE", "ta-IN", "te-IN", "th-TH", "fil-PH", "tr-TR",
            "uk-UA", "ur-PK", "vi-VN", "zh-CN"
    };

    /**
     * Only the static array is used, so no instance is made.
     */
    private LangCodes() {
    }
}
