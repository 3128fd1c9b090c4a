/*
 * Writes a recording as ActualSamplesoundfile.wav, launches main, taps a row and reads the
 * rendered WAV back with Device.samples. Length, pitch and loudness are checked against figures
 * derived from RATE. One test calls the static applyEffect and applyVocoderEffect directly.
 */
package com.caltaria.smartvoicechanger;

import static com.caltaria.smartvoicechanger.Device.RATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.landeza.voicemorpher.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** main renders the recording through the native effects, plays it, opens the result. */
@RunWith(RobolectricTestRunner.class)
public class VoiceEffectsTest {
	@Before
	public void setUp() {
		Device.mediaDurations();
	}

	/**
	 * Root mean square over the range from inclusive to to exclusive, summed in double.
	 */
	private static double rms(short[] s, int from, int to) {
		double sum = 0;
		for (int i = from; i < to; i++) sum += (double) s[i] * s[i];
		return Math.sqrt(sum / (to - from));
	}

	@Test
	public void pitchEffectIsWrittenPlayedAndOpensTheResult() throws Exception {
		Device.wav("ActualSamplesoundfile.wav", Device.tone(400, 0.5, 0));
		main screen = Device.launch(main.class);
		ListView list = screen.findViewById(R.id.soundEffectlistID);
		// The list has 12 rows.
		assertEquals(12, list.getCount());
		Device.tap(list, 1);
		Device.waitFor(() -> Device.played(null));
		// Playback has started, but no activity has been started yet.
		assertNull("the result opens after the preview", shadowOf(screen).getNextStartedActivity());
		Intent next = Device.nextScreen(screen);
		assertEquals(AllplaybookmarkringtonesActivity.class.getName(), next.getComponent().getClassName());
		String path = next.getStringExtra("EFFECTFILEPATH");
		assertTrue(path.startsWith(Device.file("EffectFiles/").getPath()));
		assertTrue(Device.played(path));
		short[] s = Device.samples(path);
		// Seven semitones up is a factor of about 1.498: 4000 samples shrink to about 2670, and
		// 400 Hz rises to about 599 Hz.
		double step = Math.pow(2, 7 / 12.0);
		assertEquals(RATE / 2 / step, s.length, 2);
		int rises = 0;
		// Each negative-to-nonnegative step is one cycle, so rises per second estimates the
		// frequency.
		for (int i = 1; i < s.length; i++) if (s[i - 1] < 0 && s[i] >= 0) rises++;
		assertEquals(400 * step, rises * (double) RATE / s.length, 10);
	}

	@Test
	public void vocoderFollowsTheRecordingOverACarrierFromRaw() throws Exception {
		Device.wav("ActualSamplesoundfile.wav", Device.tone(300, 0.25, 0.25));
		short[] buzz = new short[RATE / 3];
		// A sawtooth with an 80-sample period (100 Hz), running from -8000 to 7800.
		for (int i = 0; i < buzz.length; i++) buzz[i] = (short) (i % 80 * 200 - 8000);
		Device.wav(quick_call_player_window.FOLDER_RAW + "carrier.wav", buzz);
		main screen = Device.launch(main.class);
		Device.tap(screen.findViewById(R.id.soundEffectlistID), 6);
		String path = Device.nextScreen(screen).getStringExtra("EFFECTFILEPATH");
		short[] s = Device.samples(path);
		// Eight semitones: 4000 / 1.587 is about 2520 samples.
		assertEquals(RATE / 2 / Math.pow(2, 8 / 12.0), s.length, 2);
		assertEquals("the pitch pass is deleted", 1, Device.file("EffectFiles").list().length);
		// The recording's second half is silent, so the output's last quarter must be a hundred
		// times quieter than its first third.
		double loud = rms(s, 0, s.length / 3), tail = rms(s, s.length * 3 / 4, s.length);
		assertTrue(loud > 3000);
		assertTrue(tail < loud / 100);
	}

	@Test
	public void originalVoiceRowPlaysTheRecording() throws Exception {
		String sample = Device.wav("ActualSamplesoundfile.wav", Device.tone(300, 0.25, 0)).getPath();
		// Row 11 plays the recording itself.
		Device.tap(Device.launch(main.class).findViewById(R.id.soundEffectlistID), 11);
		Device.waitFor(() -> Device.played(sample));
		assertTrue(Device.played(sample));
	}

	@Test
	public void withoutARecordingNothingIsWritten() throws Exception {
		main screen = Device.launch(main.class);
		Device.tap(screen.findViewById(R.id.soundEffectlistID), 0);
		// Row 0 with no recording: the test waits for the latest dialog to close.
		Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, Device.file("EffectFiles").list().length);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void nativeEchoReverbAndNullPaths() throws Exception {
		short[] click = new short[RATE];
		click[0] = 10000;
		String in = Device.wav("click.wav", click).getPath(), out = Device.file("out.wav").getPath();
		// A single 10000 impulse comes back as 5000 at sample 2000, a quarter second in, with
		// zeros beside it and at sample 4000.
		assertEquals(out, main.applyEffect(in, out, 0f, 0, 50f));
		short[] s = Device.samples(out);
		assertEquals(5000, s[RATE / 4]);
		assertEquals(0, s[RATE / 4 - 1] | s[RATE / 4 + 1] | s[RATE / 2]);
		main.applyEffect(in, out, -50f, 0, 0f);
		s = Device.samples(out);
		// With -50 as the first argument, the output holds -5000 at sample 320 and 2500 at sample
		// 640.
		assertEquals(-5000, s[RATE / 25]);
		assertEquals(2500, s[2 * RATE / 25]);
		// A null input path and a missing carrier file both return null.
		assertNull(main.applyEffect(null, out, 0f, 0, 0f));
		assertNull(main.applyVocoderEffect(in, Device.file("raw/none.wav").getPath(), out));
	}
}
