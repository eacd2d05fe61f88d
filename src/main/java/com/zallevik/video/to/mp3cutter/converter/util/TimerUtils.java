package com.zallevik.video.to.mp3cutter.converter.util;

public class TimerUtils {

    /**
     * Minutes are not zero-padded. Example: 3,725,000 ms gives "1:2:05", and 65,000 ms gives
     * "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));//millisconds/60 * 60 * 1000
        int minutes = (int)( (milliseconds % (1000*60*60)) / (1000*60));// milliseconds % (60*60*1000) / (60*1000)
        int seconds = (int ) ((milliseconds%(1000*60*60) % (1000*60)) / 1000);//not include hours
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /* Function to change progress to timer
    * @progress      - progress in percent
    * @totalDuration - total duration in milliseconds
    * returns the current position in milliseconds, rounded down to whole seconds
    * */
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // Truncates to whole seconds before scaling. Example: progress 50 of 5999 ms gives 5 s,
        // then 2.5 truncates to 2, which returns 2000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

}
