/*
 * Android ViewModel that translates on the device with ML Kit whenever the source text, source
 * language or target language changes, and tracks which translation models are downloaded. The
 * three inputs feed one MediatorLiveData. Each change calls translate, which proceeds only once
 * all three inputs hold values and then sets either the translated string or the exception as a
 * ResultOrError. The constructor starts a query for downloaded models. Each finished download,
 * whether it succeeded or failed, repeats that query to refresh availableModels with language
 * codes.
 */
package com.evvavia.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates sourceText from sourceLang into targetLang whenever any of the three changes, and
 * keeps the list of languages whose models are on the device.
 */
public class TranslatorModel extends ViewModel {

    public final MutableLiveData<Language> sourceLang = new MutableLiveData<>();
    public final MutableLiveData<Language> targetLang = new MutableLiveData<>();
    public final MutableLiveData<String> sourceText = new MutableLiveData<>();
    /**
     * Exposed read-only; its value is set only from the success or failure listener in translate.
     */
    public final LiveData<ResultOrError> translatedText;
    /** Codes of the languages whose models are downloaded. */
    public final MutableLiveData<List<String>> availableModels = new MutableLiveData<>();

    private final RemoteModelManager modelManager = RemoteModelManager.getInstance();

    public TranslatorModel() {
        MediatorLiveData<ResultOrError> result = new MediatorLiveData<>();
        // Each source ignores the changed value and rereads all three inputs, so a change to any
        // one input reruns the whole translation.
        result.addSource(sourceText, text -> translate(result));
        result.addSource(sourceLang, language -> translate(result));
        result.addSource(targetLang, language -> translate(result));
        translatedText = result;
        fetchDownloadedModels();
    }

    private void translate(MediatorLiveData<ResultOrError> result) {
        String text = sourceText.getValue();
        Language source = sourceLang.getValue();
        Language target = targetLang.getValue();
        // Nothing happens until every input has a value; for example, setting only sourceText
        // leaves translatedText unchanged.
        if (text == null || source == null || target == null) return;
        // A client is built for the current language pair on each call, and the listener sets the
        // result asynchronously once translation ends.
        Translation.getClient(new TranslatorOptions.Builder()
                        .setSourceLanguage(source.getCode())
                        .setTargetLanguage(target.getCode())
                        .build())
                .translate(text)
                .addOnSuccessListener(translated -> result.setValue(new ResultOrError(translated, null)))
                .addOnFailureListener(e -> result.setValue(new ResultOrError(null, e)));
    }

    /** The languages that the translation library offers, always in the same order. */
    public List<Language> getAvailableLanguages() {
        List<Language> languages = new ArrayList<>();
        for (String code : TranslateLanguage.getAllLanguages()) {
            languages.add(new Language(code));
        }
        return languages;
    }

    public void downloadLanguage(Language language) {
        TranslateRemoteModel model = new TranslateRemoteModel.Builder(language.getCode()).build();
        // The completion listener runs on success and on failure alike, so the list of models is
        // refreshed either way.
        modelManager.download(model, new DownloadConditions.Builder().build())
                .addOnCompleteListener(task -> fetchDownloadedModels());
    }

    private void fetchDownloadedModels() {
        // Only the success path updates availableModels; if the query fails, the previous list
        // stays, or null if no query has succeeded yet.
        modelManager.getDownloadedModels(TranslateRemoteModel.class).addOnSuccessListener(models -> {
            List<String> codes = new ArrayList<>();
            for (TranslateRemoteModel model : models) {
                codes.add(model.getLanguage());
            }
            availableModels.setValue(codes);
        });
    }

    /** A translation, or the error that stopped it. */
    public static class ResultOrError {
        /**
         * On success, translate sets result and leaves error null; on failure it sets error and
         * leaves result null.
         */
        public final String result;
        public final Exception error;

        ResultOrError(String result, Exception error) {
            this.result = result;
            this.error = error;
        }
    }
}
