// Stand-in for android-phone-field's PhoneInputLayout: a country Spinner and a phone field, parsed, checked and formatted with libphonenumber.
package com.github.ialokim.phonefield;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PhoneInputLayout extends LinearLayout {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final List<String> regions = new ArrayList<>(util.getSupportedRegions());
    private final Spinner spinner;
    private final TextInputLayout textInputLayout;
    private final EditText editText;
    private boolean autoFormat;
    private boolean formatting;

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Collections.sort(regions);
        List<String> labels = new ArrayList<>();
        for (String r : regions) labels.add(r + " +" + util.getCountryCodeForRegion(r));
        spinner = new Spinner(context);
        // The country list shows each region code and its calling code as plain text, whereas the
        // library's own country spinner shows flags.
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, labels));
        textInputLayout = new TextInputLayout(context);
        editText = new TextInputEditText(textInputLayout.getContext());
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        textInputLayout.addView(editText);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textInputLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        selectRegion(Locale.getDefault().getCountry());
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { if (autoFormat && !formatting) format(s); }
        });
    }

    private void selectRegion(String region) {
        int i = regions.indexOf(region == null ? "" : region.toUpperCase(Locale.ROOT));
        if (i >= 0) spinner.setSelection(i);
    }

    private String region() {
        return regions.get(Math.max(0, spinner.getSelectedItemPosition()));
    }

    private void format(Editable s) {
        AsYouTypeFormatter f = util.getAsYouTypeFormatter(region());
        String out = "";
        for (char ch : s.toString().toCharArray()) if (Character.isDigit(ch) || ch == '+') out = f.inputDigit(ch);
        if (out.contentEquals(s)) return;
        formatting = true;
        s.replace(0, s.length(), out);
        formatting = false;
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            return util.parse(editText.getText().toString(), region());
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** Selects the SIM's (else the network's) country. */
    public void setAutoFill(boolean autoFill) {
        if (!autoFill) return;
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return;
        String iso = tm.getSimCountryIso();
        selectRegion(iso == null || iso.isEmpty() ? tm.getNetworkCountryIso() : iso);
    }

    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }

    public void setHint(int resId) {
        textInputLayout.setHint(getContext().getString(resId));
    }

    public void setError(String error) {
        textInputLayout.setError(error);
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber n = parse();
        return n != null && util.isValidNumber(n);
    }

    public String getPhoneNumberE164() {
        Phonenumber.PhoneNumber n = parse();
        return n == null ? null : util.format(n, PhoneNumberUtil.PhoneNumberFormat.E164);
    }
}
