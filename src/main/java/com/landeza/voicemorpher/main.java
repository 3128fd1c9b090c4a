/*
 * Lists voice effects and turns the recording at VoiceChangerSoundFiles/ActualSamplesoundfile.wav
 * into a new WAV when one is tapped. A tap shows a progress dialog and starts a worker thread.
 * That thread calls the native applyEffect, and for some effects ApplyVocoder as well, then posts
 * a message to the handler. The handler, on the UI thread, plays the result and, once playback
 * time has passed, opens AllplaybookmarkringtonesActivity with the file path. The worker and the
 * handler share mWavFilePath and mWavEffectFilePath. The activity also loads a banner ad and
 * reports App Indexing view actions between onStart and onStop.
 */
package com.landeza.voicemorpher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.caltaria.smartvoicechanger.AllplaybookmarkringtonesActivity;
import com.caltaria.smartvoicechanger.R;
import com.caltaria.smartvoicechanger.ToastAdListener;
import com.caltaria.smartvoicechanger.information;
import com.caltaria.smartvoicechanger.quick_call_player_window;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class main extends Activity {
	int soundID;
	SoundPool soundpool;
	AudioManager mAudioManager;
	public ListView soundEffectlistID;
	public String[] text;
	public TextView commontextview;
	/**
	 * pos holds the adapter index of the last tapped row.
	 */
	int streamVolume,pos;
	/**
	 * A single Bundle is reused for every result, so its EFFECTFILEPATH entry is overwritten on
	 * each run.
	 */
	Bundle bundle;
	String source,effectname;
	Intent intent;
	ProgressDialog progressDialog;
	File file;
	float rate;
	static{                           
	    System.loadLibrary("audioEffectsLib");	    
	}

	/**
	 * Path of the latest processed file. Clicks clear it, the worker thread sets it, and the
	 * handler reads it for message 0.
	 */
	private String mWavEffectFilePath = null;

	/**
	 * The three numeric arguments go in reverb, pitch, echo order. Callers here ignore the
	 * returned string.
	 */
	public native static String applyEffect(String inputPath, String outputPath, float reverb, int pitch, float echo);
	public native static String applyVocoderEffect(String inputPath, String carrierPath, String outputPath);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process1);

		// The order of this array sets both the row labels and the index handled by
		// applyTheEffect, so entry i must match branch i.
		text = getResources().getStringArray(R.array.list_of_effects);
		// Create the banner ad and load a request.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);

		adView = new AdView(this);
		adView.setAdUnitId(information.admob_banner_id);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new ToastAdListener(this));
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adLayout.addView(adView, layoutParams);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		file = new File(Environment.getExternalStorageDirectory()+
				"/VoiceChangerSoundFiles/ActualSamplesoundfile.wav");
		// If the recording is absent, mWavFilePath stays null and that null is what the effect
		// calls receive.
		if (file.exists()) {
			mWavFilePath = file.getAbsolutePath();
		}
		
		bundle = new Bundle();
		soundEffectlistID = (ListView) findViewById(R.id.soundEffectlistID);
		soundEffectlistID.setAdapter(new Customadapter(this));
		
		soundEffectlistID.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Indices outside 0–11 match no branch, so such a tap does nothing; this includes
				// -1, which getPositionForView returns for a detached view.
				pos = soundEffectlistID.getPositionForView(view);
				if (pos == 0) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 1) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 2) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 3) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 4) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 5) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 6) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 7) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 8) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 9) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 10) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				if (pos == 11) {
					mWavEffectFilePath = "";
					applyTheEffect(pos);
				}
				
			}
		});
		
		
		
		// Built here, connected in onStart and disconnected in onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Shows one row per text entry. Items and ids are just the position.
	 */
	public class Customadapter extends BaseAdapter{

		Context context;
		public Customadapter(Context context) {

			this.context = context;

		}

		@Override
		public int getCount() {
			return text.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. commontextview ends
			// up pointing at the most recently built row.
			View view = getLayoutInflater().inflate(R.layout.customlayout, null);
			commontextview = (TextView) view.findViewById(R.id.customtextID);
			commontextview.setText(text[position]);
			
			return view;
		}
		
	}

	public void applyTheEffect(int pos){
		// The dialog is modal and is closed only in handleMessage, so each branch below ends by
		// sending a handler message.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.applying_effects));

		// Positions 0–5 and 10 make one applyEffect pass. Positions 6–9 make a pitch-only pass
		// with reverb and echo at 0, then vocode it. For example, pos 7 shifts pitch by -2, then
		// ApplyVocoder tag 2 uses pulse_carrier.wav.
		if (pos == 0) {
			new Thread(new Runnable()
			{
				public void run()
				{
					// The path is stored in the shared field before the native call, so the
					// handler later reads the same file that was written.
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, 15.0f, 3, 15.0f);
					// Sent only after the native call returns, so the handler plays a finished
					// file.
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 1) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, 0.0f, 7, 0.0f);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 2) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, 5.0f, 10, 5.0f);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 3) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, 0.0f, -6, 0.0f);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 4) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, -8.0f, -5, -20.0f);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 5) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, -10.0f, -3, -40.0f);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 6) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, 0.0f, 8, 0.0f);
					// The vocoded path replaces the field. ApplyVocoder has already deleted the
					// pitch-shifted intermediate.
					mWavEffectFilePath = ApplyVocoder(mWavEffectFilePath, 1);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 7) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, 0.0f, -2, 0.0f);
					mWavEffectFilePath = ApplyVocoder(mWavEffectFilePath, 2);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 8) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, 0.0f, -2, 0.0f);
					mWavEffectFilePath = ApplyVocoder(mWavEffectFilePath, 3);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 9) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, 0.0f, 6, 0.0f);
					mWavEffectFilePath = ApplyVocoder(mWavEffectFilePath, 4);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		if (pos == 10) {
			new Thread(new Runnable()
			{
				public void run()
				{
					mWavEffectFilePath = getFilename();
					applyEffect(mWavFilePath, mWavEffectFilePath, 6.0f, 15, 6.0f);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
		// Index 11 runs no native effect. It only sends what 1, so the handler plays the original
		// recording.
		if (pos == 11) {
			new Thread(new Runnable()
			{
				public void run()
				{
					handler.sendEmptyMessage(1);
				}
			}).start();
			
		}

	}

	
	/**
	 * Source recording path, set in onCreate only when that file exists.
	 */
	private String mWavFilePath=null;

	/**
	 * Created during construction on the main thread, so messages from worker threads are handled
	 * on the UI thread. That is where the dialog may be dismissed and playback started.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Runs first so that both message kinds close the dialog.
			progressDialog.dismiss();

			// Each message gets its own player. The completion listener frees it after playback,
			// and the catch blocks free it on failure.
			MediaPlayer mp = new MediaPlayer();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			if(msg.what == 0){
			try {
				mp.setDataSource(mWavEffectFilePath);
				mp.prepare();
				mp.start();
				// intent is a field because the timer task below reads it later on another thread.
				intent = new Intent(main.this, AllplaybookmarkringtonesActivity.class);
				bundle.putString("EFFECTFILEPATH", mWavEffectFilePath);
				intent.putExtras(bundle);

				// The duration is in milliseconds. A 3-second clip gives 3000, so the next screen
				// opens about 3000 ms after playback starts.
				int duration = mp.getDuration();

				// Open the result screen once the preview has finished playing
				Timer buttonTimer = new Timer();
				// The task runs on the Timer's own thread. cancel ends that thread after its
				// single run.
				buttonTimer.schedule(new TimerTask()
							{	
							@Override
							public void run()
							{
								startActivity(intent);          
								buttonTimer.cancel();
							}       

							}, duration);    
				// The effect plays on, so the original below is only for message 1
				return;

			} catch (Exception e) {
				// On any failure, no screen is opened and the original is not played.
				e.printStackTrace();
				mp.release();
				return;
			}
			}
			
			// Reached only when what is not 0, which means message 1 from index 11.
			try {
				
				mp.setDataSource(mWavFilePath);
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				mp.release();
			}

		}
	};

	/**
	 * Has an empty body; it is not the Activity's onDestroy callback.
	 */
	public void destroy()
	{
		

	}
	
	/**
	 * Tags 1–4 each pick a carrier file from FOLDER_RAW. Any other tag runs nothing and deletes
	 * nothing, yet still returns a fresh path that no file was written to.
	 */
	private String ApplyVocoder (String inputFilePath, int tag)
	{
		// This is taken after applyEffect has finished, and again until its timestamp differs from
		// the input file's, since the input is deleted below.
		String mOutputFilePath = getFilename();
		while (mOutputFilePath.equals(inputFilePath)) mOutputFilePath = getFilename();
		// After the vocoder returns, the input is deleted, leaving only the vocoded file in
		// EffectFiles.
		if(tag == 1)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "carrier.wav", mOutputFilePath);
			File f = new File(inputFilePath);
			f.delete();

		}
		else if( tag == 2)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "pulse_carrier.wav", mOutputFilePath);
			File f = new File(inputFilePath);
			f.delete();

		}
		else if( tag == 3)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "noiseb.wav", mOutputFilePath);
			File f = new File(inputFilePath);
			f.delete();

		}
		else if( tag == 4)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "carrier22.wav", mOutputFilePath);
			File f = new File(inputFilePath);
			f.delete();
		}
		return mOutputFilePath;
	}
	/**
	 * A static variant with background files for tags 1–6. Like ApplyVocoder, it deletes the input
	 * after each vocoder call, and any other tag returns a new, unwritten path.
	 */
	public static String ApplyVocoderBackground (String inputFilePath, int tag)
	{
		String mOutputFilePath = getFilename1();
		if(tag == 1)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "bg_airplane.wav", mOutputFilePath);

			File f = new File(inputFilePath);
			f.delete();
		}
		else if( tag == 2)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "bg_airport.wav", mOutputFilePath);

			File f = new File(inputFilePath);
			f.delete();
		}
		else if( tag == 3)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "bg_battle.wav", mOutputFilePath);

			File f = new File(inputFilePath);
			f.delete();
		}
		else if( tag == 4)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "bg_crowd.wav", mOutputFilePath);

			File f = new File(inputFilePath);
			f.delete();
		}
		else if( tag == 5)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "bg_rain.wav", mOutputFilePath);

			File f = new File(inputFilePath);
			f.delete();
		}
		else if( tag == 6)
		{
			applyVocoderEffect(inputFilePath, quick_call_player_window.FOLDER_RAW + "bg_street.wav", mOutputFilePath);

			File f = new File(inputFilePath);
			f.delete();
		}
		return mOutputFilePath;
	}

	/**
	 * Creates EffectFiles if it is missing and names the file after the current millisecond. Two
	 * calls within one millisecond return the same path, which is why ApplyVocoder redraws a name
	 * that equals its input.
	 */
	private String getFilename()
	{
		File mVoiceChangeDirectory = new File (Environment.getExternalStorageDirectory() + "/VoiceChangerSoundFiles/EffectFiles");
		if(!mVoiceChangeDirectory.exists())
		{
			mVoiceChangeDirectory.mkdirs();
		}
		return (mVoiceChangeDirectory.getAbsolutePath() + "/" + System.currentTimeMillis()+ ".wav");
	}
	
	/**
	 * Same as getFilename but static, so the static ApplyVocoderBackground can call it.
	 */
	private static String getFilename1()
	{
		File mVoiceChangeDirectory = new File (Environment.getExternalStorageDirectory() + "/VoiceChangerSoundFiles/EffectFiles");
		if(!mVoiceChangeDirectory.exists())
		{
			mVoiceChangeDirectory.mkdirs();
		}
		return (mVoiceChangeDirectory.getAbsolutePath() + "/" + System.currentTimeMillis()+ ".wav");
	}
	
	/////Google admob banner ////
	private AdView adView;

	/**
	 * {@link GoogleApiClient} used for the App Indexing API.
	 */
	private GoogleApiClient client;

	/**
	 * The view action starts here and ends in onStop, so each start has a matching end before the
	 * client disconnects.
	 */
	@Override
	public void onStart() {
		super.onStart();

		client.connect();

		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"main Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.caltaria.smartvoicechanger/http/host/path")
				);
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"main Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.caltaria.smartvoicechanger/http/host/path")
				);
		// The action ends before disconnect because end is sent through this client.
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}

}
