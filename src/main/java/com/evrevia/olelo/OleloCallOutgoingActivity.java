package com.evrevia.olelo;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;

import app.core.AddressFormatter;
import app.core.ContactsManager;
import com.evrevia.olelo.dtmf.DtmfManager;
import app.core.Logger;

import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Address;

public class OleloCallOutgoingActivity extends CallOutgoingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());
        this.contactNameView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.outgoingCall != null) {
            Address remote = this.outgoingCall.getRemoteAddress();
            // Only known contacts get the number view shown (0 is View.VISIBLE) with their
            // username. Otherwise the view is cleared and hidden with 8, View.GONE.
            if (ContactsManager.getInstance().findContact(remote) != null) {
                String displayName = AddressFormatter.formatUsername(remote.getUsername());
                this.contactNumberView.setVisibility(0);
                this.contactNumberView.setText(displayName);
                this.contactNumberView.setTextSize(20.0f);
            } else {
                this.contactNumberView.setText("");
                this.contactNumberView.setVisibility(8);
            }
            // Queued DTMF digits, if any, are shown in the DTMF view through msg_auto_dial_dtmfs;
            // otherwise it is cleared.
            String dtmfs = DtmfManager.INSTANCE.toDtmfString();
            if (!TextUtils.isEmpty(dtmfs)) {
                this.dtmfView.setText(getString(R.string.msg_auto_dial_dtmfs, dtmfs));
            } else {
                this.dtmfView.setText("");
            }
        } else {
            this.contactNumberView.setText("");
        }
    }
}
