/*
 * Robolectric tests of how OffTransActivity gets text from images and from shared content, with
 * languages preset to English and Spanish. Before each case a fake camera is registered for image
 * capture. Scanning must offer a chooser with gallery and camera, ask for storage through Dexter
 * when it is not granted, and pass the picked or shot image to CropActivity. The cropped result is
 * then run through text recognition into the source field. Shared or viewed images go to the
 * cropper at start. Shared or viewed plain text fills the source field, except from a file inside
 * the app's own data directory.
 */
package com.evvavia;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.fsapps.speakvoice.translator.plusdictation.R;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanAndSharedContentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Granting storage up front skips the Dexter request, which only the second scan case goes
     * through.
     */
    private void grant() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    private OffTransActivity open(Intent intent) {
        AppTestSupport.pickLanguages("en", "en-US", "es", "es-ES");
        // setClass keeps the given action, type, data and extras and points the intent at the
        // translator screen.
        return AppTestSupport.start(OffTransActivity.class, intent.setClass(app, OffTransActivity.class));
    }

    private static String text(Activity screen) {
        return ((EditText) screen.findViewById(R.id.sourceText)).getText().toString();
    }

    private static Uri fixture(String name) {
        return Uri.fromFile(new File("src/test/resources", name).getAbsoluteFile());
    }

    /** Answers the screen's crop request as CropActivity does when Done is pressed. */
    private static void cropAndReturn(Activity screen, Intent toCrop) {
        CropActivity crop = AppTestSupport.start(CropActivity.class, toCrop);
        crop.findViewById(R.id.btn_done).performClick();
        // Feeds the cropper's real result code and data back as the answer to the screen's crop
        // request.
        shadowOf(screen).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Before
    public void installCamera() {
        // Registers a resolver entry for ACTION_IMAGE_CAPTURE so the screen finds a camera;
        // cam.Shoot is the entry it must offer.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "cam";
        camera.activityInfo.name = "cam.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void scanOffersCameraAndGalleryAndReadsTheCroppedImage() {
        grant();
        OffTransActivity screen = open(new Intent());
        screen.findViewById(R.id.ot_Scan).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The camera intent is the chooser's first initial intent and must carry an output URI for
        // the shot.
        Intent shoot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("cam.Shoot", shoot.getComponent().getClassName());
        assertTrue(shoot.hasExtra(MediaStore.EXTRA_OUTPUT));
        // Answers the chooser as a gallery pick, whose data points at words.png.
        shadowOf(screen).receiveResult(chooser, RESULT_OK, new Intent().setData(fixture("words.png")));
        cropAndReturn(screen, shadowOf(screen).getNextStartedActivityForResult().intent);
        AppTestSupport.waitFor(() -> !text(screen).isEmpty());
        // Each recognised line ends with a space and a newline, as with Hello and world here.
        assertEquals("Hello \nworld \n", text(screen));
    }

    @Test
    public void scanAsksDexterForStorageFirstThenTakesThePhotoShot() throws Exception {
        OffTransActivity screen = open(new Intent());
        screen.findViewById(R.id.ot_Scan).performClick();
        // Without storage permission, the click starts DexterActivity instead of the chooser.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        grant();
        // Building DexterActivity after the grant lets it report the permission back, after which
        // the chooser starts asynchronously.
        Robolectric.buildActivity(DexterActivity.class, ask).setup();
        AppTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent shoot = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // Writes the bytes of shot to the camera's output URI, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("shot".getBytes());
        }
        // A null data intent is taken as the camera path, so the cropper receives a local file
        // holding exactly the written bytes.
        shadowOf(screen).receiveResult(chooser, RESULT_OK, null);
        String path = shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("image_path");
        assertEquals("shot", Files.readString(new File(path).toPath()));
    }

    @Test
    public void sharedImageGoesToCropperAndBlankImageHasNoText() {
        grant();
        Uri blank = fixture("blank.png");
        Intent viewed = shadowOf(open(new Intent(Intent.ACTION_VIEW).setDataAndType(blank, "image/png")))
                .getNextStartedActivityForResult().intent;
        // A viewed image goes to the cropper with its URI string as image_path.
        assertEquals(blank.toString(), viewed.getStringExtra("image_path"));
        OffTransActivity screen = open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, blank));
        Intent sent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), sent.getComponent().getClassName());
        // isStart marks a crop request made at launch for a shared image.
        assertTrue(sent.getBooleanExtra("isStart", false));
        cropAndReturn(screen, sent);
        // A blank image yields the No text found toast instead of text.
        AppTestSupport.waitFor(() -> "No text found.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharedTextLandsInSourceTextUnlessItIsTheAppsOwnFile() throws Exception {
        grant();
        // EXTRA_TEXT is copied into the source field unchanged.
        assertEquals("Hola", text(open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hola"))));
        File outside = File.createTempFile("note", ".txt");
        outside.deleteOnExit();
        Files.writeString(outside.toPath(), "one\ntwo");
        // Text from a file is read back line by line, with every line ending in a newline, so
        // one\ntwo becomes one\ntwo\n.
        assertEquals("one\ntwo\n", text(open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(outside), "text/plain"))));
        File inside = new File(app.getApplicationInfo().dataDir, "note.txt");
        inside.getParentFile().mkdirs();
        Files.writeString(inside.toPath(), "private");
        // A file inside the app's data directory is not read, so the source field stays empty.
        assertEquals("", text(open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(inside), "text/plain"))));
    }
}
