package com.evvavia.cropper;

/**
 * Tells the screen that the user edited the image in a RotateView: a quarter turn, a tilt, a
 * mirror, a ratio change, a crop or a drag of the crop rectangle.
 */
public class RotateOperations {

    public interface OperatedListener {
        void onOperated();
    }

    private OperatedListener listener;

    void setListener(OperatedListener listener) {
        this.listener = listener;
    }

    void operated() {
        if (listener != null) listener.onOperated();
    }
}
