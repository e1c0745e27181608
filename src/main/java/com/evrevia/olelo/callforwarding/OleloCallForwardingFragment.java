/*
 * Inflates the call forwarding information layout and, once its view exists, justifies the three
 * info paragraphs.
 */
package com.evrevia.olelo.callforwarding;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrevia.olelo.R;

public class OleloCallForwardingFragment extends Fragment {
   /**
    * Does nothing without a view. Justification mode 1 is inter-word justification, which TextView
    * supports only from API 29, so older versions keep the default alignment.
    */
   public final void justifyInfoText() {
      View view = this.getView();
      if (view != null) {
         TextView info1 = (TextView) view.findViewById(R.id.call_forwarding_info_1);
         TextView info2 = (TextView) view.findViewById(R.id.call_forwarding_info_2);
         TextView info3 = (TextView) view.findViewById(R.id.call_forwarding_info_3);
         if (Build.VERSION.SDK_INT >= 29) {
            info1.setJustificationMode(1);
            info2.setJustificationMode(1);
            info3.setJustificationMode(1);
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.olelo_callforwarding_fragment, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // Called here because getView() returns the inflated view only after onCreateView has
      // returned.
      super.onViewCreated(view, savedInstanceState);
      this.justifyInfoText();
   }
}
