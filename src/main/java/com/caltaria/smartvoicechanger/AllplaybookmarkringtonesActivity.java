package com.caltaria.smartvoicechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.landeza.voicemorpher.main;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class AllplaybookmarkringtonesActivity extends Activity {

	ProgressDialog progressDialog;
	Button playbtnID,favoritebtnID,setringtonebtnID,sharebtnID;
	public Spinner spinnerbackgroundID;
	public SeekBar player_progress_seekbarID;
	public SharedPreferences sharedpref;
	public SharedPreferences.Editor editor;
	public  static String prefname="PhotoPreference";// this is file name for the SharedPrefernece 
	Bundle bundle;
	Intent intent;
	String effectfilepath,ringtonefilename,ringtonefilepath,sharingfilepath;
	boolean backgroundapplied=false;


	/**
	 * Runs on the thread that created the activity, after a background worker finishes. It closes
	 * the progress dialog, blocks further backgrounds and plays the resulting file on its own
	 * player, separate from m_MediaPlayer, released when it ends or fails.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			backgroundapplied=true;// backgroundapplied=true means that there is no need to apply background again
			MediaPlayer mp=new MediaPlayer();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});

			switch (msg.what) {

			case 0:

			}

			try{
				mp.setDataSource(effectfilepath);
				mp.prepare();
				mp.start();
			}
			catch(Exception e){
				mp.release();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_play_the_sound), Toast.LENGTH_LONG).show();
			}
		};
	};

	private String readpreferences() {
		SharedPreferences prefs = getSharedPreferences(prefname, Context.MODE_PRIVATE);
		// The string "SHOW" is just a default in case the value is not found
		String ratedialog = prefs.getString("RATEDIALOG", "SHOW");
		// Returns "SHOW" when RATEDIALOG has never been stored.
		return ratedialog;
	}

	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) { 

		}
	};

	//This is Adview 
	private AdView adView;

	//Variables for Media Player

	private int m_CurrentPosition = 0;

	private int m_Duration = 0;

	private Handler m_Handler = null;

	private MediaPlayer m_MediaPlayer = null;

	private int m_StartPosition = 0;

	private long m_StartTimeStamp = 0;

	// MediaPlayer seek bar function
	private Runnable onGetProgress = new Runnable() {

		@Override
		public void run() {
			long currentTimeStamp = 0;

			if(m_MediaPlayer.isPlaying()){

				currentTimeStamp = SystemClock.uptimeMillis();

				// Estimates position from elapsed uptime rather than asking the player. For
				// example, position 2000 ms plus 100 ms since the last tick gives 2100.
				int seekBarStatue = (m_CurrentPosition + (int)(currentTimeStamp - m_StartTimeStamp));

				// update seek bar
				player_progress_seekbarID.setProgress( seekBarStatue );
				// update variables
				m_CurrentPosition = seekBarStatue;
				// The timestamp is reset on every tick so each stretch of elapsed time is added
				// only once.
				m_StartTimeStamp = SystemClock.uptimeMillis();

				// Keeps ticking every 100 ms while playing; once playback stops, the chain ends
				// until onPrepared posts it again.
				m_Handler.postDelayed( onGetProgress, 100 );

			}
		}

	};
	/**
	 * Returns true only when MediaStore gives a content Uri for the path, the insert returns a row
	 * and that row is set as the default ringtone; otherwise false.
	 */
	private boolean saveAsRingtone(String audioPath, String ringToneAlias) 
	{ 

		File audioFile = new File(audioPath);
		ContentValues content = new ContentValues();
		content.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath()); 
		content.put(MediaStore.MediaColumns.TITLE, ringToneAlias); 
		content.put(MediaStore.MediaColumns.SIZE, audioFile.length()); 
		content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav"); 
		content.put(MediaStore.Audio.Media.ARTIST, "Sam Example"); 
		// Uses the duration last read from the player, which is zero until playback has been
		// prepared.
		content.put(MediaStore.Audio.Media.DURATION, m_Duration);   

		content.put(MediaStore.Audio.Media.IS_RINGTONE, true); 
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false); 
		content.put(MediaStore.Audio.Media.IS_ALARM, false); 
		content.put(MediaStore.Audio.Media.IS_MUSIC, false); 

		Log.i("player", "the absolute path of the file is :"+audioFile.getAbsolutePath()); 

		Uri newUri = MediaStore.Audio.Media
				.getContentUriForPath(audioFile.getAbsolutePath()); 


		// getContentUriForPath returns null when it cannot map the path to a volume; then nothing
		// is inserted.
		if (newUri!= null) 
		{

			Uri sNewUri = this.getContentResolver().insert(
					newUri, content); 

			if (sNewUri != null) 
			{
				Log.i("player", "the ringtone uri is :"+sNewUri);
				RingtoneManager.setActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_RINGTONE, sNewUri);
				return true;
			}

		}

		return false;

	}

	private void startPlayer() throws IllegalArgumentException, IllegalStateException, IOException
	{

		// Does nothing while already playing, so seek-bar drags during playback only call seekTo.
		if( !m_MediaPlayer.isPlaying()){

			// reset returns the player to the idle state so setDataSource can be called again
			// after a stop, pause or completion.
			m_MediaPlayer.reset();

			FileInputStream fis = new FileInputStream( effectfilepath );
			FileDescriptor fd = fis.getFD();

			m_MediaPlayer.setDataSource( fd );

			// The stream can be closed right after setDataSource(FileDescriptor) returns, because
			// MediaPlayer no longer needs the caller's descriptor.
			fis.close();

			// Asynchronous; playback actually starts in onPrepared.
			m_MediaPlayer.prepareAsync();

		}
	}

	private void stopPlayer(){

		if(m_MediaPlayer.isPlaying()){
			m_MediaPlayer.stop();
		}
	}

	/**
	 * Only starts a worker when the effect file exists; the progress dialog is dismissed by the
	 * handler when the worker reports back.
	 */
	public void applyBackgroundEffect(int typeofbackground) {
		if(new File(effectfilepath).exists()){
			progressDialog = ProgressDialog.show(AllplaybookmarkringtonesActivity.this, "",getResources().getString(R.string.applying_background_voice));// In this progress dialog we should give a string

			if(typeofbackground==1){
				Thread thread1 = new Thread(new Runnable() {
					public void run() { 
						// The worker replaces effectfilepath with the path the background step
						// returns before it sends the message, so the handler plays the new file.
						effectfilepath=main.ApplyVocoderBackground(effectfilepath,1);
						handler.sendEmptyMessage(0); 
					} 
				});
				thread1.start(); 
			}

			if(typeofbackground==2){
				Thread thread1 = new Thread(new Runnable() {
					public void run() { 
						effectfilepath=main.ApplyVocoderBackground(effectfilepath,2);
						handler.sendEmptyMessage(0); 
					} 
				});
				thread1.start(); 
			}

			if(typeofbackground==3){
				Thread thread1 = new Thread(new Runnable() {
					public void run() { // create the thread  
						effectfilepath=main.ApplyVocoderBackground(effectfilepath,3);
						handler.sendEmptyMessage(0); // sending the blank message at the end of the transaction
					} 
				});
				thread1.start(); 
			}

			if(typeofbackground==4){
				Thread thread1 = new Thread(new Runnable() {
					public void run() { 
						effectfilepath=main.ApplyVocoderBackground(effectfilepath,4);
						handler.sendEmptyMessage(0); 
					} 
				});
				thread1.start(); 
			}
			if(typeofbackground==5){
				Thread thread1 = new Thread(new Runnable() {
					public void run() { 
						effectfilepath=main.ApplyVocoderBackground(effectfilepath,5);
						handler.sendEmptyMessage(0); 
					} 
				});
				thread1.start(); 
			}
			if(typeofbackground==6){
				Thread thread1 = new Thread(new Runnable() {
					public void run() { 
						effectfilepath=main.ApplyVocoderBackground(effectfilepath,6);
						handler.sendEmptyMessage(0); 
					} 
				});
				thread1.start(); 
			}
		}
		else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_select_bg_before), Toast.LENGTH_LONG).show();
		}
	}

	public boolean isOnline() {    
		ConnectivityManager cm =  
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
		// True for a connected or connecting active network; false when there is no active
		// network.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {

		// This is applied when we pressed the back button when we are in the playbook activity

		// delete the effected file if exists

		File filetobedeleted=new File(effectfilepath);
		// Removes an effect that was never favorited; a favorited one has already been moved, so
		// it is kept.
		if(filetobedeleted.exists()){
			filetobedeleted.delete();
		}

		finish();

	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.allplaybookmarkringtones); 

		//ADMOB INITIALIZATION

		// Set up a variable to hold our local linear layout
		// This is where we want the ad to appear
		final LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);

		// Create the AdView in code
		adView = new AdView(this);
		adView.setAdUnitId(information.admob_banner_id);
		adView.setAdSize(AdSize.SMART_BANNER);
		// Register a ToastAdListener with the ad view.
		adView.setAdListener(new ToastAdListener(this));
		// Add the adView to your view hierarchy.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(adView, params);

		// Initiate a generic request.
		AdRequest adRequest = new AdRequest.Builder().build();  

		// Start web request
		adView.loadAd(adRequest);

		//END OF ADMOB


		sharedpref=getSharedPreferences(prefname,Context.MODE_PRIVATE);
		editor=sharedpref.edit();

		m_Handler=new Handler();

		m_MediaPlayer=new MediaPlayer();

		intent=getIntent();
		bundle=intent.getExtras();

		// The caller must pass EFFECTFILEPATH; every button and the cleanup on exit use this path.
		effectfilepath=bundle.getString("EFFECTFILEPATH");

		//PART 1 IS THE GUI INITIALIZATION

		playbtnID=(Button) findViewById(R.id.playbtnID);
		favoritebtnID=(Button) findViewById(R.id.favoritebtnID);
		sharebtnID=(Button) findViewById(R.id.sharebtnID);
		setringtonebtnID=(Button) findViewById(R.id.setringtonebtnID);
		spinnerbackgroundID=(Spinner) findViewById(R.id.spinnerbackgroundID);
		player_progress_seekbarID=(SeekBar) findViewById(R.id.player_progress_seekbarID);

		//When the play seekbar change
		player_progress_seekbarID.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seek, int progress,boolean fromUser) {

				if( fromUser == true && m_MediaPlayer != null){

					if(m_MediaPlayer.isPlaying()){
						m_MediaPlayer.seekTo( progress );
						m_CurrentPosition = progress;
					}

					// When not playing, the dragged position is kept for onPrepared to seek to.
					m_StartPosition = progress;

					try {
						startPlayer();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}

			public void onStartTrackingTouch(SeekBar seek) {

			}

			public void onStopTrackingTouch(SeekBar seek) {



			}

		});

		//When the play completed

		m_MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				m_CurrentPosition = 0;

				playbtnID.setEnabled(true);

				// Fills the bar on completion; m_CurrentPosition goes back to zero for the next
				// run.
				player_progress_seekbarID.setProgress( player_progress_seekbarID.getMax() );

			} // end onCompletion

		});

		m_MediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {

				// Starts from the position saved by a pause or a drag while stopped, then clears
				// it so the next play starts from zero unless it is set again.
				mp.seekTo( m_StartPosition );
				mp.start();
				m_CurrentPosition = m_StartPosition;

				m_StartPosition = 0;
				// The play button stays disabled while playing and is enabled again by completion
				// or pause.
				playbtnID.setEnabled(false);

				m_Duration = m_MediaPlayer.getDuration();

				// Max is set in milliseconds so the seek bar and seekTo share one scale.
				player_progress_seekbarID.setMax( m_Duration );
				player_progress_seekbarID.setProgress( m_CurrentPosition );

				m_StartTimeStamp = SystemClock.uptimeMillis();
				m_Handler.postDelayed( onGetProgress, 100 );

			}// end onPrepared

		} );

		//When the play button clicked
		playbtnID.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				File playingoriginalfile=new File(effectfilepath);

				if(playingoriginalfile.exists()){

					try {
						startPlayer();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.sound_has_been_saved), Toast.LENGTH_LONG).show();
				}
			}
		});



		// When the favorite button clicked
		favoritebtnID.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(AllplaybookmarkringtonesActivity.this);

				final EditText input = new EditText(AllplaybookmarkringtonesActivity.this);
				input.setHint(getResources().getString(R.string.do_not_use_special_chars));
				alert.setView(input);

				alert.setTitle(getResources().getString(R.string.file_name));
				alert.setMessage(getResources().getString(R.string.sound_file_name));


				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// we take the name of the recorded sound file 
						// and put it in the SD card as file not raw file


						String Recordedfilename=input.getText().toString();

						if(Recordedfilename.startsWith("0")||Recordedfilename.startsWith("1")||Recordedfilename.startsWith("2")||Recordedfilename.startsWith("3")||Recordedfilename.startsWith("4")|| Recordedfilename.startsWith("5")||Recordedfilename.startsWith("6")||Recordedfilename.startsWith("7")||Recordedfilename.startsWith("8")||Recordedfilename.startsWith("9")||Recordedfilename.startsWith(".")||Recordedfilename.startsWith(",")||Recordedfilename.startsWith("<")||Recordedfilename.startsWith(">")||Recordedfilename.startsWith(",,")||Recordedfilename.startsWith("@")||Recordedfilename.startsWith("!")||Recordedfilename.startsWith("^")||Recordedfilename.startsWith("#")||Recordedfilename.startsWith("(")||Recordedfilename.startsWith(")")||Recordedfilename.startsWith(":)")||Recordedfilename.startsWith(":")||Recordedfilename.startsWith("[")||Recordedfilename.startsWith("]")||Recordedfilename.startsWith("{")||Recordedfilename.startsWith("}")||Recordedfilename.startsWith("$")||Recordedfilename.startsWith("%")||Recordedfilename.startsWith("&")||Recordedfilename.startsWith("*")||Recordedfilename.startsWith("=")||Recordedfilename.startsWith("+")||Recordedfilename.startsWith(";")||Recordedfilename.startsWith(" ")||Recordedfilename.contains(" ")){// that means that the first digit of the file name is not valid

							Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_not_use_special_chars), Toast.LENGTH_LONG).show();
							return;
						}

						File favoritesoundfile=new File(effectfilepath);


						if(favoritesoundfile.exists()){

							// An empty name is skipped without a message, and the file stays where
							// it is.
							if(Recordedfilename.length()!=0){// this to ensure that the user enters some text, so we can avoid the wrong name of file
								// first create the folder in case it is not exists

								File MediaFolder=new File(Environment.getExternalStorageDirectory()+"/VoiceChangerSoundFiles/"+"favorites");
								// Creates only the last folder level.
								if(!MediaFolder.exists()){
									MediaFolder.mkdir();
								}

								File favoritefile=new File(MediaFolder.getAbsolutePath()+"/"+Recordedfilename.trim());
								ringtonefilename=Recordedfilename.trim();
								ringtonefilepath=favoritefile.toString()+".wav";
								// sharingfilepath and ringtonefilepath name the moved file, with .wav
								// appended; ringtonefilename keeps the name without it.
								sharingfilepath=favoritefile.toString()+".wav";
								// we define the FavoriteFolder path here because we refferd to this folder when we set the recorded file to be ringtone

								File from=new File(effectfilepath);
								File to=new File(sharingfilepath);
								// Moving the effect file into the favorites folder is what marks
								// the sound as saved: afterwards effectfilepath no longer exists,
								// so share falls back to sharingfilepath, set-ringtone is allowed
								// and back or destroy have nothing to delete.
								from.renameTo(to);


								//Get the duration of the favorited file
								MediaPlayer mp=new MediaPlayer();
								try {
									mp.setDataSource(ringtonefilepath);
									mp.prepare();
									m_Duration=mp.getDuration();
									return;
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									mp.release();
								}

								Toast.makeText(getApplicationContext(), getResources().getString(R.string.do_not_use_special_chars), Toast.LENGTH_LONG).show();

							}
						}
						else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.sound_has_been_saved), Toast.LENGTH_LONG).show();	
						}
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

				alert.show();
			}
		});

		// When the share button clicked
		sharebtnID.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// share part
				File filetoshare=new File(effectfilepath);

				if(filetoshare.exists()){
					Intent share = new Intent(Intent.ACTION_SEND);

					share.setType("audio/wav");

					share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));

					share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+effectfilepath));

					share.putExtra(Intent.EXTRA_TEXT, information.PkgUrl);

					startActivity(Intent.createChooser(share, "Share via"));
				}
				// Once favorited, the effect path is gone and the moved copy with its .wav suffix
				// is shared.
				if(!filetoshare.exists()){

					Intent share = new Intent(Intent.ACTION_SEND);

					share.setType("audio/wav");

					share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));

					// sharingfilepath points to the favorited copy, once the effect file has been moved there
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+sharingfilepath));
					share.putExtra(Intent.EXTRA_TEXT, information.PkgUrl);

					startActivity(Intent.createChooser(share, "Share via"));

				}
			}
		});

		// When the set ringtone button clicked
		setringtonebtnID.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// we want to save a favorite file before ringtone it.

				File ringtonefile=new File(effectfilepath);

				// A missing effect file means it was already moved to favorites, so the favorited
				// copy is used as the ringtone.
				if(!ringtonefile.exists()){
					// that means that the user favorite the sound first and then set as ringtone. So we set the favorite file

					//set as ringtone
					boolean set = saveAsRingtone(ringtonefilepath,ringtonefilename);
					if(set){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ringtone_was_set), Toast.LENGTH_LONG).show();	
					}
					if(!set){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_set_the_ringtone), Toast.LENGTH_LONG).show();	
					}
				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_the_sound_before_set_as_ringtone), Toast.LENGTH_LONG).show();
				}
			}
		});

		// When the spinner on background item selected

		spinnerbackgroundID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

				// A background can be applied only once per screen; the flag is set when the
				// worker's message arrives.
				if(backgroundapplied==false){
					// Position 0 applies nothing; positions 1 to 6 are passed straight through as
					// the background type.
					if(position==1){
						applyBackgroundEffect(position);

					}
					if(position==2){
						applyBackgroundEffect(position);

					}
					if(position==3){
						applyBackgroundEffect(position);

					}
					if(position==4){
						applyBackgroundEffect(position);

					}
					if(position==5){
						applyBackgroundEffect(position);

					}
					if(position==6){
						applyBackgroundEffect(position);

					}
				}
				if(backgroundapplied==true){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.background_already_used), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}


	public void onDestroy() {

		super.onDestroy();
		m_Handler.removeCallbacks(onGetProgress);
		m_MediaPlayer.release();

		// delete the effected file if exists 

		File filetobedeleted=new File(effectfilepath);

		// Same cleanup as back, for when the activity is destroyed another way.
		if(filetobedeleted.exists()){
			filetobedeleted.delete();
		}

	}

	public void onPause() {

		super.onPause();

		if( m_MediaPlayer.isPlaying() ){
			m_MediaPlayer.pause();
			// Saving the position lets the next play resume here instead of at zero.
			m_StartPosition = m_CurrentPosition;
			playbtnID.setEnabled(true);

		}
	}

}
