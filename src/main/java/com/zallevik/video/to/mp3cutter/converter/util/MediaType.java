/*
 * Kinds of gallery media; ProcessGalleryFile handles PHOTO apart from VIDEO and AUDIO.
 */
package com.zallevik.video.to.mp3cutter.converter.util;

public enum MediaType {
    VIDEO, PHOTO, AUDIO;
}
