/*
 * Shows a title-less dialog holding the progress_fragment layout with the "processing" text. It
 * has no button or progress value of its own, so closing it is left to the code that shows it or
 * to the dialog's cancel behaviour.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;

public class ProgressDialogueFragment extends DialogFragment {
    TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature is requested before the view is inflated and attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        View v = inflater.inflate(R.layout.progress_fragment, container);

        messageText = (TextView) v.findViewById(R.id.message_text);
        messageText.setText(getString(R.string.processing));



        return v;
    }
}
