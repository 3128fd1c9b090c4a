/*
 * Plays short sounds through a SoundPool of up to four streams on the music stream. initSounds
 * must run first, since it builds the pool, the index map and the AudioManager; addSound then
 * loads a file path and keys the returned sound ID by the caller's index, which both play methods
 * look up.
 */
package com.caltaria.smartvoicechanger;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private Context mContext;
	private AudioManager  mAudioManager;

	public void addSound(int Index,String SoundName)
	{
		mSoundPoolMap.put(Index, mSoundPool.load(SoundName, 1));
	}

	public void initSounds(Context theContext) { 
		mContext = theContext;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>(); 
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

	}

	public void playLoopedSound(int Index,float speed) {

		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Loop count -1 repeats until stopped; playSound below passes 0 for a single play and
		// takes the maximum stream volume instead of the current one.
		mSoundPool.play(mSoundPoolMap.get(Index), streamVolume, streamVolume, 1, -1, speed);
	}

	public void playSound(int Index,float speed) {
		int streamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mSoundPool.play(mSoundPoolMap.get(Index), streamVolume, streamVolume, 1, 0, speed);
	}

}
