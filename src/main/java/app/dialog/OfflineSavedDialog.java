/*
 * Asks the user for a source and a target language and, when the download box is checked, saves
 * both choices, starts their downloads and restarts the activity. Both spinners share one adapter
 * over the model's available languages, and their listeners record the chosen positions in
 * selectedSourcePos and selectedTargetPos. On Done those positions index langUtils, so langUtils
 * must list languages in the same order as availableLanguages. Exit, or Done with the box
 * unchecked, stores true under "showDialog" and closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.fsapps.speakvoice.translator.plusdictation.R;
import com.evvavia.model.LangUtils;
import com.evvavia.model.Language;
import com.evvavia.model.TranslatorModel;

import java.lang.reflect.Field;
import java.util.List;

import app.util.AppUtils;
import app.util.PrefsStore;

public class OfflineSavedDialog implements View.OnClickListener {

    private final Dialog dialog;
    private final CheckBox downloadCheckBox;
    private final Activity activity;
    /**
     * Indexed by spinner positions on Done, so its order has to match availableLanguages.
     */
    private final List langUtils;
    private final TranslatorModel translatorModel;
    private final List availableLanguages;
    /**
     * Both positions stay at -1 until the spinner listeners report a selection.
     */
    private int selectedSourcePos = -1;
    private int selectedTargetPos = -1;
    private String sourceCode;
    private String targetCode;


    /**
     * Caches the row's text view so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        final TextView textView;

        ViewHolder(View v){
            textView = v.findViewById(R.id.fontTextView);
        }
    }



    private class LanguageAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        LanguageAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        /**
         * indexOf compares with equals, so a Language built from a saved code matches a list entry
         * with the same code; it returns -1 when none matches.
         */
        int positionOf(Language language){
            return availableLanguages.indexOf(language);
        }

        @Override
        public int getCount() {
            return availableLanguages.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Language, so callers read languages from
            // availableLanguages directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A null view means no recycled row exists, so a new one is inflated and tagged with
            // its holder.
            if(view == null){
                view = inflater.inflate(R.layout.ot_spinner_style, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            holder.textView.setText(((Language) availableLanguages.get(i)).getDisplayName());
            return view;
        }
    }

    private void loadSavedLanguages(){
        PrefsStore store = new PrefsStore(activity);
        // When nothing is stored yet, the defaults are "en" for the source and "ar" for the
        // target.
        sourceCode = store.getString("src_code", "en");
        targetCode = store.getString("tar_code", "ar");
    }

    /**
     * Writes the microphone codes and the language codes under four separate keys.
     */
    private void saveLanguagePrefs(String smicCode, String tmicCode, String scode, String tcode){
        PrefsStore store = new PrefsStore(activity);
        store.putString("src_mic_code", smicCode);
        store.putString("tar_mic_code", tmicCode);
        store.putString("src_code", scode);
        store.putString("tar_code", tcode);
    }

    public OfflineSavedDialog(Activity context, List languageUtils,
                              TranslatorModel model){
        this.activity = context;
        this.langUtils = languageUtils;
        this.translatorModel = model;
        this.availableLanguages = model.getAvailableLanguages();

        dialog = new Dialog(context);
        // Not cancelable, so only Exit or Done can close the dialog.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.ot_offline_saved);

        Spinner sourceSpin = dialog.findViewById(R.id.translateFromSp);
        Spinner targetSpin = dialog.findViewById(R.id.translateToSp);

        LanguageAdapter adapter = new LanguageAdapter(context);
        sourceSpin.setAdapter(adapter);
        targetSpin.setAdapter(adapter);

        loadSavedLanguages();
        // Preselects the languages saved in preferences, looked up by code through positionOf.
        sourceSpin.setSelection(adapter.positionOf(new Language(sourceCode)));
        targetSpin.setSelection(adapter.positionOf(new Language(targetCode)));

        // Limits the height of the spinners' drop-down popups
        try{
            // Spinner exposes no setter for its drop-down height, so reflection finds the private
            // "mPopup" field and sets both popups to 800 pixels. If the field is missing or holds
            // another type, the exception is swallowed and the default height stays.
            Field[] fields = Spinner.class.getDeclaredFields();

            for(Field f : fields){
                if("mPopup".equals(f.getName())){
                    f.setAccessible(true);
                    ListPopupWindow windowS = (ListPopupWindow) f.get(sourceSpin);
                    ListPopupWindow windowT = (ListPopupWindow) f.get(targetSpin);
                    if(windowS != null){
                        windowS.setHeight(800);
                    }
                    if(windowT != null){
                        windowT.setHeight(800);
                    }
                    // Stops after the first field named mPopup, since both popups were handled
                    // together.
                    break;
                }
            }
        }catch(Exception e){

        }

        sourceSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the latest position, which Done uses to pick the source row in langUtils.
                selectedSourcePos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        targetSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedTargetPos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The checkbox decides whether Done downloads the languages or only closes the dialog.
        downloadCheckBox = dialog.findViewById(R.id.cusKbSwitch);
        Typeface typeface = AppUtils.getTypeface(context);
        TextView exitText = dialog.findViewById(R.id.otExit);
        exitText.setOnClickListener(this);
        TextView doneText = dialog.findViewById(R.id.otDone);
        doneText.setOnClickListener(this);
        exitText.setTypeface(typeface);
        doneText.setTypeface(typeface);
    }

    public void show(){
        if(!dialog.isShowing()){
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.otDone){
            // The user chose to download both languages
            if(downloadCheckBox.isChecked()){
                // Takes the languages last selected in the spinners and downloads them
                LangUtils sourceRow = (LangUtils) langUtils.get(selectedSourcePos);
                LangUtils targetRow = (LangUtils) langUtils.get(selectedTargetPos);
                // Codes come from the LangUtils rows at the chosen positions, not from the
                // Language objects shown in the spinners.
                targetCode = targetRow.getCode();
                sourceCode = sourceRow.getCode();
                saveLanguagePrefs(sourceRow.getMicCode(), targetRow.getMicCode(),
                        sourceCode, targetCode);
                // Starts a download for each language through the model, source first and then
                // target.
                translatorModel.downloadLanguage(new Language(sourceCode));
                translatorModel.downloadLanguage(new Language(targetCode));
                dialog.dismiss();
                // Finishing and then starting the same intent creates a fresh instance of the
                // activity after the new preferences are saved.
                activity.finish();
                activity.startActivity(activity.getIntent());
                AppUtils.showToast(activity, "Downloading...");
            }else{
                // With the box unchecked, Done behaves like Exit.
                new PrefsStore(activity).putBoolean("showDialog", true);
            }
            dialog.dismiss();
        }else if(v.getId() == R.id.otExit){
            new PrefsStore(activity).putBoolean("showDialog", true);
            dialog.dismiss();
        }
    }
}
