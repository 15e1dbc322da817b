/*
 * Stand-in for ML Kit's model manager, which Maven Central does not serve. Apertium needs no
 * download, so a download is kept as a plain record of the downloaded languages, for the life of
 * the process.
 */
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.LinkedHashSet;
import java.util.Set;

public class RemoteModelManager {

    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    private final Set<String> downloaded = new LinkedHashSet<>();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Set<TranslateRemoteModel>> getDownloadedModels(
            Class<TranslateRemoteModel> type) {
        Set<TranslateRemoteModel> models = new LinkedHashSet<>();
        for (String language : downloaded) {
            models.add(new TranslateRemoteModel.Builder(language).build());
        }
        return Tasks.forResult(models);
    }

    public synchronized Task<Void> download(TranslateRemoteModel model,
                                            DownloadConditions conditions) {
        downloaded.add(model.getLanguage());
        return Tasks.forResult(null);
    }
}
