/*
 * Shows a dialog whose title and body come from the "title" and "msg" string arguments, with an OK
 * button that dismisses it. onCreateDialog supplies the bare Dialog and its title, and
 * onCreateView inflates the message layout placed inside it.
 */
package com.jalvono.delphi.obu.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;

public class MessageDialogFragment extends DialogFragment {

  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = new Dialog(getActivity());
      
      Bundle args = getArguments();
      
      // Without arguments the dialog gets no title; a missing key makes getString return null.
      if (args != null) {
          dialog.setTitle(args.getString("title"));
      }

      return dialog;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.location_message, null);
      TextView message = (TextView) v.findViewById(R.id.obu__location_message_text);

      Bundle args = getArguments();
      if (args != null) {
    	  message.setText(args.getString("msg"));
      }
     
      Button okButton = (Button) v.findViewById(R.id.obu__dialog_ok);

      okButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Uses the outer class name because inside the listener, this is the anonymous
            // instance.
            MessageDialogFragment.this.dismiss();
          }
      });
      return v;
  }
}
