/*
 * Wraps SwitchCompat's checked-change callback so that listeners receive this SwitchUIView rather
 * than a plain CompoundButton, letting a handler use the switch's own type without casting.
 */
package com.dji.koinpay.helper.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch whose listener is told the switch itself and its new state.
 */
public class SwitchUIView extends SwitchCompat {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchUIView view, boolean isChecked);
    }

    public SwitchUIView(Context context) {
        super(context);
    }

    public SwitchUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This overloads the inherited setter rather than overriding it. It installs a fresh
     * CompoundButton adapter that passes SwitchUIView.this on, so each call replaces the previous
     * listener.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(SwitchUIView.this, isChecked);
            }
        });
    }
}
