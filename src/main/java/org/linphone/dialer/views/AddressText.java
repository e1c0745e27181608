package org.linphone.dialer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The number field of the older dialer, which CallButton dials (the dialer job itself runs in the
 * main screen's dialer route). Besides the number it keeps the name of whom the number was
 * refilled for.
 */
@SuppressLint("AppCompatCustomView")
public class AddressText extends EditText {
    private String displayedName;

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayedName(String displayedName) {
        this.displayedName = displayedName;
    }
}
