/*
 * Supplies the three pages of the results pager, for trimmed audio, trimmed video and
 * video-to-audio results, and pairs each page with a localized title. getItem and getPageTitle use
 * the same index order, so each tab title matches its fragment.
 */
package com.zallevik.video.to.mp3cutter.converter.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.result.ResultExAudio;
import com.zallevik.video.to.mp3cutter.converter.result.ResultTrimAudio;
import com.zallevik.video.to.mp3cutter.converter.result.ResultTrimVideo;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    Context context;

    public TabsPagerAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        context = mContext;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment tmp;
        // FragmentPagerAdapter calls this only when no fragment exists yet for the index, so each
        // case creates a new instance. An index outside 0 to 2 returns null.
        switch (index) {
            case 0:
                tmp = new ResultTrimAudio();
                break;
            case 1:
                tmp = new ResultTrimVideo();
                break;
            case 2:
                tmp = new ResultExAudio();
                break;
            default:
                tmp = null;
        }
        return tmp;
    }

    @Override
    public int getCount() {
        // Has to stay in step with the cases in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        CharSequence tmp;
        switch (index) {
            case 0:
                tmp = context.getString(R.string.audio_cutter);
                break;
            case 1:
                tmp = context.getString(R.string.video_cutter);
                break;
            case 2:
                tmp = context.getString(R.string.video_to_audio);
                break;
            default:
                tmp = super.getPageTitle(index);
                break;
        }
        return tmp;
    }
}
