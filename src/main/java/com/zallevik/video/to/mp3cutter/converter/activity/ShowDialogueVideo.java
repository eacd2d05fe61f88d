/*
 * Shows the name of a trimmed video passed in "file_path", with close and play buttons; play opens
 * PlayVideoActivity with the same path. Before reading the file name, onCreate ends the process
 * whose id arrives in the "pid" extra.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.result.PlayVideoActivity;

import java.io.File;

@SuppressLint("NewApi")
public class ShowDialogueVideo extends Activity
{

	String filePath,fileName;
	TextView infoView;
	Button cancelButton,playButton;
	
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_dialogue_video);
		Intent intent = getIntent();
		filePath = intent.getStringExtra("file_path");
		// Without a "pid" extra the id defaults to 0, and that value is still passed to
		// killProcess.
		int pid = intent.getIntExtra("pid", 0);
		android.os.Process.killProcess(pid); 
		File file = new File(filePath);
		fileName = file.getName();
		infoView = (TextView)findViewById(R.id.info);
		cancelButton = (Button)findViewById(R.id.cancel);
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
				Intent intent = new Intent(ShowDialogueVideo.this,PlayVideoActivity.class);
				// The path is forwarded under the key "video_path", not under the "file_path" key
				// this dialog received.
				intent.putExtra("video_path",filePath);
				startActivity(intent);
				
			}
		});
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId())
	    {
	    // The home item closes the dialog and consumes the event.
	    case android.R.id.home:
	    	this.finish();
	        return true;
	    }

	    return super.onOptionsItemSelected(item);
	}
}
