/*
 * Stand-in for ML Kit's model download conditions; the stand-in downloads at once.
 */
package com.google.mlkit.common.model;

public class DownloadConditions {

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
