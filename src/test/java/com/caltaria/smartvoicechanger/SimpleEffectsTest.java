/*
 * Runs the simple effect on the raw sample in ActualSamplesoundfile.raw, checks the one file it
 * writes and plays, then checks that the rate player passes the RATE extra to SoundPool.
 */
package com.caltaria.smartvoicechanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The simple effects and the rate player on the raw sample. */
@RunWith(RobolectricTestRunner.class)
public class SimpleEffectsTest {
	@Test
	public void effectOnTheRawSampleIsWrittenAndPlayed() throws Exception {
		Device.mediaDurations();
		byte[] wav = Files.readAllBytes(Device.wav("tone.wav", Device.tone(441, 0.1, 0)).toPath());
		// The raw sample is the WAV body without its 44-byte header.
		Files.write(Device.file("ActualSamplesoundfile.raw").toPath(), Arrays.copyOfRange(wav, 44, wav.length));
		Device.tap(Device.launch(SoundEffectSelector.class).findViewById(R.id.soundEffectlistID), 3);
		File effects = Device.file("EffectFiles");
		// The effect is written off the main thread, so the test waits until playback starts.
		Device.waitFor(() -> Device.played(null));
		String[] written = effects.list();
		assertEquals(1, written.length);
		assertTrue(Device.played(new File(effects, written[0]).getPath()));
		// 0.1 s at 8000 Hz is 800 samples. The output must be about 800·√2, roughly 1131 samples,
		// give or take 2.
		assertEquals(800 * Math.sqrt(2), Device.samples(new File(effects, written[0]).getPath()).length, 2);
	}

	@Test
	public void ratePlayerPlaysTheRawSampleAtTheRate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundEffectPlayer.class)
				.putExtra("EFFECTNAME", "Fast").putExtra("RATE", 1.5f);
		SoundEffectPlayer screen = Robolectric.buildActivity(SoundEffectPlayer.class, intent).setup().get();
		screen.findViewById(R.id.playmageButtonID).performClick();
		// Reflection reaches the SoundPool held by the screen's sound manager.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mSoundManager"), "mSoundPool");
		// The first recorded playback of the hard-coded raw path must use the 1.5 rate from the
		// intent.
		assertEquals(1.5f, shadowOf(pool).getPathPlaybacks("/mnt/sdcard/VoiceChangerSoundFiles/ActualSamplesoundfile.raw").get(0).rate, 0);
	}
}
