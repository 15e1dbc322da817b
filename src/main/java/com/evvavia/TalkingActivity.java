/*
 * Runs a two-way spoken conversation screen. Each side taps its own button to launch the system
 * speech recognizer in its language. The recognized text goes to a shared TranslatorModel, and
 * each translation result observed back becomes a listed entry that is spoken aloud through one
 * MediaPlayer and can be copied or shared. The language pair is kept both in fields (language
 * codes and recognizer mic codes) and in PrefsStore under four keys, and the selectors, the swap
 * button and the list picks keep the two in step. Three panels share one area; showView makes one
 * of them visible and switches the menu between search and share.
 */
package com.evvavia;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;

import adapter.ConversationAdapter;
import adapter.LanguageAdapter;
import app.dialog.OfflineSavedDialog;
import app.util.AdHelper;
import app.util.AppUtils;
import app.util.LangCodes;
import app.util.PrefsStore;

import com.fsapps.speakvoice.translator.plusdictation.R;
import com.evvavia.model.ConModel;
import com.evvavia.model.LangUtils;
import com.evvavia.model.Language;
import com.evvavia.model.TranslatorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TalkingActivity extends AppCompatActivity {

    private TextView sourceLangSelector, targetLangSelector;
    private ListView sourceLangList, targetLangList, conversationList;
    private LinearLayout mainView;
    private OfflineSavedDialog languageDialog;
    /**
     * Mic codes are the locale tags sent to the recognizer, while the plain codes build Language
     * values for translation; spokenText and translatedText hold the latest turn and are emptied
     * by clearTexts.
     */
    private String sourceMicCode, targetMicCode, targetCode, sourceCode, spokenText, translatedText;
    private PrefsStore prefs;
    private LanguageAdapter languageAdapter;
    private ActivityResultLauncher<Intent> speechLauncher;
    private Context context;
    private MediaPlayer player;
    private boolean exitPressed = false;
    private ConversationAdapter conversationAdapter;
    /**
     * ConModel entries in the order they were added; every ConversationAdapter is built over this
     * same list, and sharing and long-press copy read from it.
     */
    private List conversation;
    /**
     * Set in onCreateOptionsMenu; showView reads it to switch menu items.
     */
    private Menu optionsMenu;
    /**
     * 0 while the first side speaks and 1 while the second does; stored as each entry's reg id and
     * turned into the "1st:" or "2nd:" label.
     */
    private int direction = 0;
    private TranslatorModel translatorModel;
    /**
     * Codes of downloaded models as reported by availableModels; buildLangs reads it, so it must
     * be set before that call.
     */
    private List downloadedCodes;

    /**
     * The suffix must match the one textWithoutArrow strips, or swapped names would keep the arrow
     * twice.
     */
    private String withArrow(String text) { return text + " ▾"; }

    private void filterLanguages(String q) { languageAdapter.filter(q); }

    /**
     * A list counts as open when either list view is visible; back handling and showView use this
     * to tell list mode from conversation mode.
     */
    private boolean isLangListVisible() {
        return findViewById(R.id.langListS).getVisibility() == View.VISIBLE
                || findViewById(R.id.langListT).getVisibility() == View.VISIBLE;
    }

    /**
     * Defaults apply only to keys never saved; savePrefs always writes all four together.
     */
    private void loadPrefs() {
        sourceMicCode = prefs.getString("src_mic_code", "en-US");
        targetMicCode = prefs.getString("tar_mic_code", "ar-SA");
        sourceCode = prefs.getString("src_code", "en");
        targetCode = prefs.getString("tar_code", "ar");
    }

    /**
     * Each entry gives a label line, the spoken text and the translation, then a blank line; e.g.
     * one entry with reg id 1, "hello" and "hola" yields "2nd:\nhello\nhola\n\n". A null or empty
     * list returns the empty string, which the share action treats as nothing to share.
     */
    private String buildShareText() {
        StringBuilder sb = new StringBuilder();
        if (conversation != null && conversation.size() > 0) {
            for (int i = 0; i < conversation.size(); i++) {
                ConModel model = (ConModel) conversation.get(i);
                sb.append(model.getRegId() == 0 ? "1st:\n" : "2nd:\n")
                    .append(model.getSpeech()).append("\n").append(model.getTranslate()).append("\n\n");
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Creates the preference store, so it must run before loadPrefs, and it looks up views, so it
     * must run after setContentView.
     */
    private void bindViews() {
        prefs = new PrefsStore(this);
        sourceLangList = findViewById(R.id.langListS);
        targetLangList = findViewById(R.id.langListT);
        mainView = findViewById(R.id.mainView);
        sourceLangSelector = findViewById(R.id.sourceLangSelector);
        targetLangSelector = findViewById(R.id.targetLangSelector);
        findViewById(R.id.leftC).setOnClickListener(v -> startSourceSpeech());
        findViewById(R.id.rightC).setOnClickListener(v -> startTargetSpeech());
    }

    /**
     * Builds one LangUtils per available language, pairing its code and display name with a mic
     * code and a downloaded flag.
     */
    private List buildLangs(TranslatorModel t) {
        List<Language> langs = t.getAvailableLanguages();
        List<LangUtils> langUtilsList = new ArrayList<>();
        String[] mics = LangCodes.MIC_CODES;
        for (int i = 0; i < langs.size(); i++) {
            LangUtils langUtils = new LangUtils();
            langUtils.setCode(langs.get(i).getCode());
            // Each entry takes its mic code from LangCodes.MIC_CODES at the same index, so that
            // array must hold at least as many entries as getAvailableLanguages, in the same
            // order, or this throws.
            langUtils.setLang(langs.get(i).getDisplayName());
            langUtils.setMicCode(mics[i]);
            // Flag is 1 when this code is among the downloaded models and 0 otherwise.
            if (downloadedCodes.contains(langs.get(i).getCode())) langUtils.setDowned(1);
            else langUtils.setDowned(0);
            langUtilsList.add(langUtils);
        }
        return langUtilsList;
    }

    /**
     * Registration happens from onCreate, since registerForActivityResult must be called before
     * the activity is started.
     */
    private void registerSpeechLauncher() {
        speechLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled or failed recognition leaves all state as it was.
                        if (result.getResultCode() != RESULT_OK) return;
                        try {
                            Intent i = result.getData();
                            if (i == null) return;
                            ArrayList<String> res = i.getStringArrayListExtra(
                                    RecognizerIntent.EXTRA_RESULTS);
                            if (res != null) {
                                // Only the first candidate is used; an empty result list throws
                                // here and the catch drops the turn. Posting to sourceText hands
                                // the text to the shared model, and the entry itself is added
                                // later by the translatedText observer, which reads spokenText set
                                // here.
                                spokenText = res.get(0);
                                translatorModel.sourceText.postValue(spokenText);
                            }
                        } catch (Exception ignored) {}
                    }
                });
    }

    /**
     * Sends the same tag as both preferred and main language, with the free-form model and partial
     * results. If no activity can handle the intent, launch throws and a toast is shown instead.
     */
    private void startSpeech(String lang) {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, lang);
        i.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        i.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
        i.putExtra("android.speech.extra.LANGUAGE", lang);
        try {
            speechLauncher.launch(i);
        } catch (Exception e) {
            AppUtils.showToast(context, "Sorry! Your device doesn't support Speech to Text");
        }
    }

    /**
     * One player is reused for every clip: reset returns it to idle so a new source can be set
     * even mid-playback. Playback starts from the prepared callback, because prepareAsync returns
     * before the stream is ready.
     */
    private void playAudio(String ttsUrl) {
        try {
            player.reset();
            player.setDataSource(ttsUrl);
            player.prepareAsync();
            player.setOnPreparedListener(player -> player.start());
            player.setOnErrorListener((mp, what, extra) -> false);
        } catch (Exception ignored) {}
    }

    /**
     * Removes every " ▾" to recover the bare display name that showLangNames set.
     */
    private String textWithoutArrow(TextView tv) {
        return tv.getText().toString().replaceAll(" ▾", "");
    }

    /**
     * setValue applies at once on the main thread, unlike the postValue used for recognized text.
     */
    private void clearTexts() { spokenText = ""; translatedText = ""; translatorModel.sourceText.setValue(null); }

    /**
     * The action bar title serves as the screen label; the up arrow it enables is handled as back
     * in onOptionsItemSelected.
     */
    private void showSubtitle(String text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(text);
        }
    }

    private void showLangNames(String src, String tar) {
        sourceLangSelector.setText(withArrow(src));
        targetLangSelector.setText(withArrow(tar));
    }

    /**
     * Argument order is source mic, target mic, source code, target code.
     */
    private void savePrefs(String smc, String tmc, String sc, String tc) {
        prefs.putString("src_mic_code", smc);
        prefs.putString("tar_mic_code", tmc);
        prefs.putString("src_code", sc);
        prefs.putString("tar_code", tc);
    }

    /**
     * Called after a list pick changed one side: returns to the conversation, pushes the pair to
     * the model, shows both display names and saves all four values.
     */
    private void applyLangs() {
        showView(mainView);
        Language s = new Language(sourceCode);
        Language t = new Language(targetCode);
        translatorModel.sourceLang.setValue(s);
        translatorModel.targetLang.setValue(t);
        showLangNames(s.getDisplayName(), t.getDisplayName());
        savePrefs(sourceMicCode, targetMicCode, sourceCode, targetCode);
    }

    /**
     * All three panels are hidden first, so showing mainView also closes any open list. The menu
     * then offers search only while a list is open and share otherwise; this relies on optionsMenu
     * already being created.
     */
    private void showView(View v) {
        sourceLangList.setVisibility(View.GONE);
        targetLangList.setVisibility(View.GONE);
        mainView.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
        if (isLangListVisible()) {
            optionsMenu.findItem(R.id.search).setVisible(true);
            optionsMenu.findItem(R.id.share_conversation).setVisible(false);
        } else {
            optionsMenu.findItem(R.id.search).setVisible(false);
            optionsMenu.findItem(R.id.share_conversation).setVisible(true);
            showSubtitle("Conversation");
        }
    }

    /**
     * The toast appears only when the clipboard service was found.
     */
    private void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData cd = ClipData.newPlainText("TextCopied", text);
        if (cm != null) {
            cm.setPrimaryClip(cd);
            AppUtils.showToast(context, "Text Copied");
        }
    }

    /**
     * Sets up a turn for the first side: its language is translated into the second one, and
     * recognition uses the first side's mic code.
     */
    public void startSourceSpeech() {
        direction = 0;
        clearTexts();
        translatorModel.sourceLang.setValue(new Language(sourceCode));
        translatorModel.targetLang.setValue(new Language(targetCode));
        startSpeech(sourceMicCode);
    }

    /**
     * Reverses the pair in the model only; fields and saved preferences keep their order, so the
     * next startSourceSpeech restores it.
     */
    public void startTargetSpeech() {
        direction = 1;
        clearTexts();
        translatorModel.sourceLang.setValue(new Language(targetCode));
        translatorModel.targetLang.setValue(new Language(sourceCode));
        startSpeech(targetMicCode);
    }

    @Override
    public void onBackPressed() {
        // With a list open, back only returns to the conversation.
        if (isLangListVisible()) {
            showView(mainView);
            return;
        }
        // A second back press within 5 seconds leaves the screen
        if (exitPressed) {
            AdHelper.showInterstitial(this);
            // The player is released here as well as in onDestroy, since leaving may not be
            // immediate.
            if (player != null) player.release();
            super.onBackPressed();
        }
        // Arms the flag and clears it again after 5000 ms.
        exitPressed = true;
        new Handler().postDelayed(() -> exitPressed = false, 5000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect for the inflated views.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_convs_activity);
        AdHelper.init(this);
        AdHelper.loadBanner(this, findViewById(R.id.otc_adView));
        showSubtitle("Conversation");
        // Toasts, adapters and the share call all use this activity as their context.
        context = this;
        player = new MediaPlayer();
        conversation = new ArrayList<>();
        conversationList = findViewById(R.id.conversationList);
        bindViews();
        try {
            // Scoped to this activity, so the model and its live data survive configuration
            // changes.
            translatorModel = new ViewModelProvider(this).get(TranslatorModel.class);
            sourceLangSelector.setOnClickListener(v -> {
                clearTexts();
                showView(sourceLangList);
                showSubtitle("Language 1st");
            });
            targetLangSelector.setOnClickListener(v -> {
                clearTexts();
                showView(targetLangList);
                showSubtitle("Language 2nd");
            });
            // Restores the saved pair and pushes it to the model so the first turn uses it.
            loadPrefs();
            showLangNames(new Language(sourceCode).getDisplayName(),
                    new Language(targetCode).getDisplayName());
            translatorModel.sourceLang.setValue(new Language(sourceCode));
            translatorModel.targetLang.setValue(new Language(targetCode));
            // Swap both languages, reading the saved pair crosswise
            findViewById(R.id.buttonSwitchLang).setOnClickListener(v -> {
                clearTexts();
                String sourceName = textWithoutArrow(sourceLangSelector);
                String targetName = textWithoutArrow(targetLangSelector);
                showLangNames(targetName, sourceName);
                // Reads the stored values rather than the fields, giving each side the other's;
                // e.g. saved en/ar becomes source ar and target en, and saving again means a
                // second swap brings back en/ar.
                targetMicCode = prefs.getString("src_mic_code", "en-US");
                sourceMicCode = prefs.getString("tar_mic_code", "ar-SA");
                targetCode = prefs.getString("src_code", "en");
                sourceCode = prefs.getString("tar_code", "ar");
                savePrefs(sourceMicCode, targetMicCode, sourceCode, targetCode);
                translatorModel.sourceLang.setValue(new Language(sourceCode));
                translatorModel.targetLang.setValue(new Language(targetCode));
            });
            // Keeps translatedText current from every result; errors are only logged.
            translatorModel.translatedText.observe(this, model -> {
                if (model.error != null) Log.d(">>>", model.error.toString());
                else translatedText = model.result;
            });
            // Adds a conversation entry only when both the spoken text and its translation are
            // non-empty. Starting speech, opening a language list or swapping clears both and the
            // source text, so an earlier text is not translated again and appended.
            translatorModel.translatedText.observe(this, model -> {
                if (model.error != null) {
                    Log.e(">>>", model.error.toString());
                } else if (spokenText != null && spokenText.length() > 0
                        && model.result != null && model.result.length() > 0) {
                    // The entry records who spoke, both texts and, when known, both language
                    // codes.
                    ConModel conModel = new ConModel();
                    translatedText = model.result;
                    conModel.setRegId(direction);
                    conModel.setSpeech(spokenText);
                    conModel.setTranslate(translatedText);
                    Language sle = translatorModel.sourceLang.getValue();
                    Language tle = translatorModel.targetLang.getValue();
                    if (sle != null && sle.getCode() != null)
                        conModel.setSrcLang(sle.getCode());
                    if (tle != null && tle.getCode() != null) {
                        conModel.setTarLang(tle.getCode());
                        // Speaks the translation in the target language from a URL built from the
                        // text and that code.
                        playAudio(AppUtils.buildSpeechUrl(translatedText, tle.getCode()));
                    }
                    conversation.add(conModel);
                    // A new adapter is built over the same list each time; transcript mode plus
                    // selecting the last row keeps the newest entry in view.
                    conversationAdapter = new ConversationAdapter(context, conversation);
                    conversationList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    conversationList.setAdapter(conversationAdapter);
                    conversationList.setSelection(conversationAdapter.getCount() - 1);
                    // Long press copies one entry in the same format as sharing; returning false
                    // leaves the event unconsumed.
                    conversationList.setOnItemLongClickListener((parent, view, pos, id) -> {
                        StringBuilder sb = new StringBuilder();
                        ConModel cm = (ConModel) conversation.get(pos);
                        sb.append(cm.getRegId() == 0 ? "1st:\n" : "2nd:\n")
                                .append(cm.getSpeech()).append("\n")
                                .append(cm.getTranslate()).append("\n\n");
                        copyToClipboard(sb.toString());
                        return false;
                    });
                }
            });
            // Runs whenever the downloaded-model list is reported, rebuilding the language list.
            // Both list views share one adapter, so a search filter narrows both.
            translatorModel.availableModels.observe(this, result -> {
                downloadedCodes = result;
                List languages = buildLangs(translatorModel);
                languageAdapter = new LanguageAdapter(context, languages, translatorModel);
                sourceLangList.setAdapter(languageAdapter);
                targetLangList.setAdapter(languageAdapter);
                sourceLangList.setOnItemClickListener((parent, itemView, position, id) -> {
                    // A pick reads the `languages` list by row position and takes both code and
                    // mic code from the same entry.
                    sourceCode = ((LangUtils) languages.get(position)).getCode();
                    sourceMicCode = ((LangUtils) languages.get(position)).getMicCode();
                    applyLangs();
                    // An interstitial follows each language pick.
                    AdHelper.showInterstitial(TalkingActivity.this);
                });
                targetLangList.setOnItemClickListener((parent, itemView, position, id) -> {
                    targetCode = ((LangUtils) languages.get(position)).getCode();
                    targetMicCode = ((LangUtils) languages.get(position)).getMicCode();
                    applyLangs();
                    AdHelper.showInterstitial(TalkingActivity.this);
                });
                // The dialog is shown only on the first load
                if (prefs.getBoolean("showDialog", true)) {
                    prefs.putBoolean("showDialog", false);
                    languageDialog = new OfflineSavedDialog(this, languages, translatorModel);
                    languageDialog.show();
                }
            });
        } catch (Exception ex) {
            // Any exception in setup only shows a toast; the speech launcher is still registered
            // below.
            AppUtils.showToast(context, "Their is some technical issue try later");
        }
        registerSpeechLauncher();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ot_share_menu, menu);
        optionsMenu = menu;
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search action view filters the language lists as the user types.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        if (searchManager != null)
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { return false; }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Queries are lowercased with the default locale; an empty query passes through as
                // empty.
                filterLanguages(newText.isEmpty() ? "" : newText.toLowerCase(Locale.getDefault()));
                return false;
            }
        });
        // The screen opens in conversation mode, so only share is offered at first.
        optionsMenu.findItem(R.id.search).setVisible(false);
        optionsMenu.findItem(R.id.share_conversation).setVisible(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.release();
        AdHelper.destroyAds();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, including the two-press exit.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.share_conversation) {
            String sText = buildShareText();
            // A fixed footer line is appended to the shared text; an empty conversation shows a
            // toast instead.
            if (sText.length() > 0)
                AppUtils.shareText(context, "Translator App",
                        sText + "Generated by : https://link.example/app");
            else
                AppUtils.showToast(context, "Text short or not found");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Ads pause and resume along with the activity.
        AdHelper.pauseAds();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.resumeAds();
    }
}
