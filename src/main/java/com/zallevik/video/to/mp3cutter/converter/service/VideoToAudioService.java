/*
 * A bound Android service that extracts the audio track of a video through native converter calls
 * and keeps itself in the foreground with an estimated progress notification. A client calls start
 * on the binder, which reaches extract; extract stores the parameters in fields and calls
 * startConversion. startConversion launches ConvertTask on a background thread and a
 * CountDownTimer that feeds showNotification. The static converting flag and outputPath are shared
 * with the static binder, and a "v2a_converting" shared preference records whether a conversion is
 * running. When the task ends, onPostExecute opens the result dialog or shows a retry toast, then
 * leaves the foreground and stops the service.
 */
package com.zallevik.video.to.mp3cutter.converter.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.activity.ExtractAudio;
import com.zallevik.video.to.mp3cutter.converter.activity.ResultActivity;
import com.zallevik.video.to.mp3cutter.converter.activity.ShowDialogueAudio;
import com.zallevik.video.to.mp3cutter.converter.natives.VideoToMp3;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoToAudioService extends Service {
   
	/**
	 * Set by ConvertTask on the background thread and read in onPostExecute to choose between the
	 * result dialog and the retry toast.
	 */
	boolean failed = false;
    String inputPath;
    String outputFilePath;
    String format;
    String bitrate;
   
    String quality;
    String mode;
    private ConvertTask convertTask;
    private VideoToMp3 converter;
    private boolean bound = false;
   
    /**
     * Holds the id of the latest onStartCommand so that stopSelf(startId) stops the service only
     * if no newer start request has arrived.
     */
    private int startId = -1;
    private final IBinder binder 
                    = new ServiceBinder(this);

    /**
     * Notification id passed to every startForeground call, so each progress tick replaces the
     * same notification.
     */
    public static final int PLAYBACKSERVICE_STATUS = 0x6c;
    /**
     * Action sent by the notification's close button and matched in onStartCommand.
     */
    private static String closeAction = "videoplayerclose";
   
    private CountDownTimer progressTimer;
    int duration;
    /**
     * Static so the static ServiceBinder can read it without a service reference; runConversion
     * sets it to true when work begins.
     */
    static boolean converting = false;
    static String outputPath;

        
    /**
     * Keeps only a weak reference to the service, so a binder held by a client does not keep the
     * service object reachable.
     */
    static final class ServiceBinder extends VideoToAudioInterface.Stub {

		WeakReference<VideoToAudioService> serviceRef;

		ServiceBinder(VideoToAudioService service) {
			serviceRef = new WeakReference<VideoToAudioService>(service);
		}

		@Override
		public final void start(String inputPath, String outputFilePath,
				String format, String mode, String bitrate, int quality,
				int duration) {
			// The int quality is turned into a string because the fields and the native vbr call
			// take a string.
			this.serviceRef.get().extract(inputPath, outputFilePath, format,
					mode, bitrate, String.valueOf(quality), duration);
		}

		@Override
		public final String getOutputPath() {
			// Returns the placeholder text until extract has stored a path.
			if (outputPath != null)
				return outputPath;
			else
				return "try again";
		}

		@Override
		public final boolean isProcessing() {

			return converting;
		}

		@Override
		public final void stop() {
		}

    }

    /**
     * Broadcasts a media-scanner request so the new file is indexed; any exception is printed and
     * ignored.
     */
    public static void scanMedia(Context context, File file) {
		try {
			Uri uri = Uri.fromFile(file);
			Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(scanFileIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void extract(String inputPath, String outputFilePath, String format, String mode, String bitrate, String quality, int duration) {
            
        this.inputPath = inputPath;
        this.outputFilePath = outputFilePath;
        // Copied into the static field so that the binder's getOutputPath can return it.
        outputPath = this.outputFilePath;
        this.format = format;
        this.mode = mode;
        this.bitrate  = bitrate;
        this.quality = quality;
        this.duration = duration; 
        // startConversion and ConvertTask read the fields set above, so they must be assigned
        // before this call.
        startConversion(duration);
    }

    @Override
    public IBinder onBind(Intent intent) {
        this.bound = true;
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
    	// Nulling convertTask after cancelling lets ConvertTask.onCancelled see null and clear the
    	// running preference.
    	if (convertTask != null && convertTask.getStatus() 
    			!= AsyncTask.Status.FINISHED)
    	{
    		convertTask.cancel(true);
    		convertTask = null;
    	}
    	if (progressTimer != null) {
    		progressTimer.cancel();
    	}
    	stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        this.bound = true;
    }
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored even for the close action, so a later stopSelf(startId) matches the newest
        // request.
        this.startId = startId;
        if(intent != null)
        {
            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            System.out.println("onStartCommand "+action+" / "+command);
            
            if(closeAction.equals(action)){
            	// The close action clears the running flag itself, because stopping the service
            	// this way skips onPostExecute.
            	SharedPreferences prefs = getSharedPreferences("all_media_converter_rating", MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putBoolean("v2a_converting", false); 
        		editor.commit();
            	ExtractAudio.closeActivity();
                stopForeground(true);
                stopSelf();
            }          
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which the check above handles.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        this.bound = false;
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }
  
    public void startConversion(int duration) 
    {
 try {
			
			// The native libraries are loaded before VideoToMp3 is used, with ffmpeg loaded ahead
			// of the library that depends on it.
			System.loadLibrary("ffmpeg");
			System.loadLibrary("video-to-mp3");
		} catch (Exception e) {
		}
        
        // The toast only warns; execution continues and the running task is cancelled below.
        if(converting) {
        	Toast.makeText(getApplicationContext(), 
                    getString(R.string.wait), Toast.LENGTH_LONG).show();
        }
        if (convertTask!=null && convertTask.getStatus()
                != AsyncTask.Status.FINISHED)
        {
        	convertTask.cancel(true);
        	System.gc();
        }
        // Replacing convertTask makes the older task fail its convertTask == this check, so it
        // leaves the converting flag alone.
        convertTask = new ConvertTask(duration);
      
        
         // From Honeycomb on, execute() uses a serial executor, so the thread pool is named
         // explicitly.
         if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
    	convertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}else{
    		convertTask.execute();
    	}
    

        // Estimated progress: a quarter of the duration, split into 100 ticks
        final int BASE = 4;
        // For example, a duration of 60000 gives time 15000 ms and a tick every 150 ms, so count
        // rises by one per tick toward 100.
        int time = duration / BASE;
          
        if (progressTimer != null) {
        	progressTimer.cancel();
        }
        progressTimer = new CountDownTimer(time, time / 100) 
        {
        	// count is shown as the percentage; it follows elapsed time, not real conversion
        	// progress.
        	int count = 0;
			@Override
            public void onTick(long millisUntilFinished) 
            {
                ++count;
                
                showNotification(count,R.string.converting);              
            }
            
            @Override
            public void onFinish() 
            {
            	// -1 tells showNotification to leave the title blank while the conversion keeps
            	// running past the estimate.
            	showNotification(-1, R.string.please_wait);

            }
        };
        
        progressTimer.start();
    }


    final class ConvertTask extends AsyncTask {
        int time;
        
        public ConvertTask(int time){
            this.time = time;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


		@Override
		protected String doInBackground(Object... params) {
			return runConversion();
		}
		
		   @Override
		    protected void onProgressUpdate(Object... values) {

		    }
		   private String runConversion() {
	            converting = true;
	            SharedPreferences prefs = getSharedPreferences("all_media_converter_rating", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putBoolean("v2a_converting", true); 
	    		editor.commit();

	            // Drops any earlier converter so each run gets a new instance.
	            if (converter != null) {
	                converter = null;
	            }

	            converter = new VideoToMp3();
	            int res = 0;
	            
	            try {
	                res = getResult(res);
	                
	                // The native calls report success as 0; any other return value, or an
	                // exception, marks the run as failed.
	                failed = res != 0;
	                
	            } catch (Exception e) {
	                failed = true;
	            }
	            // A task replaced by a newer extraction leaves the flag to the newer one.
	            if (convertTask == this || convertTask == null) {
	                converting = false;
	            }

	            return null;
	        }
		/**
		 * The format picks the native call; an unlisted format, or a vbr or aac run whose paths
		 * are null, leaves res at 0 and counts as success. A null format or mode throws, and
		 * runConversion treats that as failure.
		 */
		private int getResult(int res) {
			switch (format) {
			    case "mp3":
			    	 if(mode.equals("vbr")){
			    		if(inputPath != null && outputFilePath != null && quality != null)
			            res = converter.convertMp3_vbr(inputPath, outputFilePath,quality);
			    	 }else{
			            res = converter.convertMp3_cbr(inputPath, outputFilePath,bitrate);
			            }
			        break;
			    case "aac":
			    	if(inputPath != null && outputFilePath != null)
			        res = converter.copyAac_(inputPath, outputFilePath);
			        break;
			}
			return res;
		}

        @Override
        protected void onPostExecute(Object params) {
            super.onPostExecute(params);

            // A cancelled task goes to onCancelled instead, so none of this cleanup runs for it.
            if (!isCancelled()) {
                // Stops the estimated ticks so they no longer overwrite the notification.
                progressTimer.cancel();
                // A failed conversion shows no result; the screen stays open with a notice.
                if (!failed) {
                // Indexes the new audio file before the dialog that shows it is opened.
                scanMedia(getApplicationContext(), new File(outputFilePath));
                
            	Intent notificationIntent = new Intent(getApplicationContext(),ShowDialogueAudio.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
				// context.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("file_path",outputFilePath);
				startActivity(notificationIntent);
                } else {
                	Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
				stopForeground(true);
				// Called after stopForeground so the notification is removed before the service
				// stops.
				stopSelf(startId);
              
                SharedPreferences prefs = getSharedPreferences("all_media_converter_rating", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putBoolean("v2a_converting", false); 
	    		editor.commit();
	    		
	    		if (!failed) {
	    			// On failure the extraction screen stays open, so only a successful run closes
	    			// it.
	    			ExtractAudio.closeActivity();
	    		}

            }
           
        }

        @Override
        protected void onCancelled(Object params) {
            // The service was destroyed during the conversion, so onPostExecute won't clear the
            // flag that runConversion set.
            if (convertTask == null) {
                getSharedPreferences("all_media_converter_rating", MODE_PRIVATE).edit()
                        .putBoolean("v2a_converting", false).commit();
            }
        }
    }

   
    /**
     * Each call rebuilds the notification and calls startForeground with the same id: the first
     * call moves the service to the foreground and later calls update it. A progress of -1 leaves
     * the title blank; any other value is shown as a percentage.
     */
    void showNotification(int progress, int msgId)
    {
    	String title = "";
    	String message = getString(msgId);
    	
    	try {
    	RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification);
		rv.setTextViewText(R.id.message, message);
		if(progress == -1)
			rv.setTextViewText(R.id.title, title);
		else
			rv.setTextViewText(R.id.title, String.valueOf(progress) + " %");
		// The close button is only wired on Jelly Bean and later.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
		{
			ComponentName me = new ComponentName(this, VideoToAudioService.class);

			Intent closeIntent = new Intent(closeAction);
			closeIntent.setComponent(me);
			PendingIntent closePIntent = PendingIntent.getService(this,
					0, closeIntent, 0);
			rv.setOnClickPendingIntent(R.id.close,closePIntent);
		}
		

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_notification)
				.setTicker(getString(R.string.app_name))
				.setAutoCancel(false)
				.setOngoing(true);
		Intent notificationIntent = new Intent(VideoToAudioService.this, ResultActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_notification", true);

		notificationIntent.putExtras(bundle);


		// FLAG_UPDATE_CURRENT keeps one PendingIntent and updates its extras on each rebuild.
		PendingIntent contentIntent = PendingIntent.getActivity(
				VideoToAudioService.this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = null;

		// From Jelly Bean on, the custom layout replaces the content view; older versions use the
		// standard title and text fields instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rv.setOnClickPendingIntent(R.id.content, contentIntent);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);

			n = builder.build();
			n.contentView = rv;
		} else {
			builder.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.app_name))
					.setContentInfo(getString(R.string.app_name))
					.setContentIntent(contentIntent);

			n = builder.build();
		}

		startForeground(PLAYBACKSERVICE_STATUS, n);
    	} catch (NoSuchMethodError e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }
}
