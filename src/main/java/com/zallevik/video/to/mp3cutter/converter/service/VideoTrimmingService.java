package com.zallevik.video.to.mp3cutter.converter.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.natives.VideoToMp3;

/**
 * Cuts a range out of a media file off the main thread. Takes the extras inputFileName,
 * outputFileName, start and duration (seconds), type "trim" and messenger; when the cut is done
 * it answers the messenger with a Message whose data holds "text".
 */
public class VideoTrimmingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "trim".equals(intent.getStringExtra("type"))) {
            final String input = intent.getStringExtra("inputFileName");
            final String output = intent.getStringExtra("outputFileName");
            final int start = intent.getIntExtra("start", 0);
            final int duration = intent.getIntExtra("duration", 0);
            final Messenger messenger = intent.getParcelableExtra("messenger");
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    int result = new VideoToMp3().trimMedia(input, output, start, duration);
                    Message message = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("text", result == 0 ? output : getString(R.string.try_again));
                    message.setData(data);
                    try {
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return START_NOT_STICKY;
    }
}
