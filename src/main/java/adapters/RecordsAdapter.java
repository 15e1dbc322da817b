/*
 * Lists saved translation records and narrows them by a text query. The constructor snapshots the
 * records into allRecords, and filter rebuilds the caller's own list from that snapshot, so the
 * positions the caller indexes always match the rows shown. Records added to the caller's list
 * after construction are missing from the snapshot and disappear at the next filter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvavia.model.DbModel;
import com.fsapps.speakvoice.translator.plusdictation.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The saved translations: a row per record with its languages and both texts. filter narrows the
 * very list handed in, which RecordsActivity indexes on a tap.
 */
public class RecordsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<DbModel> records;
    private final ArrayList<DbModel> allRecords;

    public RecordsAdapter(Context context, ArrayList<DbModel> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
        // A copy, so that filter can bring back records an earlier, narrower query removed.
        this.allRecords = new ArrayList<>(records);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The record's own id, unlike the position, stays the same while filtering moves rows.
        return records.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.ot_record_row, parent, false);
        DbModel record = records.get(position);
        ((TextView) view.findViewById(R.id.recLangs)).setText(record.getSrcLang() + " → " + record.getTarLang());
        ((TextView) view.findViewById(R.id.recSrcText)).setText(record.getSrcText());
        ((TextView) view.findViewById(R.id.recTarText)).setText(record.getTarText());
        return view;
    }

    /** Keeps the records whose texts hold the query, ignoring case; an empty query keeps all. */
    public void filter(String query) {
        String q = query.toLowerCase(Locale.getDefault());
        // Clears the list shared with the caller before refilling, which is why the untouched
        // snapshot is needed.
        records.clear();
        for (DbModel record : allRecords) {
            // A match in either text keeps the record: the query "Hel", lowered to "hel", keeps a
            // record whose source is "Hello" whatever its translation. A null query or text would
            // throw here.
            if (record.getSrcText().toLowerCase(Locale.getDefault()).contains(q)
                    || record.getTarText().toLowerCase(Locale.getDefault()).contains(q)) {
                records.add(record);
            }
        }
        // Without this call the list would keep drawing rows from the old contents.
        notifyDataSetChanged();
    }
}
