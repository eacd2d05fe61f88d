/*
 * Holds one mutable display name for a spinner entry, set through the constructor or through
 * setName.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

public class SpinnerItem {

	 
    private String name;
 
    public SpinnerItem(String name) {
        this.name = name;
    }
 
    public String getName() {
        return name;
    }
 
    public void setName(String name) {
        this.name = name;
    }
}
