/*
 * Fills a list with one row per conversation exchange, laying out each row by speaker: getView
 * reads the ConModel at the position and sets the row's alignment, its background and its two
 * "code: text" lines. The list is held by reference, so the caller's changes show after
 * notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavia.model.ConModel;
import com.fsapps.speakvoice.translator.plusdictation.R;

import java.util.List;

/**
 * The conversation: a row per exchange with what was said and its translation; the first
 * speaker's rows stand left, the second's right, in another colour.
 */
public class ConversationAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ConModel> conversation;

    public ConversationAdapter(Context context, List<ConModel> conversation) {
        this.inflater = LayoutInflater.from(context);
        this.conversation = conversation;
    }

    @Override
    public int getCount() {
        return conversation.size();
    }

    @Override
    public Object getItem(int position) {
        return conversation.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when exchanges are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row keeps the look of the exchange it showed last, so every setting below is
        // made again on each call.
        if (view == null) view = inflater.inflate(R.layout.ot_conversation_row, parent, false);
        ConModel model = conversation.get(position);
        // Only regId 0 counts as the first speaker; every other value, not just 1, gets the
        // right-aligned look.
        boolean first = model.getRegId() == 0;
        LinearLayout row = (LinearLayout) view;
        // Gravity works here only because the row layout's root is a LinearLayout; another root
        // type would fail the cast.
        row.setGravity(first ? Gravity.START : Gravity.END);
        row.setBackgroundResource(first ? R.color.speaker_one : R.color.speaker_two);
        ((TextView) view.findViewById(R.id.conSpeech)).setText(model.getSrcLang() + ": " + model.getSpeech());
        ((TextView) view.findViewById(R.id.conTranslate)).setText(model.getTarLang() + ": " + model.getTranslate());
        return view;
    }
}
