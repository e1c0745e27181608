package com.evrevia.olelo;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;

import app.core.AddressFormatter;
import app.core.ContactsManager;
import app.core.DtmfManager;
import app.core.Logger;

import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Address;

public class OleloCallOutgoingActivity extends CallOutgoingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());
        this.Y.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.y0 != null) {
            Address remote = this.y0.getRemoteAddress();
            // Only known contacts get Z shown (0 is View.VISIBLE) with their username. Otherwise Z
            // is cleared and hidden with 8, View.GONE.
            if (ContactsManager.getInstance().findContact(remote) != null) {
                String displayName = AddressFormatter.formatUsername(remote.getUsername());
                this.Z.setVisibility(0);
                this.Z.setText(displayName);
                this.Z.setTextSize(20.0f);
            } else {
                this.Z.setText("");
                this.Z.setVisibility(8);
            }
            // Queued DTMF digits, if any, are shown in f0 through msg_auto_dial_dtmfs; otherwise
            // f0 is cleared.
            String dtmfs = DtmfManager.instance.toDtmfString();
            if (!TextUtils.isEmpty(dtmfs)) {
                this.f0.setText(getString(R.string.msg_auto_dial_dtmfs, dtmfs));
            } else {
                this.f0.setText("");
            }
        } else {
            this.Z.setText("");
        }
    }
}
