/*
 * Stand-in for ML Kit's text recognizer (its engine needs Android's native code, which this host
 * lacks): the image to read, made from a bitmap by fromBitmap(bitmap, rotationDegrees).
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {

    final Bitmap bitmap;
    final int rotation;

    private InputImage(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotationDegrees() {
        return rotation;
    }
}
