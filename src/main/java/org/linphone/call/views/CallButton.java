/*
 * An image button that, on a tap, either dials or transfers to the address typed in its linked
 * AddressText. When that text is empty and redial is enabled, it instead refills the text from the
 * latest outgoing call log. The owner must call setAddressWidget before any click, because onClick
 * reads addressText unconditionally. setIsTransfer picks transfer over a new call, and the
 * listener reports a typed address that already matches a call.
 */
package org.linphone.call.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Objects;

import app.core.AccountManager;
import app.core.AddressFormatter;
import app.core.CoreWrapper;
import o.CallManager;

import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.dialer.views.AddressText;

@SuppressLint("AppCompatCustomView")
public class CallButton extends ImageView implements View.OnClickListener {
    /**
     * Told when the typed address matches an ongoing call. If it is null, the duplicate check does
     * not stop the click, and the call or transfer still goes ahead.
     */
    public CallButtonListener clickListener;
    public AddressText addressText;
    /**
     * When true, a click transfers the active call to the typed address instead of starting a new
     * call.
     */
    public boolean isTransfer = false;

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CoreWrapper.INSTANCE.ensureRegistered();

        CoreWrapper core = CoreWrapper.instance;
        CharSequence newClickData = addressText.getText();
        if (newClickData.length() > 0) {
            try {
                for (Call call : core.getCalls()) {

                    // This is a substring test, so the normalized typed text only has to appear
                    // somewhere inside the call's remote URI; a short entry can match a longer
                    // address.
                    if (call.getCallLog().getRemoteAddress().asStringUriOnly().contains(AddressFormatter.normalize(newClickData.toString()))) {
                        if (clickListener != null) {
                            clickListener.onCallExists();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }

            if (isTransfer) {
                // With no active call there is nothing to transfer, so the click does nothing.
                if (core.getActiveCall() == null) return;
                core.getActiveCall().transfer(newClickData.toString());
            } else {
                CallManager.getInstance().startCall(newClickData.toString(), "dialer-call");
            }
        } else {
            if(AccountManager.getInstance().isRedialEnabled())
            {
                // The first outgoing entry, in the order the core returns them, is treated as the
                // most recent.
                List<CallLog> callHistory = core.getCallLogs();

                CallLog mostRecentOutgoingCall = null;

                //find most recent outgoing call
                for (CallLog logEntry:
                        callHistory) {
                    if(logEntry.getDir() == Call.Dir.Outgoing)
                    {
                        mostRecentOutgoingCall = logEntry;
                        break;
                    }
                }

                if(mostRecentOutgoingCall == null) return;

                // For the account's own domain only the username is refilled, e.g. user 1001 at
                // that domain becomes "1001"; other domains get the full URI.
                if(Objects.equals(mostRecentOutgoingCall.getToAddress().getDomain(),core.getDomain()))
                {
                    addressText.setText(mostRecentOutgoingCall.getToAddress().getUsername());
                }
                else {
                    addressText.setText(mostRecentOutgoingCall.getToAddress().asStringUriOnly());
                }

                // Places the cursor at the end of the refilled text, so further typing appends to
                // it.
                addressText.setSelection(addressText.getText().toString().length());
                addressText.setDisplayedName(mostRecentOutgoingCall.getToAddress().getDisplayName());

            }
        }
    }

    public void setAddressWidget(AddressText view) {
        addressText = view;
    }

    public void setCallButtonClickListener(CallButtonListener listener) {
        clickListener = listener;
    }

    public void setIsTransfer(boolean value) {
        isTransfer = value;
    }

    public interface CallButtonListener {
        void onCallExists();
    }
}
