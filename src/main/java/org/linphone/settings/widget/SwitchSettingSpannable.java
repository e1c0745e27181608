/*
 * Inflates settings_widget_switch into itself, takes its title once from android:text, and passes
 * each checked change of the inner SwitchCompat to the listener. settingByCode is raised only
 * while setChecked runs, so the listener's second argument is false for changes made by code and
 * true for taps.
 */
package org.linphone.settings.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evrevia.olelo.R;

import app.core.SwitchSettingListener;

/**
 * A settings row of the older settings screen: a title (the android:text attribute), an optional
 * subtitle and a switch. The listener hears every change of the switch, and whether the user made
 * it; a tap anywhere on the row flips the switch.
 */
public class SwitchSettingSpannable extends LinearLayout {
    private final TextView title;
    private final TextView subtitle;
    private final SwitchCompat toggle;
    private SwitchSettingListener listener;
    private boolean settingByCode;

    public SwitchSettingSpannable(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.settings_widget_switch, this, true);
        title = findViewById(R.id.setting_title);
        subtitle = findViewById(R.id.setting_subtitle);
        toggle = findViewById(R.id.setting_switch);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        title.setText(values.getText(0));
        // A TypedArray is pooled, so it is recycled once its single value has been read.
        values.recycle();
        toggle.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) {
                listener.onToggled(checked, !settingByCode);
            }
        });
        // A tap on a disabled row does nothing. An accepted tap goes through toggle(), so the
        // listener hears it as made by the user.
        setOnClickListener(v -> {
            if (isEnabled()) {
                toggle.toggle();
            }
        });
    }

    public void setListener(SwitchSettingListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    public void setChecked(boolean checked) {
        settingByCode = true;
        // The listener runs inside this call when the state changes; setting the value the switch
        // already has fires nothing.
        toggle.setChecked(checked);
        settingByCode = false;
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
        subtitle.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The switch is disabled along with the row, and the row's click handler checks isEnabled,
        // so no tap flips it.
        toggle.setEnabled(enabled);
    }
}
