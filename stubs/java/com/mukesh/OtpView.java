// Stand-in for the OTP view library's OtpView: an EditText of itemCount characters (layout attribute app:itemCount, default 4) that reports when it is full.
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {
    private int itemCount = 4;
    private OnOtpCompletionListener listener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++)
            if ("itemCount".equals(attrs.getAttributeName(i))) itemCount = attrs.getAttributeIntValue(i, itemCount);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null && text.length() == itemCount) listener.onOtpCompleted(text.toString());
    }
}
