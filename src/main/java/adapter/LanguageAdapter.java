package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvavia.model.LangUtils;
import com.evvavia.model.Language;
import com.evvavia.model.TranslatorModel;
import com.fsapps.speakvoice.translator.plusdictation.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The language lists: a row per language with its name, and whether its model is downloaded or a
 * control that downloads it. filter narrows the very list handed in, which the screens index on a
 * tap.
 */
public class LanguageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<LangUtils> langs;
    private final List<LangUtils> allLangs;
    private final TranslatorModel translatorModel;

    public LanguageAdapter(Context context, List<LangUtils> langs, TranslatorModel translatorModel) {
        this.inflater = LayoutInflater.from(context);
        this.langs = langs;
        this.allLangs = new ArrayList<>(langs);
        this.translatorModel = translatorModel;
    }

    @Override
    public int getCount() {
        return langs.size();
    }

    @Override
    public Object getItem(int position) {
        return langs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.ot_lang_row, parent, false);
        final LangUtils lang = langs.get(position);
        ((TextView) view.findViewById(R.id.langName)).setText(lang.getLang());
        TextView download = view.findViewById(R.id.langDownload);
        if (lang.getDowned() == 1) {
            download.setText("Downloaded");
            download.setOnClickListener(null);
            download.setClickable(false);
        } else {
            download.setText("Download");
            download.setOnClickListener(v -> translatorModel.downloadLanguage(new Language(lang.getCode())));
        }
        return view;
    }

    /** Keeps the languages whose name holds the query, ignoring case; an empty query keeps all. */
    public void filter(String query) {
        String q = query.toLowerCase(Locale.getDefault());
        langs.clear();
        for (LangUtils lang : allLangs) {
            if (lang.getLang().toLowerCase(Locale.getDefault()).contains(q)) langs.add(lang);
        }
        notifyDataSetChanged();
    }
}
