/*
 * Holds one package-visible static flag, set to true when the class loads.
 */
package com.zallevik.video.to.mp3cutter.converter.audiotrimmer;

public class commonsfns {
    static Boolean enabled = Boolean.valueOf(true);
}
