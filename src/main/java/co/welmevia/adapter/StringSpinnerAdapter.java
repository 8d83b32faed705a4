/*
 * Feeds a spinner from a list of strings. Each entry gets one settings_spinner_new_design row with
 * the string in textViewString. BaseAdapter's default drop-down view reuses the same getView.
 */
package co.welmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import co.welmevia.app.R;

import java.util.List;

public class StringSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Kept as passed, not copied.
     */
    private List<String> items;

    private Context context;

    public StringSpinnerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public String getItem(int position) {
        return items.get(position );
    }

    @Override
    public int getCount() {
        return items.size();

    }
    @Override
    public long getItemId(int i) {
        // Every row reports -1, so ids do not tell items apart.
        return (long) -1;


    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters from the layout file are
            // not applied.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.settings_spinner_new_design, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textViewString);
        textView.setText(String.valueOf(this.items.get(position)));
        return convertView;

    }

}
