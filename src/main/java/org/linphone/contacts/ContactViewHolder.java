/*
 * Holds the views of one contact-list row and forwards taps on the row to a ContactClickListener
 * as the holder's adapter position. A short tap goes to onItemClick2. A long press goes to
 * onItemLongClick, and its return value decides whether the press is consumed.
 */
package org.linphone.contacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrevia.olelo.R;

public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    CheckBox deleteCheckBox;
    TextView nameText;
    TextView separatorText;
    LinearLayout contactRow;
    View divider1View;
    View divider2View;
    /**
     * May be null; both handlers then do nothing with the event.
     */
    final ContactClickListener listener;

    public ContactViewHolder(View v, ContactClickListener listener) {
        super(v);
        deleteCheckBox = v.findViewById(R.id.delete);
        nameText = v.findViewById(R.id.spannable_contact_name);
        separatorText = v.findViewById(R.id.separator_text);
        contactRow = v.findViewById(R.id.contact_row);
        divider1View = v.findViewById(R.id.divider1);
        divider2View = v.findViewById(R.id.divider2);
        this.listener = listener;

        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            this.listener.onItemClick2(getAdapterPosition());
        }
    }

    /**
     * The listener's result is returned, so true consumes the long press. Without a listener this
     * returns false and the press falls through.
     */
    @Override
    public boolean onLongClick(View view) {
        if (this.listener != null) {
            return this.listener.onItemLongClick(getAdapterPosition());
        }

        return false;
    }


    public interface ContactClickListener {
        void onItemClick2(int position);
        boolean onItemLongClick(int position);
    }


}
