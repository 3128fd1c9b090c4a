/*
 * Lists ten effect labels and, when row i is tapped, renders the recorded sample into a new
 * timestamped .wav with the native library and plays the result. applyTheEffect shows a progress
 * dialog and starts a worker thread that calls applyEffect with that row's three numbers. Rows 6
 * to 9 then feed that output to applyVocoderEffect with one of four carrier files. The worker
 * stores its output path in mWavEffectFilePath and posts to handler, which on the main thread
 * dismisses the dialog and plays that file on a new MediaPlayer. The input path is set in
 * onCreate, and only if the sample file exists.
 */
package com.caltaria.smartvoicechanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Silences the lint warning raised for the non-static Handler field below.
 */
@SuppressLint("HandlerLeak") 
public class SoundEffectSelector extends Activity{
	
public ListView soundEffectlistID;
public TextView commontextview;
int soundID;
float rate;
SoundPool soundpool;
String source;
String effectname;
int streamVolume;
int pos;
ProgressDialog progressDialog;
Bundle bundle;
File file;
AudioManager mAudioManager;


	static {
	    // Loaded when the class is first initialized, before any native call. If the library
	    // cannot be found this throws UnsatisfiedLinkError and the class cannot be used.
	    System.loadLibrary("audioEffectsLib");
	}

	/**
	 * Both methods are implemented in that library. Every call in this class ignores the returned
	 * String and relies on the output file instead.
	 */
	public native static String applyEffect(String inputPath, String outputPath, float reverb, int pitch, float echo);
	public native static String applyVocoderEffect(String inputPath, String carrierPath, String outputPath);
	
	/**
	 * Its length sets the adapter's row count, and each index matches the pos value applyTheEffect
	 * receives.
	 */
	public String[] text={"Effect 1","Effect 2","Effect 3","Effect 4","Effect 5","Effect 6","Effect 7","Effect 8","Effect 9","Effect 10"};

  
    /**
     * Writes the vocoder result to a fresh file from getFilename and returns that path. type picks
     * the carrier under quick_call_player_window.FOLDER_RAW; for example, 2 uses
     * pulse_carrier.wav. For any other type no call is made and nothing is written under the
     * returned name.
     */
    private String ApplyVocoder(String path, int type) {
    String finalPath = getFilename();
    if (type==1){
    		applyVocoderEffect(path, quick_call_player_window.FOLDER_RAW + "carrier.wav", finalPath);}
    if (type==2){
		   	applyVocoderEffect(path, quick_call_player_window.FOLDER_RAW + "pulse_carrier.wav", finalPath);}
    if (type==3){
		   	applyVocoderEffect(path, quick_call_player_window.FOLDER_RAW + "noiseb.wav", finalPath);}
    if (type==4){
    		applyVocoderEffect(path, quick_call_player_window.FOLDER_RAW + "carrier22.wav", finalPath);}
    return finalPath;
	}
	
	/**
	 * Creates EffectFiles on first use and names each output by the current millisecond count, so
	 * a name is unique only while calls fall in different milliseconds.
	 */
	private String getFilename() {
	    File folder = new File(Environment.getExternalStorageDirectory() + "/VoiceChangerSoundFiles/EffectFiles");
	    if (!folder.exists()) {
	         folder.mkdirs();
	        }
	        return folder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".wav";
	}
	
    public void destroy() {
    }

	/**
	 * mWavFilePath stays null if the sample was missing in onCreate. The effect path is written by
	 * a worker thread and read by handler after that worker's message, so it names whichever
	 * output was stored last.
	 */
	private String mWavFilePath = null;
	private String mWavEffectFilePath = null;
	
	public void applyTheEffect(int pos) {
	        // The dialog is kept in a field so handler can dismiss it when the worker posts.
	        progressDialog = ProgressDialog.show(this, "" , "Processing...");
	        if (pos==0){
	        	// The native work runs off the main thread. The branches differ only in their
	        	// numbers and, from row 6 on, in the added vocoder step.
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						// Arguments follow the native order reverb, pitch, echo, so row 0 passes
						// 15f, 3 and 15f.
						applyEffect(mWavFilePath,mWavEffectFilePath,15f,3,15f);
						handler.sendEmptyMessage(0);
					}
				}).start();
	        }
	        
	        if (pos==1){
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						applyEffect(mWavFilePath,mWavEffectFilePath,0f,7,0f);
						handler.sendEmptyMessage(0);
					}
				}).start();
	        }
 
	        
	        if (pos==2){
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						applyEffect(mWavFilePath,mWavEffectFilePath,5f,10,5f);
						handler.sendEmptyMessage(0);
					}
				}).start();
	        }
	        
	        if (pos==3){
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						applyEffect(mWavFilePath,mWavEffectFilePath,0f,-6,0f);
						handler.sendEmptyMessage(0);
					}
				}).start();
	        
	        }
	        
	        if (pos==4){
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						applyEffect(mWavFilePath,mWavEffectFilePath,-8f,-5,-20f);
						handler.sendEmptyMessage(0);
					}
				}).start();
	        
	        }
	        
	        if (pos==5){
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						applyEffect(mWavFilePath,mWavEffectFilePath,-10f,-3,-40f);
						handler.sendEmptyMessage(0);
					}
				}).start();
	        
	        }
	        
	        if (pos==6){
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						applyEffect(mWavFilePath,mWavEffectFilePath,0f,4,0f);
						
						
						// The first output becomes the vocoder's input, and the field is replaced
						// by the vocoder output, so handler plays the second file. Nothing here
						// deletes the first.
						mWavEffectFilePath=ApplyVocoder(mWavEffectFilePath, 1);
						
						handler.sendEmptyMessage(0);
					}
					
					
				}).start();
	        
	        }
	        
	        
	        if (pos==7){
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						applyEffect(mWavFilePath,mWavEffectFilePath,0f,-3,0f);
						
						
						// Same chain as row 6, with carrier type 2.
						mWavEffectFilePath=ApplyVocoder(mWavEffectFilePath, 2);
						
						handler.sendEmptyMessage(0);
					}
					
					
				}).start();
	        
	        }
	        
	        if (pos==8){
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						applyEffect(mWavFilePath,mWavEffectFilePath,0f,-2,0f);
						
						
						// Same chain, with carrier type 3.
						mWavEffectFilePath=ApplyVocoder(mWavEffectFilePath, 3);
						
						handler.sendEmptyMessage(0);
					}
					
					
				}).start();
	        
	        }
	        
	        if (pos==9){
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						mWavEffectFilePath = getFilename();
						applyEffect(mWavFilePath,mWavEffectFilePath,0f,4,0f);
						
						
						// Carrier type 4, after the same pitch value row 6 uses.
						mWavEffectFilePath=ApplyVocoder(mWavEffectFilePath, 4);
						
						handler.sendEmptyMessage(0);
					}
					
					
				}).start();
	        
	        }
}

	
	public Handler handler = new Handler(){
		
		public void handleMessage(Message msg){
			
			// Runs on the main thread. Missing or unreadable output plays nothing and says so; the
			// player is released when it ends or fails.
			progressDialog.dismiss();
			
			MediaPlayer mp = new MediaPlayer();
			// The player releases itself at the end of playback and the catch releases it on
			// failure, so each message's player is freed once.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			  
			    try {
			    	mp.setDataSource(mWavEffectFilePath);
		    		    mp.prepare();
					mp.start();
					
					} catch (Exception e) {
						mp.release();
						Toast.makeText(SoundEffectSelector.this, getResources().getString(R.string.cannot_play_the_sound), Toast.LENGTH_SHORT).show();
				    }
	    }
	};

	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.process1);
    // This is the same sample SoundEffectPlayer registers; when it is absent, mWavFilePath keeps
    // its null.
    file=new File(Environment.getExternalStorageDirectory() + "/VoiceChangerSoundFiles/ActualSamplesoundfile.raw");
    if(file.exists())
    {
    	mWavFilePath = file.getAbsolutePath();
    }
    bundle=new Bundle();
    
    soundEffectlistID=(ListView)findViewById(R.id.soundEffectlistID);
    SoundEffectSelector.Customadapter ca= new SoundEffectSelector.Customadapter(SoundEffectSelector.this);
    soundEffectlistID.setAdapter(ca);

    soundEffectlistID.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// For a row click this equals position. All ten branches pass pos on, so each row 0 to 9
		// calls applyTheEffect with its own index.
		pos = soundEffectlistID.getPositionForView(view);
		
		
		if(pos==0)
		{
			applyTheEffect(pos);
		}
		
		if(pos==1)
		{
			applyTheEffect(pos);
		}
		
		if(pos==2)
		{
			applyTheEffect(pos);
		}
		
		if(pos==3)
		{
			
			applyTheEffect(pos);
		}
		
		if(pos==4)
		{	
			applyTheEffect(pos);
		}
		
		if(pos==5)
		{
			applyTheEffect(pos);
		}
		
		if(pos==6)
		{	
			applyTheEffect(pos);
		}
		
		
		
		if(pos==7)
		{
			applyTheEffect(pos);
		}
		
		if(pos==8)
		{
			applyTheEffect(pos);
		}
		
		if(pos==9)
		{
			applyTheEffect(pos);
		}
		
	}
		
});
    
}

// Adapter Start


public class Customadapter extends BaseAdapter
	{

	  /**
	   * getView inflates through the activity's getLayoutInflater rather than through this
	   * context.
	   */
	  Context context;
	  

	public Customadapter( Context context)
	  {
		this.context = context;
		
	  }

	  @Override
	  public int getCount() {
		
		return text.length;
	  }

	  @Override
	  public Object getItem(int position) {
		
		// Returns the boxed position, not the label.
		return position;
	  }

	  @Override
	  public long getItemId(int position) {
		
		return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not reused, so commontextview is
		// left pointing at the latest row built.
		View v = getLayoutInflater().inflate(R.layout.customlayout, null);
		
		commontextview=(TextView)v.findViewById(R.id.customtextID);
		commontextview.setText(text[position]);
	
		return v;
	  }
	}
// Adapter end
}
