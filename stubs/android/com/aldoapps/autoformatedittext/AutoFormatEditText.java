package com.aldoapps.autoformatedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the auto-format-edittext library's AutoFormatEditText, which no registry here
 * serves: a number field that groups thousands with '.' as the user types ("1500000" shows as
 * "1.500.000"), the form the app's deposit screen parses back (it removes the dots).
 */
public class AutoFormatEditText extends AppCompatEditText {

    private boolean formatting;

    public AutoFormatEditText(Context context) {
        super(context);
        init();
    }

    public AutoFormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoFormatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The key listener also filters every change of the text: it must let the grouping dots through. The keyboard
        // stays the number keyboard.
        setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String text = s.toString();
                int cursor = getSelectionEnd() < 0 ? text.length() : getSelectionEnd();
                // digits to the right of the cursor stay to its right after regrouping
                int digitsAfter = 0;
                for (int i = cursor; i < text.length(); i++) {
                    if (Character.isDigit(text.charAt(i))) {
                        digitsAfter++;
                    }
                }
                String formatted = group(text);
                if (formatted.equals(text)) {
                    return;
                }
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                int position = formatted.length();
                for (int seen = 0; position > 0 && seen < digitsAfter; position--) {
                    if (Character.isDigit(formatted.charAt(position - 1))) {
                        seen++;
                    }
                }
                setSelection(position);
            }
        });
    }

    /** Keeps the digits (without leading zeros) and puts a '.' between each group of three. */
    static String group(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9' && !(digits.length() == 0 && c == '0' && i < text.length() - 1)) {
                digits.append(c);
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                out.append('.');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }
}
