// Stand-in for MultiContactPicker's picker screen: contacts with phone numbers in a checkbox list and a done button.
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiContactPickerActivity extends Activity {
    private final ArrayList<ContactResult> contacts = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(MultiContactPicker.EXTRA_TITLE);
        if (title != null) setTitle(title);
        // Contacts are queried right here on the main thread, unlike the library, which loads them
        // in the background through RxContacts.
        loadContacts();
        ArrayList<String> names = new ArrayList<>();
        for (ContactResult c : contacts) names.add(c.name);

        // A plain checkbox list with no search field, unlike the library's picker, which can
        // filter contacts by name.
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> done());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** One entry per contact, with all its numbers, sorted by name. */
    private void loadContacts() {
        Map<Long, ContactResult> byId = new LinkedHashMap<>();
        try (Cursor c = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME)) {
            while (c != null && c.moveToNext()) {
                ContactResult r = byId.get(c.getLong(0));
                if (r == null) byId.put(c.getLong(0), r = new ContactResult(c.isNull(1) ? c.getString(2) : c.getString(1)));
                r.addNumber(c.getString(2));
            }
        }
        contacts.addAll(byId.values());
    }

    private void done() {
        ArrayList<ContactResult> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) if (checked.get(i)) picked.add(contacts.get(i));
        setResult(RESULT_OK, new Intent().putExtra(MultiContactPicker.EXTRA_RESULT, picked));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        int[] anim = getIntent().getIntArrayExtra(MultiContactPicker.EXTRA_CLOSE_ANIMATIONS);
        if (anim != null) overridePendingTransition(anim[0], anim[1]);
    }
}
