/*
 * Shows a title-less dialog with a message and an optional OK button that dismisses it. The
 * two-argument constructor stores both values in the arguments bundle, and onCreateView always
 * reads them back from there. That way the no-argument constructor, which the system calls on
 * recreation, still shows the same message and button state.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;

@SuppressLint("ValidFragment")
public class MessageDialogueFragment extends DialogFragment {

	TextView messageText;
	boolean showOkButton;
	String message;
	Button okButton;

	/**
	 * Used when the fragment is recreated; the message and button flag come back from the
	 * arguments that the other constructor stored.
	 */
	public MessageDialogueFragment() {
	}

	/**
	 * Also storing the values in the arguments is what lets them survive recreation; the fields
	 * alone would be lost.
	 */
	public MessageDialogueFragment(String message, boolean showOkButton) {
		this.message = message;
		this.showOkButton = showOkButton;
		Bundle arguments = new Bundle();
		arguments.putString("message", message);
		arguments.putBoolean("show_ok_button", showOkButton);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature must be requested before any content is attached to the dialog window.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		message = getArguments().getString("message");
		showOkButton = getArguments().getBoolean("show_ok_button");

		View v = inflater.inflate(R.layout.message_fragment, container);

		messageText = (TextView) v.findViewById(R.id.message_text);
		messageText.setText(message);

		okButton = (Button) v.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// A missing "show_ok_button" argument reads as false, which hides the button.
		if (showOkButton == false) {
			okButton.setVisibility(View.GONE);
		}

		return v;
	}
}
