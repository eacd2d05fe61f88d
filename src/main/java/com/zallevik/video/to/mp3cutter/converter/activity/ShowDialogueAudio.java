/*
 * Shows the name of a finished audio file passed in the "file_path" extra and offers three
 * actions: close the dialog, play the file, or make it the phone's default ringtone. Playing sends
 * an ACTION_VIEW intent that only this app's own package may handle. Setting the ringtone first
 * gets a MediaStore row for the file. It inserts a new row, or, when the insert returns null, it
 * looks up and updates the row whose DATA equals the path. It then passes that row's content URI
 * to RingtoneManager and returns to MainActivity.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevik.video.to.mp3cutter.converter.R;

import java.io.File;

@SuppressLint("NewApi")
public class ShowDialogueAudio extends Activity
{

	/**
	 * Both are set once in onCreate from the launching intent and are read later by the button
	 * listeners.
	 */
	String filePath,fileName;
	TextView infoView;
	Button cancelButton,ringtoneButton,playButton;
	
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_dialogue);
		Intent intent = getIntent();
		// The extra must be present, because a null path makes the File constructor below throw.
		filePath = intent.getStringExtra("file_path");
		File file = new File(filePath);
		fileName = file.getName();
		infoView = (TextView)findViewById(R.id.info);
		cancelButton = (Button)findViewById(R.id.cancel);
		ringtoneButton = (Button)findViewById(R.id.ringtone);
		playButton = (Button)findViewById(R.id.play);
		
		
		infoView.setText(getString(R.string.out_put_file)+" : "+fileName);
		cancelButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		playButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				File file = new File(filePath);
		        
		        Uri uri = Uri.fromFile(file); 
		        Intent intent = new Intent(); 
		        intent.setAction(android.content.Intent.ACTION_VIEW); 
		        intent.setPackage(getPackageName());
		        intent.setDataAndType(uri, "audio/*"); 
		        startActivity(intent); 
			}
		});
		
		ringtoneButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String path = filePath;
				File audioFile = new File(path);

				ContentValues values = new ContentValues();
				
				long size = audioFile.length();
				String audioName = audioFile.getName();
				// The file name must contain a dot: "song.mp3" gives the title "song", while a
				// name with no dot makes lastIndexOf return -1 and substring throw.
				String name = audioName.substring(0, audioName.lastIndexOf(".")); // For Title

				// Suffixes are tested in order, and anything unmatched, such as ".ogg", keeps this
				// audio/mpeg default.
				String mimeType = "audio/mpeg";
				if (path.endsWith(".m4a")) {
					mimeType = "audio/mp4a-latm";
				} else if (path.endsWith(".wav")) {
					mimeType = "audio/wav";
				} else if (path.endsWith(".mp3")) {
					mimeType = "audio/mp3";
				} else if (path.endsWith(".aac")) {
					mimeType = "audio/aac";
				}

				String artist = "" + getResources().getText(R.string.artist_name);
				File file = new File(Uri.fromFile(new File(path)).toString());

				values.put(MediaStore.MediaColumns.DATA, path);
				values.put(MediaStore.MediaColumns.TITLE, name);
				values.put(MediaStore.MediaColumns.SIZE, size);
				values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
				values.put(MediaStore.Audio.Media.ARTIST, artist);
				values.put(MediaStore.Audio.Media.DURATION, 230);

				// Flags the row as a ringtone only, not as a notification or alarm sound, while
				// still listing it as music.
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, true);

				//Insert it into the database  
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
				Uri newUri = ShowDialogueAudio.this.getContentResolver().insert(uri, values);
				// A null from insert is treated as the file already having a row, which the lookup
				// finds by exact path.
				if (newUri == null) {
					// Already listed, by the scanner or an earlier tap: that row is updated and used.
					Cursor row = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
							MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
					if (row != null && row.moveToFirst()) {
						newUri = ContentUris.withAppendedId(uri, row.getLong(0));
						getContentResolver().update(newUri, values, null, null);
					}
					// The cursor is closed whether or not a row matched.
					if (row != null) {
						row.close();
					}
				}
				// Reached when neither the insert nor the lookup produced a row, and the current
				// ringtone is left unchanged.
				if (newUri == null) {
					Toast.makeText(ShowDialogueAudio.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
					return;
				}

				// The system default is set to the row's content URI, not to the file path.
				RingtoneManager.setActualDefaultRingtoneUri(ShowDialogueAudio.this,
						RingtoneManager.TYPE_RINGTONE, newUri);

				Toast.makeText(ShowDialogueAudio.this, getString(R.string.ringtone_changed), Toast.LENGTH_SHORT).show();
				// After success the dialog opens MainActivity and finishes itself, so Back does
				// not return here.
				Intent intent = new Intent(ShowDialogueAudio.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId())
	    {
	    // The action-bar home item closes the dialog and consumes the event; every other item goes
	    // to the default handling.
	    case android.R.id.home:
	    	this.finish();
	        return true;
	    }

	    return super.onOptionsItemSelected(item);
	}
}
