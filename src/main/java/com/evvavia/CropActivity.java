/*
 * Lets the user tilt, flip, rotate and crop one photo, then returns the path of the result saved
 * as a PNG. onCreate checks permissions and only then runs initCropView, which decodes the photo
 * scaled to the screen and wires the ratio buttons, seek bar and action buttons to a RotateView
 * that shares one Matrix with the activity. The seek bar turns the image, and the ratio buttons
 * reshape the crop rectangle. The done button or menu item calls cropAndFinish, which writes the
 * crop to a fixed file in the app's data directory and returns its path under temp_photoX with
 * RESULT_OK.
 */
package com.evvavia;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fsapps.speakvoice.translator.plusdictation.R;
import com.evvavia.cropper.RotateOperations;
import com.evvavia.cropper.RotateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import app.util.AdHelper;
import app.util.AppUtils;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * True when the caller passed isStart. In that case initCropView treats image_path as a URI
     * string rather than a file path.
     */
    private boolean isStartMode() {
        return getIntent().getBooleanExtra("isStart", false);
    }

    /**
     * Copies whatever the URI points to into the fixed file temp_file in the app data directory,
     * overwriting any earlier copy, and returns its absolute path. Returns null when there is no
     * resolver, the stream cannot be opened, or any read or write throws, so callers must expect
     * null.
     */
    public String copyUriToTempFile(Uri uri) {
        ContentResolver resolver = getContentResolver();
        if (resolver == null) return null;
        String dataDir = getApplicationInfo().dataDir;
        String outputFile = dataDir + File.separator + "temp_file";
        File file = new File(outputFile);
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) return null;
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                out = Files.newOutputStream(file.toPath());
            } else {
                out = new FileOutputStream(file);
            }
            byte[] buf = new byte[1024];
            int len;
            // Copies 1024 bytes at a time; read returns -1 at end of stream, and the loop also
            // stops on a read of 0 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Writes the bitmap as PNG to the fixed file temp_fileX, replacing the previous crop, and
     * returns its absolute path, or null if anything throws. PNG is lossless, so the compressor
     * ignores the quality of 100.
     */
    private String saveTempPng(Bitmap bitmap) {
        String filepath = getApplicationInfo().dataDir + File.separator + "temp_fileX";
        File file = new File(filepath);
        try {
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                out = Files.newOutputStream(file.toPath());
            } else {
                out = new FileOutputStream(file);
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Picks a decode subsample factor from the bounds already read into options. It stays 1 unless
     * the image is larger than the request on either side; otherwise it takes the smaller of the
     * two rounded ratios. Example: 3000 by 4000 against 810 by 1080 gives round(3.70) = 4 on both
     * sides, so 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.min(Math.round((float) height / (float) reqHeight),
                    Math.round((float) width / (float) reqWidth));
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills in the size
     * without allocating pixels. The second decodes for real at the computed sample size and can
     * return null if the file cannot be decoded.
     */
    private static Bitmap decodeSampledBitmap(
            String filepath,
            int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filepath, options);
    }

    /**
     * Scales the photo so that its longer side fits the screen width in pixels, then decodes it
     * subsampled toward that size. Example: with a screen width of 1080 and a 3000 by 4000 photo,
     * the height is longer and over 1080, so scale is 0.27, the target is 810 by 1080, and the
     * sample size is 4. A photo already within the width keeps a scale of 1.
     */
    public static Bitmap loadScaledBitmap(Activity activity, String path) {

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, tempOptions);

        int srcWidth = tempOptions.outWidth;
        int srcHeight = tempOptions.outHeight;
        float scale;

        if (srcWidth < srcHeight) {
            float validateWidth = screenWidth * 1.0f;
            if (srcHeight > validateWidth)
                scale = validateWidth / (srcHeight * 1.0f);
            else
                scale = 1.0f;
        } else {
            float validateWidth = screenWidth * 1.0f;
            if (srcWidth > validateWidth)
                scale = validateWidth / (srcWidth * 1.0f);
            else
                scale = 1.0f;
        }

        int dstWidth = (int) (srcWidth * scale);
        int dstHeight = (int) (srcHeight * scale);

        return decodeSampledBitmap(path, dstWidth, dstHeight);
    }

    private Button resetButton;
    private RotateView rotateView;
    private SeekBar seekBar;
    private float rotation;
    private Bitmap photo;
    /**
     * Midpoint of the 0..100 seek bar; at this progress the image has no tilt.
     */
    private final float defaultProgress = 50f;
    /**
     * A single matrix shared with rotateView, through which the seek bar tilt and the mirroring
     * are applied.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Kept so that the next save can recycle the previous crop before making a new one.
     */
    private Bitmap croppedBitmap;

    /**
     * Loads the photo and wires every control to rotateView. It runs only after permissions are
     * settled, from onCreate or from onRequestPermissionsResult.
     */
    private void initCropView() {

        try {
            // Any exception here only shows a toast and leaves photo null, which the check below
            // handles.
            if (isStartMode()) {
                Uri imageUri = Uri.parse(getIntent().getStringExtra("image_path"));
                String file = copyUriToTempFile(imageUri);
                photo = loadScaledBitmap(this, file);
            } else {
                photo = loadScaledBitmap(this, getIntent().getStringExtra("image_path"));
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "Try again " + e.getMessage());
        }

        // A placeholder drawable stands in when decoding failed, so the rest of setup always has a
        // bitmap with a size.
        if (photo == null) {
            photo = BitmapFactory.decodeResource(getResources(), R.drawable.no_photo);
            AppUtils.showToast(this, "Try original photo.");
        }

        Button btnFree = findViewById(R.id.btn_free);
        Button btn11 = findViewById(R.id.btn_1_1);
        Button btn34 = findViewById(R.id.btn_3_4);
        Button btn43 = findViewById(R.id.btn_4_3);
        Button btn916 = findViewById(R.id.btn_9_16);
        Button btn169 = findViewById(R.id.btn_16_9);
        Button btnOrigin = findViewById(R.id.btn_origin);

        btnFree.setOnClickListener(this);
        btnOrigin.setOnClickListener(this);
        btn11.setOnClickListener(this);
        btn34.setOnClickListener(this);
        btn43.setOnClickListener(this);
        btn169.setOnClickListener(this);
        btn916.setOnClickListener(this);

        rotateView = findViewById(R.id.rotate);
        // The crop view is sized to the decoded, scaled bitmap rather than the original file, so
        // crop coordinates are in scaled pixels.
        rotateView.setImageSize(photo.getWidth(), photo.getHeight());
        rotateView.setRectPadding(20);

        RectF fullRect = new RectF(0f, 0f, photo.getWidth(), photo.getHeight());
        rotateView.setPhotoBounds(fullRect);
        rotateView.setImageBitmap(photo);
        rotateView.setImageMatrix(imageMatrix);
        rotateView.setOperatedListener(new RotateOperations.OperatedListener() {
            @Override
            public void onOperated() {
                resetButton.setVisibility(View.VISIBLE);
            }
        });
        rotateView.setCropListener(new RotateView.CropListener() {
            @Override
            public void onCropStart() {
                seekBar.setVisibility(View.GONE);
            }

            @Override
            public void onCropEnd() {
                seekBar.setVisibility(View.VISIBLE);
            }
        });
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setMax(100);
        // Starting at 50 puts the bar at zero degrees.
        seekBar.setProgress((int) defaultProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unless the bar is already there, the reset handler clears seekReady before
                // calling setProgress(50), so the callback that call triggers re-arms the flag
                // instead of rotating.
                if (seekReady) {
                    // map progress 0..100 to an angle of -45..45 degrees
                    float angle = (progress - defaultProgress) / defaultProgress * 45f;
                    // Example: progress 75 gives (75 - 50) / 50 * 45 = 22.5 degrees, and progress
                    // 0 gives -45.
                    rotateView.rotateImage(angle, imageMatrix);
                    rotateView.applyRotation();
                } else {
                    seekReady = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar ends the rotation gesture in the view.
                rotateView.finishRotation();
            }
        });

        resetButton = findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButton.setVisibility(View.GONE);
                rotation = 0;
                // No callback comes when the bar already stands at the midpoint.
                seekReady = seekBar.getProgress() == (int) defaultProgress;
                // Sets the ratio back to free (0), then restores the image, rectangle and display
                // before the bar returns to the midpoint.
                rotateView.setRectRatio(0);
                rotateView.resetImage();
                rotateView.resetRect();
                rotateView.refresh();
                seekBar.setProgress((int) defaultProgress);
            }
        });

        findViewById(R.id.btn_flip_moriior).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateView.flipHorizontal(imageMatrix);
                // Mirroring reverses the direction of any tilt, so the tracked angle changes sign.
                rotation = -rotation;
            }
        });

        findViewById(R.id.btn_flip_90).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateView.rotate90();
            }
        });

        findViewById(R.id.btn_invalide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateView.invalidateCrop();
            }
        });

        findViewById(R.id.btn_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateView.crop();
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropAndFinish(R.id.btn_done);
            }
        });
    }

    /**
     * Read by the seek bar listener; a reset sets it false for exactly one progress callback.
     */
    private boolean seekReady = true;

    /**
     * Requests all three permissions only when none of them is granted, then returns false so
     * setup waits for onRequestPermissionsResult. Below Android M, or when any one permission is
     * already granted, it returns true at once.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // runtime permissions exist only from Android M on
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);//ask permission to user
                return false;
            }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // As in checkPermissions, any one grant is enough: recent Android versions never grant
        // WRITE_EXTERNAL_STORAGE. The request code is not checked.
        boolean granted = false;
        for (int result : grantResults) granted |= result == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            initCropView();
        } else {

            // finish only marks the activity to close, so the toast after it is still shown.
            finish();
            AppUtils.showToast(CropActivity.this, "You don't have SdCard or Camera Permission");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_crop_view);
        setupActionBar();
        AdHelper.init(this);
        // When the permission dialog is needed, setup happens later in onRequestPermissionsResult.
        if (checkPermissions())
            initCropView();


    }

    @Override
    public void onBackPressed() {
        AdHelper.showInterstitial(this);
        super.onBackPressed();
    }

    /**
     * The trigger is disabled so repeated taps cannot save twice, and it is re-enabled if anything
     * throws. Any earlier cropped bitmap is recycled before a new one replaces it. If the PNG
     * cannot be written, the activity stays open and says so.
     */
    private void cropAndFinish(int id) {
        try {
            findViewById(id).setEnabled(false);
            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
                croppedBitmap = null;
            }
            // If getCroppedBitmap throws, the catch re-enables the trigger and shows the message.
            croppedBitmap = rotateView.getCroppedBitmap();
            String path = saveTempPng(croppedBitmap);
            // A null path from saveTempPng is turned into an exception so that it goes down the
            // same recovery path as a crop failure.
            if (path == null) throw new IOException("The cropped image could not be saved.");
            Intent data = new Intent();
            // Callers read the path of the saved crop from this extra.
            data.putExtra("temp_photoX", path);
            setResult(RESULT_OK, data);
            AdHelper.showInterstitial(this);
            finish();
        } catch (Exception e) {
            findViewById(id).setEnabled(true);
            // The empty string prefix turns a null message into the text "null" instead of passing
            // null.
            AppUtils.showToast(CropActivity.this, "" + e.getMessage());
        }
    }

    
    @Override
    public void onClick(View view) {
        // Moving the bar to the midpoint goes through its listener, so a tilted image returns to
        // zero degrees before the crop shape changes. Nothing happens if the bar already stands at
        // 50.
        seekBar.setProgress((int) defaultProgress);
        int id = view.getId();
        // btn_origin passes the photo's own ratio, height over width.
        if (id == R.id.btn_origin) {
            rotateView.changeRectRatio((float) photo.getHeight() / photo.getWidth());
        } else if (id == R.id.btn_free) {
            rotateView.changeRectRatio(0);
            return;
        } else if (id == R.id.btn_1_1) {
            // Ratios are height over width: 1 is square, 4/3 is taller than wide for 3:4, 9/16 is
            // wide for 16:9, and 0 means free.
            rotateView.changeRectRatio(1);
        } else if (id == R.id.btn_3_4) {
            rotateView.changeRectRatio((float) (4.0 / 3.0));
        } else if (id == R.id.btn_4_3) {
            rotateView.changeRectRatio((float) (3.0 / 4.0));
        } else if (id == R.id.btn_16_9) {
            rotateView.changeRectRatio((float) (9.0 / 16.0));
        } else if (id == R.id.btn_9_16) {
            rotateView.changeRectRatio((float) (16.0 / 9.0));
        }
    }

    /**
     * Shows the up arrow, whose press reaches onOptionsItemSelected as android.R.id.home.
     */
    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ot_done_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Home goes through onBackPressed so that AdHelper.showInterstitial runs. The menu done item
        // behaves like btn_done.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.doneCropLib) {
            cropAndFinish(R.id.doneCropLib);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
