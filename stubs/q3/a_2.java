/*
 * Stand-in for ML Kit's text recognizer (its engine is not served on Maven Central): the image to
 * read, made from a bitmap by a(bitmap, rotationDegrees).
 */
package q3;

import android.graphics.Bitmap;

public class a_2 {

    final Bitmap bitmap;
    final int rotation;

    private a_2(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    public static a_2 a(Bitmap bitmap, int rotationDegrees) {
        return new a_2(bitmap, rotationDegrees);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotation() {
        return rotation;
    }
}
