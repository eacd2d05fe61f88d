/*
 * Stand-in for the app's native converter (the "ffmpeg" and "video-to-mp3" libraries, which
 * can't be had here): each call runs ffmpeg through the served JAVE package instead.
 * 0 means success, anything else failure.
 */
package com.zallevik.video.to.mp3cutter.converter.natives;

import java.io.File;

import ws.schild.jave.Encoder;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;
import ws.schild.jave.encode.VideoAttributes;

public class VideoToMp3 {

    /** MP3 at variable bitrate; quality "0" (best) to "9". */
    public int convertMp3_vbr(String input, String output, String quality) {
        AudioAttributes audio = new AudioAttributes().setCodec("libmp3lame")
                .setQuality(Integer.valueOf(quality));
        return encode(input, output, new EncodingAttributes().setOutputFormat("mp3").setAudioAttributes(audio));
    }

    /** MP3 at constant bitrate; bitrate such as "320k". */
    public int convertMp3_cbr(String input, String output, String bitrate) {
        int bitsPerSecond = Integer.parseInt(bitrate.substring(0, bitrate.length() - 1)) * 1000;
        AudioAttributes audio = new AudioAttributes().setCodec("libmp3lame").setBitRate(bitsPerSecond);
        return encode(input, output, new EncodingAttributes().setOutputFormat("mp3").setAudioAttributes(audio));
    }

    /** Copies the AAC audio stream as it is, without re-encoding. */
    public int copyAac_(String input, String output) {
        AudioAttributes audio = new AudioAttributes().setCodec(AudioAttributes.DIRECT_STREAM_COPY);
        return encode(input, output, new EncodingAttributes().setOutputFormat("adts").setAudioAttributes(audio));
    }

    /** Copies the range [start, start + duration) seconds of every stream into output. */
    public int trimMedia(String input, String output, int start, int duration) {
        EncodingAttributes attributes = new EncodingAttributes()
                .setAudioAttributes(new AudioAttributes().setCodec(AudioAttributes.DIRECT_STREAM_COPY))
                .setVideoAttributes(new VideoAttributes().setCodec(VideoAttributes.DIRECT_STREAM_COPY))
                .setOffset((float) start).setDuration((float) duration);
        return encode(input, output, attributes);
    }

    private int encode(String input, String output, EncodingAttributes attributes) {
        try {
            new Encoder().encode(new MultimediaObject(new File(input)), new File(output), attributes);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}
