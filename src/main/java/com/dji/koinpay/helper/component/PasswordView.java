package com.dji.koinpay.helper.component;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Password field of the confirm dialogs and the PIN screens. The typed text is hidden; a PIN
 * field is switched to digits with applyTextInputType.
 */
public class PasswordView extends AppCompatEditText {

    public PasswordView(Context context) {
        super(context);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Numeric password input: a number keypad, and the digits stay hidden.
     */
    public void applyTextInputType() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public void prepare() {
        applyTextInputType();
    }
}
