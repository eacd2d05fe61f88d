/*
 * Points the shared results tab at the trimmed audio folder and gives it ResultTrimAudioAdapter,
 * built with this fragment and its activity.
 */
package com.zallevik.video.to.mp3cutter.converter.result;

import android.widget.BaseAdapter;

import com.zallevik.video.to.mp3cutter.converter.adapter.ResultTrimAudioAdapter;

import java.util.ArrayList;

/**
 * Trimmed audio tab: the files of "mp3 converter/trimmed audio".
 */
public class ResultTrimAudio extends ResultAudioFragment {

    public ResultTrimAudio() {
        super("trimmed audio");
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<String> paths) {
        return new ResultTrimAudioAdapter(this, getActivity(), paths);
    }
}
