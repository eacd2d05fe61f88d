/*
 * Points the shared results tab at the extracted audio folder and gives it ResultExAudioAdapter,
 * built with this fragment and its activity.
 */
package com.zallevik.video.to.mp3cutter.converter.result;

import android.widget.BaseAdapter;

import com.zallevik.video.to.mp3cutter.converter.adapter.ResultExAudioAdapter;

import java.util.ArrayList;

/**
 * Extracted audio tab: the files of "mp3 converter/extracted audio".
 */
public class ResultExAudio extends ResultAudioFragment {

    public ResultExAudio() {
        super("extracted audio");
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<String> paths) {
        return new ResultExAudioAdapter(this, getActivity(), paths);
    }
}
