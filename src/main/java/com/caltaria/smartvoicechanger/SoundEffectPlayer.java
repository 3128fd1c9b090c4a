/*
 * Plays the recorded sample through SoundManager when the play button is pressed, passing the RATE
 * float taken from the launching intent.
 */
package com.caltaria.smartvoicechanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class SoundEffectPlayer extends Activity {
	private SoundManager mSoundManager;
	ImageButton playmageButtonID;
	Bundle bundle;
	String effectname;
	float effectrate;
	Intent intent;
	
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.soundeffectplayer);
	    
	    intent=getIntent();
	    bundle=intent.getExtras();
	    effectname=bundle.getString("EFFECTNAME");
	    // Bundle.getFloat gives 0.0f when RATE is absent.
	    effectrate=bundle.getFloat("RATE");
	    
	    
	    mSoundManager = new SoundManager();
	    
	    mSoundManager.initSounds(getBaseContext());
	    // The sound is registered as id 1, the same id the click handler plays. The path is a
	    // fixed literal rather than one built from Environment.
	    mSoundManager.addSound(1, "/mnt/sdcard/VoiceChangerSoundFiles/ActualSamplesoundfile.raw");
	    
	    
	   	    
	    playmageButtonID =(ImageButton) findViewById(R.id.playmageButtonID);
	    
	    playmageButtonID.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mSoundManager.playSound(1,effectrate);
				
			}
		});
	    
	  }
	
	
	
	
}
