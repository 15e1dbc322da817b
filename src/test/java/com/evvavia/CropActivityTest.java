/*
 * Robolectric tests of CropActivity, driven through its views on a 200x100 fixture whose left half
 * is red and right half blue. Each case opens the screen with an image_path extra and applies
 * ratio, turn, mirror, tilt, crop or reset actions. It then presses Done, decodes the PNG whose
 * path comes back in the temp_photoX result extra, and checks the size and one sample pixel.
 * Storage read permission is granted first, except in the case that answers the permission request
 * by hand.
 */
package com.evvavia;

import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fsapps.speakvoice.translator.plusdictation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private static CropActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 200x100: left half red, right half blue
        String photo = new File("src/test/resources/halves.png").getAbsolutePath();
        return AppTestSupport.start(CropActivity.class, new Intent(app, CropActivity.class).putExtra("image_path", photo));
    }

    private static Bitmap saved(CropActivity crop) {
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        return BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("temp_photoX"));
    }

    /** Clicks the views (a number up to 100 moves the seek bar there instead), presses Done, reads the PNG. */
    private static Bitmap crop(int... steps) {
        CropActivity crop = open();
        for (int step : steps) {
            // Resource ids are large, so any value up to 100 is taken as a seek bar position; for
            // example, crop(100) moves the bar to its end and clicks nothing.
            if (step <= 100) ((SeekBar) crop.findViewById(R.id.seek_bar)).setProgress(step);
            else crop.findViewById(step).performClick();
        }
        crop.findViewById(R.id.btn_done).performClick();
        return saved(crop);
    }

    private static void assertFrame(Bitmap png, int width, int height, int x, int y, int color) {
        assertEquals(width + "x" + height, png.getWidth() + "x" + png.getHeight());
        // Colours are compared as hex strings so that a failure shows readable ARGB values.
        assertEquals(Integer.toHexString(color), Integer.toHexString(png.getPixel(x, y)));
    }

    @Test
    public void menuDoneReturnsThePhotoShown() {
        CropActivity crop = open();
        ImageView view = crop.findViewById(R.id.rotate);
        assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        shadowOf(crop).clickMenuItem(R.id.doneCropLib);
        assertFrame(saved(crop), 200, 100, 199, 0, Color.BLUE);
    }

    @Test
    public void grantOfCameraAloneOpensThePhoto() {
        Application app = RuntimeEnvironment.getApplication();
        String photo = new File("src/test/resources/halves.png").getAbsolutePath();
        CropActivity crop = AppTestSupport.start(CropActivity.class, new Intent(app, CropActivity.class).putExtra("image_path", photo));
        // The screen's own last request is answered with the first two permissions denied and only
        // the third granted, and the screen must stay open and still save the photo.
        String[] asked = shadowOf(crop).getLastRequestedPermission().requestedPermissions;
        // recent Android versions never grant the storage permissions
        crop.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_GRANTED});
        assertFalse(crop.isFinishing());
        crop.findViewById(R.id.btn_done).performClick();
        assertFrame(saved(crop), 200, 100, 199, 0, Color.BLUE);
    }

    @Test
    public void ratioButtonsFrameTheLargestCentredRectangle() {
        // The largest centred 1:1 frame in 200x100 is 100x100 and spans x 50 to 149, so its column
        // 0 comes from red x 50 and its column 99 from blue x 149.
        assertFrame(crop(R.id.btn_1_1), 100, 100, 0, 50, Color.RED);
        assertFrame(crop(R.id.btn_1_1), 100, 100, 99, 50, Color.BLUE);
        // At full height 100, the expected widths are 178 for 16:9 (100*16/9 is 177.8), 56 for
        // 9:16 (56.25), 75 for 3:4 and 134 for 4:3 (133.3). Each frame is centred, so its left
        // edge lies in the red half.
        assertFrame(crop(R.id.btn_16_9), 178, 100, 0, 0, Color.RED);
        assertFrame(crop(R.id.btn_9_16), 56, 100, 0, 0, Color.RED);
        assertFrame(crop(R.id.btn_3_4), 75, 100, 0, 0, Color.RED);
        assertFrame(crop(R.id.btn_4_3), 134, 100, 0, 0, Color.RED);
        // Choosing free or origin after 1:1 brings the frame back to the whole 200x100 image.
        assertFrame(crop(R.id.btn_1_1, R.id.btn_free), 200, 100, 0, 0, Color.RED);
        assertFrame(crop(R.id.btn_1_1, R.id.btn_origin), 200, 100, 0, 0, Color.RED);
    }

    @Test
    public void tiltTurnAndMirrorMoveThePixels() {
        // Full tilt keeps the output at 200x100 but leaves the corner transparent, while the
        // centre of each half keeps its colour.
        Bitmap tilted = crop(100);
        assertFrame(tilted, 200, 100, 0, 0, Color.TRANSPARENT);
        assertEquals(Color.RED, tilted.getPixel(50, 50));
        assertEquals(Color.BLUE, tilted.getPixel(150, 50));
        // A 90 degree turn swaps the size to 100x200 with red at the top centre; the mirror puts
        // blue at the left edge.
        assertFrame(crop(R.id.btn_flip_90), 100, 200, 50, 0, Color.RED);
        assertFrame(crop(R.id.btn_flip_moriior), 200, 100, 0, 50, Color.BLUE);
    }

    @Test
    public void cropInvalidateAndReset() {
        // Cropping to 1:1 and then choosing free keeps the 100x100 crop, whose right column is
        // blue. Invalidating the crop before choosing free restores the full red-left image.
        assertFrame(crop(R.id.btn_1_1, R.id.btn_crop, R.id.btn_free), 100, 100, 99, 0, Color.BLUE);
        assertFrame(crop(R.id.btn_1_1, R.id.btn_crop, R.id.btn_invalide, R.id.btn_free), 200, 100, 0, 0, Color.RED);
        // Reset undoes both the turn and the mirror. Moving the seek bar to 0 after a reset still
        // leaves a transparent corner, as full tilt does.
        assertFrame(crop(R.id.btn_flip_90, R.id.btn_flip_moriior, R.id.btn_reset), 200, 100, 0, 0, Color.RED);
        assertFrame(crop(R.id.btn_flip_90, R.id.btn_reset, 0), 200, 100, 0, 0, Color.TRANSPARENT);
    }
}
