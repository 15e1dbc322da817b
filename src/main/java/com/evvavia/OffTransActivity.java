/*
 * Runs an offline translation screen: text enters the source field by typing, dictation, a shared
 * or opened intent, or an image scan, and each change is posted to a TranslatorModel view model
 * whose translatedText result is observed and shown in the target view. The chosen languages are
 * kept as four fields, a plain code and a mic locale for each side, and saveLangPrefs mirrors them
 * into PrefsStore so swapLanguages can read them back crosswise. Image input runs from a camera or
 * gallery chooser into tempImageFile, then through CropActivity, then through ML Kit text
 * recognition into the source field. A Dexter storage-permission request comes before both
 * scanning and intent handling, and fromIntent decides which of the two runs once it is granted.
 * showView switches among the main layout and the two language lists and uses the menu saved by
 * onCreateOptionsMenu.
 */
package com.evvavia;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fsapps.speakvoice.translator.plusdictation.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evvavia.cropper.mProvider;
import com.evvavia.model.LangUtils;
import com.evvavia.model.Language;
import com.evvavia.model.TranslatorModel;

import adapter.LanguageAdapter;
import app.db.TranslationDatabase;
import app.dialog.BackPressDialog;
import app.dialog.OfflineSavedDialog;
import app.util.AdHelper;
import app.util.AdsEnabledChecker;
import app.util.AppUtils;
import app.util.LangCodes;
import app.util.PrefsStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements BackPressDialog.BackDialogListener so that confirming the exit dialog reaches
 * onYesClicked, which releases the media player and finishes the activity.
 */
public class OffTransActivity extends AppCompatActivity implements BackPressDialog.BackDialogListener {
  /**
   * All four launchers are registered in registerLaunchers during onCreate, because AndroidX
   * requires registerForActivityResult to be called before the activity reaches the started state.
   */
  private ActivityResultLauncher<Intent> cropLauncher, pickImageLauncher, settingsLauncher, speechLauncher;
  private PrefsStore prefs;
  private EditText sourceText;
  private TextView targetText;
  private MediaPlayer mediaPlayer;
  private Context appContext;
  private ListView sourceLangList, targetLangList;
  /**
   * The mic codes are locale tags such as en-US that go to speech recognition and
   * AppUtils.buildSpeechUrl. The plain codes such as en build the Language values for the model.
   * loadLanguageCodes fills all four, falling back to en-US, ar-SA, en and ar.
   */
  private String sourceMicCode, targetMicCode, sourceCode, targetCode;
  private TranslatorModel translatorModel;
  /**
   * Shared by the camera output URI, the copy of a picked gallery image and the path handed to the
   * cropper. prepareTempFile sets it.
   */
  private File tempImageFile;
  private LinearLayout mainLayout;
  private TextView sourceLangSelector, targetLangSelector;
  private TextView sourceLangLabel, targetLangLabel;
  /**
   * Read after the permission grant: true runs handleIncomingIntent, false runs openCamera.
   */
  private boolean fromIntent = false;
  private LanguageAdapter langAdapter;
  private OfflineSavedDialog langDialog;
  /**
   * Stays null until onCreateOptionsMenu runs, and showView dereferences it without a check.
   */
  private Menu optionsMenu;
  private BackPressDialog backPressDialog;
  /**
   * Holds the codes of downloaded models from the availableModels observer. buildLanguageList
   * calls contains on it to set each entry's downloaded flag.
   */
  private List downloadedCodes;
  /**
   * The icon and spinner pair passed to the most recent playAudio call, kept so the next call can
   * put that pair back to its idle state.
   */
  private ImageView playIcon;
  private ProgressBar playProgress;

  /**
   * Adds a space and a down triangle, for example "English" becomes "English ▾". getLangName
   * removes exactly this suffix, so the two methods must change together.
   */
  private String appendDropArrow(String lang) {
    return lang + " " + "\u25BE";
  }

  /**
   * Saves only when both texts are longer than four characters: "Hello" (5) qualifies, "Hi" (2)
   * does not. insertTranslation returns an id above zero on success. The database is opened and
   * closed for each save.
   */
  private void saveTranslation() {
    String sourceStr = sourceText.getText().toString();
    String targetStr = targetText.getText().toString();
    String sLang = getLangName(sourceLangSelector);
    String tLang = getLangName(targetLangSelector);
    String message;
    if (sourceStr.length() > 4 && targetStr.length() > 4) {
      TranslationDatabase translationDatabase = new TranslationDatabase(this);
      translationDatabase.openWritableDatabase();
      long langIdAdded = translationDatabase.insertTranslation(sLang, tLang, sourceStr, targetStr);
      translationDatabase.close();
      message = langIdAdded > 0 ? "Text successfully saved" : "Text Save failed";
    } else message = "Text short or not found";
    AppUtils.showToast(this, message);
  }

  /**
   * Uses the app-specific external directory when storage is mounted and internal storage
   * otherwise. The fixed name makes each scan overwrite the previous image. On an exception only a
   * toast is shown, and tempImageFile keeps whatever it held before.
   */
  private void prepareTempFile() {
    try {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
        tempImageFile = new File(getExternalFilesDir(null), "temp_img");
      } else {
        tempImageFile = new File(getFilesDir(), "temp_img");
      }
    } catch (Exception e) {
      AppUtils.showToast(this, "No External Storage");
    }
  }

  /**
   * True only when the launching intent has both an action and a MIME type. onCreate uses this to
   * decide whether to process it as shared or opened content.
   */
  private boolean hasIntentAction() {
    Intent intent = getIntent();
    String action = intent.getAction();
    String type = intent.getType();
    return action != null && type != null;
  }

  /**
   * Below API 23 permissions are granted at install time, so the chosen path runs at once.
   * Otherwise Dexter requests read and write storage together.
   */
  private void requestStoragePermission() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      if (fromIntent) handleIncomingIntent();
      else openCamera();
    } else
      Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
        @Override
        public void onPermissionRationaleShouldBeShown(List list, PermissionToken permissionToken) {
          // Continues straight to the system prompt instead of showing a custom rationale.
          permissionToken.continuePermissionRequest();
        }

        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
          if (report.areAllPermissionsGranted()) {
            if (fromIntent) handleIncomingIntent();
            else openCamera();
          } else {
            // When a permission is permanently denied, the system dialog no longer appears, so the
            // user is sent to app settings instead. settingsLauncher re-runs this request on return.
            if (report.isAnyPermissionPermanentlyDenied()) {
              AppUtils.showToast(getApplicationContext(), "Allow permissions then try");
              showSettingsDialog();
            } else
              AppUtils.showToast(getApplicationContext(), "You don't have SdCard Permission");
          }
        }
      }).check();
  }

  /**
   * Copies in 1024-byte chunks until read returns -1. It closes neither stream, so the caller must
   * close both.
   */
  private void copyStream(InputStream src, OutputStream dst) throws IOException {
    byte[] buf = new byte[1024];
    int len;
    while ((len = src.read(buf)) != -1) {
      dst.write(buf, 0, len);
    }
  }

  /**
   * The same LanguageAdapter backs both language lists, so a filter applies to whichever list is
   * showing.
   */
  private void filterLanguages(String query) {
    langAdapter.filter(query);
  }

  /**
   * Dispatches on the intent action and on the MIME type prefix. Text is put in the source field.
   * For an image, the content URI goes to CropActivity with isStart true, which differs from
   * launchCropper, where isStart is false and a file path is passed.
   */
  private void handleIncomingIntent() {
    Intent intent = getIntent();
    String action = intent.getAction();
    String type = intent.getType();
    if (action == null || type == null) return;
    Uri uri;
    Intent cropIntent;
    switch (action) {
      // ACTION_MAIN only logs, so a plain launch that has a type changes nothing.
      case Intent.ACTION_MAIN: {
        Log.i("MainApp", " Main....");
        break;
      }
      case Intent.ACTION_SEND:
        if (type.startsWith("text/")) {
          String text = intent.getStringExtra(Intent.EXTRA_TEXT);
          if (text != null) sourceText.setText(text);
        } else if (type.startsWith("image/")) {
          // A shared image arrives in EXTRA_STREAM, while the view, edit and pick actions below
          // carry their URI in getData.
          uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
          if (uri == null) break;
          cropIntent = new Intent(this, CropActivity.class);
          cropIntent.putExtra("isStart", true);
          cropIntent.putExtra("image_path", uri.toString());
          cropLauncher.launch(cropIntent);
        }
        break;
      case Intent.ACTION_PICK:
      case Intent.ACTION_EDIT:
      case Intent.ACTION_VIEW:
        if (type.startsWith("text/")) {
          // Every line gets a trailing newline, so "a" and "b" read from the stream become
          // "a\nb\n".
          StringBuilder stringBuilder = new StringBuilder();
          Uri mUri = intent.getData();
          try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(openTextStream(mUri)));
            String line;
            while ((line = reader.readLine()) != null) {
              stringBuilder.append(line);
              stringBuilder.append('\n');
            }
            reader.close();
          } catch (Exception e) {}
          // Runs after the catch as well, so whatever was read before a failure, possibly nothing,
          // still replaces the source text.
          sourceText.setText(stringBuilder.toString());
          break;
        } else if (type.startsWith("image/")) {
          uri = intent.getData();
          if (uri == null) break;
          cropIntent = new Intent(this, CropActivity.class);
          cropIntent.putExtra("isStart", true);
          cropIntent.putExtra("image_path", uri.toString());
          cropLauncher.launch(cropIntent);
        }
        break;
    }
  }

  /**
   * For file URIs the path is made canonical, which resolves ".." segments and symlinks, and is
   * refused with FileNotFoundException when it is the app's data directory or lies inside it.
   * Other schemes go straight to the ContentResolver, and a null stream also becomes
   * FileNotFoundException.
   */
  private InputStream openTextStream(Uri uri) throws IOException {
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      String path = uri.getPath();
      if (path == null) throw new FileNotFoundException("No path");
      String filePath = new File(path).getCanonicalPath();
      String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
      // The separator suffix stops a sibling such as dataDir plus "2" from matching as a prefix,
      // while exact equality still catches the directory itself.
      if (filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator)) {
        throw new FileNotFoundException(path);
      }
    }
    InputStream in = getContentResolver().openInputStream(uri);
    if (in == null) throw new FileNotFoundException(uri.toString());
    return in;
  }

  /**
   * Drives both onBackPressed and the menu item toggling in showView.
   */
  private boolean isLanguageListVisible() {
    return findViewById(R.id.langListS).getVisibility() == View.VISIBLE || findViewById(R.id.langListT).getVisibility() == View.VISIBLE;
  }

  /**
   * Reads the MediaStore DATA column for the URI, and falls back to uri.getPath when the query
   * returns no cursor.
   */
  private String getFilePath(Uri uri, Context context) {
    String[] projection = {MediaStore.Images.Media.DATA};
    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
    String filePath;
    if (cursor != null) {
      cursor.moveToFirst();
      int columnIndex = cursor.getColumnIndex(projection[0]);
      filePath = cursor.getString(columnIndex);
      cursor.close();
    } else {
      filePath = uri.getPath();
    }
    return filePath;
  }

  private void loadLanguageCodes() {
    sourceMicCode = prefs.getString("src_mic_code", "en-US");
    targetMicCode = prefs.getString("tar_mic_code", "ar-SA");
    sourceCode = prefs.getString("src_code", "en");
    targetCode = prefs.getString("tar_code", "ar");
  }

  /**
   * Returns an empty string unless both texts are longer than two characters and the target is not
   * the progress placeholder. Callers test for that empty string. Otherwise the result looks like
   * "English:\nhi there\nArabic:\n…".
   */
  private String buildShareText() {
    String inputText = sourceText.getText().toString();
    String translatedText = targetText.getText().toString();
    if (inputText.length() > 2 && translatedText.length() > 2 && !translatedText.equals(getResources().getString(R.string.translate_progress))) {
      String inputTextLang = getLangName(sourceLangSelector) + ":\n" + inputText;
      String translatedTextLang = getLangName(targetLangSelector) + ":\n" + translatedText;
      return inputTextLang + "\n" + translatedTextLang;
    } else return "";
  }

  /**
   * Must run after setContentView. It also creates the PrefsStore and MediaPlayer that later
   * methods use without null checks.
   */
  private void bindViews() {
    prefs = new PrefsStore(this);
    mediaPlayer = new MediaPlayer();
    backPressDialog = new BackPressDialog(this);
    sourceText = findViewById(R.id.sourceText);
    targetText = findViewById(R.id.targetText);
    sourceLangList = findViewById(R.id.langListS);
    targetLangList = findViewById(R.id.langListT);
    sourceLangLabel = findViewById(R.id.sLanTV);
    targetLangLabel = findViewById(R.id.tLanTV);
    mainLayout = findViewById(R.id.mainView);
    sourceLangSelector = findViewById(R.id.sourceLangSelector);
    targetLangSelector = findViewById(R.id.targetLangSelector);
  }

  /**
   * Pairs each available language with LangCodes.MIC_CODES by index, so the two arrays must be in
   * the same order and MIC_CODES must be at least as long. downloadedCodes must already be set,
   * which the availableModels observer does right before calling this.
   */
  private List buildLanguageList(TranslatorModel model) {
    List<Language> langs = model.getAvailableLanguages();
    List<LangUtils> langArr = new ArrayList<>();
    String[] micCodes = LangCodes.MIC_CODES;
    for (int i = 0; i < langs.size(); i++) {
      LangUtils langUtils = new LangUtils();
      langUtils.setCode(langs.get(i).getCode());
      langUtils.setLang(langs.get(i).getDisplayName());
      langUtils.setMicCode(micCodes[i]);
      if (downloadedCodes.contains(langs.get(i).getCode())) langUtils.setDowned(1);
      else langUtils.setDowned(0);
      langArr.add(langUtils);
    }
    return langArr;
  }

  /**
   * The cropper reads the image from tempImageFile's path, with isStart false.
   */
  private void launchCropper() {
    Intent cropIntent = new Intent(this, CropActivity.class);
    cropIntent.putExtra("isStart", false);
    cropIntent.putExtra("image_path", tempImageFile.getPath());
    cropLauncher.launch(cropIntent);
  }

  /**
   * Called from onCreate before any launcher is used, including the launch that an incoming intent
   * triggers right afterwards.
   */
  private void registerLaunchers() {
    pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
      @Override
      public void onActivityResult(ActivityResult o) {
        onResult(o);
      }

      public void onResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
          Intent data = result.getData();
          // a camera capture has already written to tempImageFile; a picked image has to be copied there first
          boolean isCamera = (data == null || data.getData() == null) || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
          if (isCamera) launchCropper();
          else
            try {
              // A picked image is copied into tempImageFile, so the cropper always reads the same
              // file whether the image came from the camera or the gallery.
              InputStream inputStream = getContentResolver().openInputStream(data.getData());
              FileOutputStream fileOutputStream = new FileOutputStream(tempImageFile);
              if (inputStream != null) {
                copyStream(inputStream, fileOutputStream);
                fileOutputStream.close();
                inputStream.close();
                launchCropper();
              }
            } catch (Exception e) {
              AppUtils.showToast(appContext, "Try again " + e.getMessage());
            }
        }
      }
    });

    cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
      @Override
      public void onActivityResult(ActivityResult o) {
        onResult(o);
      }

      // CropActivity returns the cropped image location in the "temp_photoX" extra. The bitmap is
      // loaded scaled and given to ML Kit's Latin recognizer with rotation 0. The progress bar
      // shown here is hidden either in showRecognizedText or in the failure listener.
      public void onResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
          Intent data = result.getData();
          if (data != null) {
            setProgressVisible(true);
            String resultUri = data.getStringExtra("temp_photoX");
            Bitmap bitmap = CropActivity.loadScaledBitmap(OffTransActivity.this, resultUri);
            InputImage image = InputImage.fromBitmap(bitmap, 0);
            TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(image).addOnSuccessListener(new OnSuccessListener<Text>() {
              public void handleResult(Text result) {
                // The interstitial is requested before the recognized text is shown.
                AdHelper.showInterstitial(OffTransActivity.this);
                showRecognizedText(result);
              }

              @Override
              public void onSuccess(Text rcText) {
                handleResult(rcText);
              }
            }).addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                setProgressVisible(false);
                AppUtils.showToast(appContext, "Error in text recognizing " + e);
              }
            });
          }
        }
      }
    });

    speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
      @Override
      public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
          try {
            Intent data = result.getData();
            if (data != null) {
              // Recognizer results are ordered best first, so only the top hypothesis is used. The
              // cursor is then moved to the end of the text.
              ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
              if (text != null) sourceText.setText(text.get(0));
              sourceText.setSelection(sourceText.getText().length());
            }
          } catch (Exception ignored) {
          }
        }
      }
    });

    settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
      @Override
      public void onActivityResult(ActivityResult o) {
        onResult(o);
      }

      public void onResult(ActivityResult result) {
        // The settings screen gives no result code, so the request runs again on any return.
        requestStoragePermission();
      }
    });
  }

  /**
   * The source mic locale is passed both as the preference and as the language. Launching with no
   * speech recognizer installed throws, and the toast reports that.
   */
  private void startVoiceInput() {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, sourceMicCode);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sourceMicCode);
    try {
      speechLauncher.launch(intent);
    } catch (Exception er) {
      AppUtils.showToast(appContext, "Sorry! Your device doesn't support Speech to Text");
    }
  }

  /**
   * First returns the previously used icon pair to idle so that only one spinner shows. reset lets
   * the shared player be reused from any state before a new data source is set. The pair is stored
   * at the end even when an exception occurred.
   */
  private void playAudio(String speechUrl, ImageView playIcon, ProgressBar playProgress) {
    try {
      if (OffTransActivity.this.playIcon != null && OffTransActivity.this.playProgress != null) {
        toggleLoading(OffTransActivity.this.playIcon, OffTransActivity.this.playProgress, false);
      }
      toggleLoading(playIcon, playProgress, true);
      mediaPlayer.reset();
      mediaPlayer.setDataSource(speechUrl);
      mediaPlayer.prepareAsync();
      mediaPlayer.setOnPreparedListener(mp -> {
        toggleLoading(playIcon, playProgress, false);
        mp.start();
      });
      // Returning false reports the error as unhandled. The spinner is hidden before that.
      mediaPlayer.setOnErrorListener((mp, what, extra) -> {
        toggleLoading(playIcon, playProgress, false);
        return false;
      });
    } catch (Exception e) {
      toggleLoading(playIcon, playProgress, false);
    }
    this.playIcon = playIcon;
    this.playProgress = playProgress;
  }

  /**
   * Each recognized line is followed by a space and a newline, so lines "Hello" and "World" become
   * "Hello \nWorld \n". Setting the source text fires its TextWatcher, which starts a translation.
   */
  private void showRecognizedText(Text recognized) {
    List<Text.TextBlock> blocks = recognized.getTextBlocks();
    if (blocks.size() == 0) {
      setProgressVisible(false);
      AppUtils.showToast(this, "No text found.");
      return;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < blocks.size(); i++) {
      List<Text.Line> lines = blocks.get(i).getLines();
      for (int j = 0; j < lines.size(); j++) {
        sb.append(lines.get(j).getText()).append(" ").append("\n");
      }
    }
    setProgressVisible(false);
    sourceText.setText(sb.toString());
  }

  /**
   * replaceAll takes a regex, but the space and the triangle have no special meaning there, so the
   * suffix matches literally.
   */
  private String getLangName(TextView langLabel) {
    return langLabel.getText().toString().replaceAll((" " + "\u25BE"), "");
  }

  private void setActionBarTitle(String title) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setTitle(title);
    }
  }

  /**
   * The selectors show the name with the drop arrow, and the labels show the plain name.
   */
  private void updateLangLabels(String sourceLang, String targetLang) {
    sourceLangSelector.setText(appendDropArrow(sourceLang));
    targetLangSelector.setText(appendDropArrow(targetLang));
    sourceLangLabel.setText(sourceLang);
    targetLangLabel.setText(targetLang);
  }

  private void saveLangPrefs(String srcMicCode, String tarMicCode, String srcCode, String tarCode) {
    prefs.putString("src_mic_code", srcMicCode);
    prefs.putString("tar_mic_code", tarMicCode);
    prefs.putString("src_code", srcCode);
    prefs.putString("tar_code", tarCode);
  }

  /**
   * The placeholder stays until an observer replaces it. buildShareText treats it as "no
   * translation".
   */
  private void showProgressText(TextView text) {
    text.setText(appContext.getString(R.string.translate_progress));
  }

  /**
   * Pushes both languages to the model even when only one side changed, then relabels and saves,
   * so PrefsStore always matches the fields.
   */
  private void applyLanguageChange() {
    showView(mainLayout);
    showProgressText(targetText);
    Language src = new Language(sourceCode);
    Language tar = new Language(targetCode);
    translatorModel.sourceLang.setValue(src);
    translatorModel.targetLang.setValue(tar);
    updateLangLabels(src.getDisplayName(), tar.getDisplayName());
    saveLangPrefs(sourceMicCode, targetMicCode, sourceCode, targetCode);
  }

  /**
   * Hides all three views, then shows the one requested, so exactly one is visible afterwards. The
   * search item shows only over a language list, and the records item and the "Translator" title
   * only over the main layout.
   */
  private void showView(View view) {
    sourceLangList.setVisibility(View.GONE);
    targetLangList.setVisibility(View.GONE);
    mainLayout.setVisibility(View.GONE);
    view.setVisibility(View.VISIBLE);
    if (isLanguageListVisible()) {
      optionsMenu.findItem(R.id.search).setVisible(true);
      optionsMenu.findItem(R.id.trans_records).setVisible(false);
    } else {
      optionsMenu.findItem(R.id.search).setVisible(false);
      optionsMenu.findItem(R.id.trans_records).setVisible(true);
      setActionBarTitle("Translator");
    }
  }

  /**
   * Used around image text recognition only.
   */
  private void setProgressVisible(boolean visible) {
    if (visible) {
      findViewById(R.id.progressBarUX).setVisibility(View.VISIBLE);
    } else findViewById(R.id.progressBarUX).setVisibility(View.GONE);
  }

  private void toggleLoading(ImageView icon, ProgressBar running, boolean visible) {
    if (visible) {
      icon.setVisibility(View.GONE);
      running.setVisibility(View.VISIBLE);
    } else {
      running.setVisibility(View.GONE);
      icon.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The settings screen is opened through settingsLauncher, so returning from it repeats the
   * permission request.
   */
  private void showSettingsDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Need Permissions");
    builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
    builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        settingsLauncher.launch(intent);
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    builder.show();
  }

  private void copyToClipboard(String text) {
    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData clipData = ClipData.newPlainText("TextCopied", text);
    if (clipboardManager != null) {
      clipboardManager.setPrimaryClip(clipData);
      AppUtils.showToast(appContext, "Text Copied");
    }
  }

  /**
   * Moves the current translation into the source field, which triggers a new translation through
   * the TextWatcher. It then swaps the labels and reads the codes crosswise from prefs. For
   * example, en/ar with en-US/ar-SA becomes ar/en with ar-SA/en-US. This relies on prefs matching
   * the fields, which saveLangPrefs keeps true.
   */
  private void swapLanguages() {
    if (targetText.getText() != null) {
      sourceText.setText(targetText.getText().toString());
    }
    showProgressText(targetText);
    // swap labels
    String temp = getLangName(sourceLangSelector);
    updateLangLabels(getLangName(targetLangSelector), temp);
    // swap language codes
    sourceMicCode = prefs.getString("tar_mic_code", "ar-SA");
    targetMicCode = prefs.getString("src_mic_code", "en-US");
    sourceCode = prefs.getString("tar_code", "ar");
    targetCode = prefs.getString("src_code", "en");
    // persist
    saveLangPrefs(sourceMicCode, targetMicCode, sourceCode, targetCode);
    // update model
    translatorModel.sourceLang.setValue(new Language(sourceCode));
    translatorModel.targetLang.setValue(new Language(targetCode));
  }

  /**
   * Builds one explicit capture intent per installed camera app, each writing to fileUri, and puts
   * them in a chooser as EXTRA_INITIAL_INTENTS. The chooser's main entry is a gallery ACTION_PICK,
   * or ACTION_GET_CONTENT when nothing handles PICK. The result arrives in pickImageLauncher.
   */
  private void openCamera() {
    prepareTempFile();
    String state = Environment.getExternalStorageState();
    // With mounted storage the URI comes from AppUtils.getFileUri for tempImageFile, otherwise
    // mProvider.authorityUri is used.
    Uri fileUri = Environment.MEDIA_MOUNTED.equals(state) ? AppUtils.getFileUri(appContext, tempImageFile) : mProvider.authorityUri;
    List<Intent> cameraIntents = new ArrayList<>();
    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
    for (ResolveInfo res : listCam) {
      Intent intent = new Intent(captureIntent);
      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      intent.setPackage(res.activityInfo.packageName);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
      intent.putExtra("return-data", true);
      cameraIntents.add(intent);
    }
    Intent galleryIntent = new Intent();
    galleryIntent.setType("image/*");
    galleryIntent.setAction(Intent.ACTION_PICK);
    try {
      Intent finalIntent;
      if (galleryIntent.resolveActivity(getPackageManager()) == null)
        finalIntent = new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
      else finalIntent = galleryIntent;
      Intent chooserIntent = Intent.createChooser(finalIntent, "Select Source");
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
      pickImageLauncher.launch(chooserIntent);
    } catch (Exception e) {

    }
  }

  @Override
  public void onYesClicked() {
    if (mediaPlayer != null) mediaPlayer.release();
    finish();
  }

  /**
   * While a language list is showing, back returns to the main layout and requests an
   * interstitial. Otherwise it opens the exit confirmation dialog.
   */
  @Override
  public void onBackPressed() {
    if (isLanguageListVisible()) {
      showView(mainLayout);
      AdHelper.showInterstitial(this);
    } else backPressDialog.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppUtils.applyTheme(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ot_trans_activity);
    AdHelper.init(this);
    FrameLayout adContainer = findViewById(R.id.otm_adView);
    AdHelper.loadBanner(this, adContainer);
    setActionBarTitle("Translator");
    appContext = this;
    bindViews();
    try {
      translatorModel = new ViewModelProvider(this).get(TranslatorModel.class);
      sourceLangSelector.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          showView(sourceLangList);
          setActionBarTitle("Translate from");
        }
      });
      targetLangSelector.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          showView(targetLangList);
          setActionBarTitle("Translate to");
        }
      });
      loadLanguageCodes();
      updateLangLabels(new Language(sourceCode).getDisplayName(), new Language(targetCode).getDisplayName());
      // The model receives the saved languages before any text is posted, so the first translation
      // uses them.
      translatorModel.sourceLang.setValue(new Language(sourceCode));
      translatorModel.targetLang.setValue(new Language(targetCode));
      findViewById(R.id.buttonSwitchLang).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          swapLanguages();
        }
      });
      sourceText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          showProgressText(targetText);
          // Every edit shows the placeholder and posts the full text, so the model sees each
          // keystroke's result.
          translatorModel.sourceText.postValue(s.toString());
        }
      });
      // An error is shown as the source field's error indicator. A success clears that indicator
      // and writes the translation.
      translatorModel.translatedText.observe(this, new Observer<TranslatorModel.ResultOrError>() {
        public void handleResult(TranslatorModel.ResultOrError result) {
          if (result.error != null) {
            sourceText.setError(result.error.getLocalizedMessage());
          } else {
            sourceText.setError(null);
            targetText.setText(result.result);
          }
        }

        @Override
        public void onChanged(TranslatorModel.ResultOrError resultOrError) {
          handleResult(resultOrError);
        }
      });
      translatorModel.translatedText.observe(this, new Observer<TranslatorModel.ResultOrError>() {
        public void handleResult(TranslatorModel.ResultOrError result) {
          if (result.error != null) {
            sourceText.setError(result.error.getLocalizedMessage());
          } else {
            targetText.setText(result.result);
          }
        }

        @Override
        public void onChanged(TranslatorModel.ResultOrError resultOrError) {
          handleResult(resultOrError);
        }
      });
      // Runs each time the downloaded-model list changes. It rebuilds the language list and one
      // shared adapter, and the item listeners index into that freshly built list.
      translatorModel.availableModels.observe(this, new Observer<List>() {
        public void handleModels(List models) {
          downloadedCodes = models;
          List langs = buildLanguageList(translatorModel);
          langAdapter = new LanguageAdapter(appContext, langs, translatorModel);
          sourceLangList.setAdapter(langAdapter);
          targetLangList.setAdapter(langAdapter);
          sourceLangList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
              sourceCode = ((LangUtils) langs.get(position)).getCode();
              sourceMicCode = ((LangUtils) langs.get(position)).getMicCode();
              applyLanguageChange();
              AdHelper.showInterstitial(OffTransActivity.this);
            }
          });
          targetLangList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
              targetCode = ((LangUtils) langs.get(position)).getCode();
              targetMicCode = ((LangUtils) langs.get(position)).getMicCode();
              applyLanguageChange();
              AdHelper.showInterstitial(OffTransActivity.this);
            }
          });
          // The flag is cleared before the dialog is shown, so the offline-languages dialog
          // appears only the first time models load while the flag is unset.
          if (prefs.getBoolean("showDialog", true)) {
            prefs.putBoolean("showDialog", false);
            langDialog = new OfflineSavedDialog(OffTransActivity.this, langs, translatorModel);
            langDialog.show();
          }
        }

        @Override
        public void onChanged(List list) {
          handleModels(list);
        }
      });
      findViewById(R.id.ot_Clear).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          sourceText.setText("");
        }
      });
      findViewById(R.id.add_DB).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          saveTranslation();
        }
      });
      findViewById(R.id.mic_Listen).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          startVoiceInput();
        }
      });
      findViewById(R.id.ot_Copied).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // A "Generated by" line is appended before copying. The empty-string check mirrors
          // buildShareText's rules.
          String plainText = buildShareText();
          if (plainText.length() > 0) {
            plainText += "\n" + "Generated by : https://translator-app.example/get";
            copyToClipboard(plainText);
          } else AppUtils.showToast(appContext, "Text short or not found");
        }
      });
      findViewById(R.id.ot_Share).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          String plainText = buildShareText();
          if (plainText.length() > 0) {
            plainText += "\n" + "Generated by : https://translator-app.example/get";
            AppUtils.shareText(appContext, "Translator App", plainText);
          } else AppUtils.showToast(appContext, "Text short or not found");
        }
      });
      // Clearing fromIntent makes a granted permission lead to the camera chooser and not to the
      // launching intent.
      findViewById(R.id.ot_Scan).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          fromIntent = false;
          requestStoragePermission();
        }
      });
      findViewById(R.id.mic_conversation).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          startActivity(new Intent(appContext, TalkingActivity.class));
        }
      });
      findViewById(R.id.en_spk_src).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Speech needs a network connection, which AdsEnabledChecker.isConnected checks. The
          // source side speaks with the source mic locale.
          if (new AdsEnabledChecker(appContext).isConnected()) {
            ImageView speaker = findViewById(R.id.en_spk_src);
            ProgressBar wait = findViewById(R.id.play_wait_src);
            String srcStr = sourceText.getText().toString();
            if (!TextUtils.isEmpty(srcStr)) {
              String speechUrlSRC = AppUtils.buildSpeechUrl(srcStr, sourceMicCode);
              playAudio(speechUrlSRC, speaker, wait);
            } else AppUtils.showToast(appContext, "No Text Found");
          } else AppUtils.showToast(appContext, "No Internet Connection");
        }
      });
      findViewById(R.id.en_spk_tar).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (new AdsEnabledChecker(appContext).isConnected()) {
            ImageView speaker = findViewById(R.id.en_spk_tar);
            ProgressBar wait = findViewById(R.id.play_wait_tar);
            String targetStr = targetText.getText().toString();
            if (!TextUtils.isEmpty(targetStr)) {
              String speechUrlTAR = AppUtils.buildSpeechUrl(targetStr, targetMicCode);
              playAudio(speechUrlTAR, speaker, wait);
            } else AppUtils.showToast(appContext, "No Text Found");
          } else AppUtils.showToast(appContext, "No Internet Connection");
        }
      });
      // Posts the current text again, so the user can retry without editing it.
      findViewById(R.id.translate).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          showProgressText(targetText);
          translatorModel.sourceText.postValue(sourceText.getText().toString());
        }
      });
      registerLaunchers();
      // Runs after registerLaunchers because handling an image intent launches cropLauncher.
      if (hasIntentAction()) {
        fromIntent = true;
        requestStoragePermission();
      } else {
        fromIntent = false;
      }
    } catch (Exception e) {
      AppUtils.showToast(appContext, "Their is some technical issue try later");
    }
  }

  /**
   * Saves the menu for showView. The search view filters the language lists with lowercase text in
   * the default locale. The menu starts in the main-layout state, with search hidden and records
   * shown.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.ot_main_menu, menu);
    optionsMenu = menu;
    SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
    SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
    if (searchManager != null) {
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
          return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
          // An empty query stays empty, which lets the adapter return to the full list.
          String text = s.isEmpty() ? "" : s.toLowerCase(Locale.getDefault());
          filterLanguages(text);
          return false;
        }
      });
    }
    optionsMenu.findItem(R.id.search).setVisible(false);
    optionsMenu.findItem(R.id.trans_records).setVisible(true);
    return true;
  }

  @Override
  protected void onDestroy() {
    if (mediaPlayer != null) mediaPlayer.release();
    AdHelper.destroyAds();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar's up arrow behaves exactly like the back button.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    if (item.getItemId() == R.id.trans_records) {
      // Falls through to the superclass after starting RecordsActivity.
      startActivity(new Intent(this, RecordsActivity.class));
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Ad pause and resume follow the activity lifecycle, and onDestroy releases the player and the
   * ads.
   */
  @Override
  protected void onPause() {
    AdHelper.pauseAds();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    AdHelper.resumeAds();
  }
}
