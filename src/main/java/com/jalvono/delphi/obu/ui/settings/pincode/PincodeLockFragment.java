/*
 * Runs a four-digit pincode keypad for three operations: CHALLENGE_PINCODE checks the stored code,
 * DISABLE removes it after checking the existing code, and ENABLE asks for a new code twice and
 * stores it when both entries match. Keypad taps reach pincodeButtonClick, which edits the text
 * field. A TextWatcher posts pincodeEntry 150 ms after the fourth character, and pincodeEntered
 * then dispatches on pincodeOperation to PincodeManager. On success quit finishes the host
 * activity; on failure the field is cleared and a message is shown.
 */
package com.jalvono.delphi.obu.ui.settings.pincode;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;

import roboguice.RoboGuice;

/**
 * Fragment used to enter, set or clear the configured pincode.
 */
public class PincodeLockFragment extends Fragment {

	private TextView txt_message;
	private EditText txt_pincode;
	private Handler handler = new Handler();
	private final String EMPTY_STRING = "";
	/**
	 * Holds the first ENABLE entry; the empty string means the first entry is still awaited.
	 */
	private String firstAttempt = "";
	private final String PINCODE_ENTRY_TYPE_CHALLENGE = "PINCODE_ENTRY_TYPE_CHALLENGE";
	private final String PINCODE_ENTRY_TYPE_SETTING = "PINCODE_ENTRY_TYPE_SETTING";
	/**
	 * Decides only which prompt is shown; the checks in pincodeEntered dispatch on
	 * pincodeOperation.
	 */
	private String pincodeEntryType = PINCODE_ENTRY_TYPE_CHALLENGE;

	@Inject
	private PincodeManager pincodeManager;

	private String pincodeOperation = "CHALLENGE_PINCODE";

	private Runnable pincodeEntry = new Runnable() {

		@Override
		public void run() {
			// This Runnable will invoke the pincodeEntered method.
			// It is dispatched with a delay in order to provide feedback to the
			// user that
			// their pincode is complete. Without this delay, they will not have
			// any confidence that
			// anything happened.
			pincodeEntered();
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);

		Bundle args = getArguments();

		if (args.containsKey("PincodeOperation.KEY")) {
			pincodeOperation = args.getString("PincodeOperation.KEY");
		}

		// A key that is present with a null value quits at once; an unrecognised operation keeps
		// the challenge prompt, but pincodeEntered then does nothing for it.
		if (pincodeOperation == null) {
			quit();
		} else if (pincodeOperation.equals("CHALLENGE_PINCODE")) {
			pincodeEntryType = PINCODE_ENTRY_TYPE_CHALLENGE;
		} else if (pincodeOperation.equals("DISABLE")) {
			pincodeEntryType = PINCODE_ENTRY_TYPE_CHALLENGE;
		} else if (pincodeOperation.equals("ENABLE")) {
			pincodeEntryType = PINCODE_ENTRY_TYPE_SETTING;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.location_pincode_entry, container, false);
		txt_pincode = (EditText) view.findViewById(R.id.txt_pincode);
		txt_pincode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// The entry is posted only when the length is exactly four, so a fifth character
				// does not trigger a second attempt.
				if (s.toString().length() == 4) {
					handler.postDelayed(pincodeEntry, 150);
				}
			}
		});

		txt_message = (TextView) view.findViewById(R.id.txt_message);

		if (pincodeEntryType.equals(PINCODE_ENTRY_TYPE_SETTING)) {
			setMessage(getString(R.string.obu__page_pincode_setPincodeMessage));
		} else if (pincodeEntryType.equals(PINCODE_ENTRY_TYPE_CHALLENGE)) {
			setMessage(getString(R.string.obu__page_pincode_setEntryMessage));
		}

		return view;
	}

	public void pincodeButtonClick(final View view) {
		// A tag of "BACK" in any case deletes the last character; any other tag text is appended
		// as it is, and views without a tag are ignored.
		String id = (String) view.getTag();
		if (id != null) {
			if (id.equalsIgnoreCase("BACK")) {
				removePasscodeDigit();
			} else {
				addPasscodeDigit(id);
			}
		}
	}

	private void addPasscodeDigit(final String value) {
		if (txt_pincode != null) {
			txt_pincode.getText().append(value);
		}
	}

	private void removePasscodeDigit() {
		if (txt_pincode != null) {
			Editable text = txt_pincode.getText();
			int length = text.length();
			if (length > 0) {
				text.delete(length - 1, length);
			}
		}
	}

	private void clearPincode() {
		if (txt_pincode != null) {
			txt_pincode.getText().clear();
		}
	}

	/**
	 * Returns true only when the field holds exactly four characters and a manager was injected; a
	 * wrong length shows the incorrect-pin message instead.
	 */
	private boolean isSetupToAttempt() {
		if (txt_pincode != null) {
			final String pincode = txt_pincode.getText().toString();

			if (pincode != null && pincode.length() == 4) {
				if (pincodeManager != null) {
					return true;
				}
			} else {
				setMessage(getString(R.string.obu__page_pincode_incorrectPinMessage_android));
			}
		}
		return false;
	}

	private void resetForRetry() {
		setMessage(getString(R.string.obu__page_pincode_incorrectPinMessage_android));
		clearPincode();
		firstAttempt = EMPTY_STRING;
	}

	/**
	 * Finishes the host activity and then notifies the manager with that activity.
	 */
	private void quit() {
		getActivity().finish();
		pincodeManager.onPause(getActivity());
	}

	private void pincodeEntered() {
		if (isSetupToAttempt()) {
			String pinAttempted = txt_pincode.getText().toString();
			if (pincodeOperation.equals("ENABLE")) {
				// Example: entering 1234 stores it, clears the field and asks for it again; 1234 a
				// second time calls enable("1234") and quits, while 5678 resets firstAttempt and
				// the user starts over.
				if (firstAttempt.equals(EMPTY_STRING)) {
					firstAttempt = pinAttempted;
					clearPincode();
					setMessage(getString(R.string.obu__page_pincode_setReenterMessage_android));
				} else if (txt_pincode.getText().toString().equals(firstAttempt)) {
					if (pincodeOperation.equals("ENABLE")) {
						pincodeManager.enable(firstAttempt);
						quit();
					}
				} else {
					firstAttempt = EMPTY_STRING;
					// Clearing the field to an empty string leaves the watcher below four
					// characters, so no new attempt is posted.
					txt_pincode.setText(firstAttempt);
					setMessage(getString(R.string.obu__page_pincode_didNotMatch_android) + "\n" + getString(R.string.obu__page_pincode_setEntryMessage));
				}
			} else if (pincodeOperation.equals("DISABLE")) {
				// A wrong existing code leaves the pincode enabled and clears the field for
				// another try.
				if (pincodeManager.disableWithExistingPincode(pinAttempted)) {
					quit();
				} else {
					resetForRetry();
				}
			} else if (pincodeOperation.equals("CHALLENGE_PINCODE")) {
				// The raw attempt result is mapped by attemptPincodeResponse; a response other
				// than -1 and PINCODE_SUCCESS clears the field for a retry.
				int response = pincodeManager.attemptPincodeResponse(pincodeManager.attemptPincode(pinAttempted));
				// -1: nothing to do, 1: correct pincode
				if (response != -1) {
					if (response != PincodeManager.PINCODE_SUCCESS) {
						resetForRetry();
					} else if (response == PincodeManager.PINCODE_SUCCESS) {
						quit();
					}
				}
			}
		}
	}

	/**
	 * Does nothing before onCreateView has found the message view.
	 */
	private void setMessage(final String message) {
		if (txt_message != null) {
			txt_message.setText(message);
		}
	}
}
