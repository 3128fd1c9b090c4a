/*
 * Each test opens the result screen on a fresh 0.5 s tone at EffectFiles/100.wav, passed as
 * EFFECTFILEPATH, and keeps the controller so lifecycle steps can be driven. click presses a view
 * and runs the main looper. favorite opens the name dialog, types a name and confirms it. Checks
 * read files, toasts, content resolver inserts and the players recorded by Device.
 */
package com.caltaria.smartvoicechanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The result screen that main opens with EFFECTFILEPATH. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
	private File effect;
	private ActivityController<AllplaybookmarkringtonesActivity> controller;
	private AllplaybookmarkringtonesActivity screen;

	@Before
	public void setUp() throws Exception {
		Device.mediaDurations();
		// 0.5 s at 8000 Hz is 4000 samples, or 8000 bytes at 16000 bytes per second, which gives
		// 500 ms. The seek bar maximum and the DURATION column must both match this.
		effect = Device.wav("EffectFiles/100.wav", Device.tone(400, 0.5, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllplaybookmarkringtonesActivity.class)
				.putExtra("EFFECTFILEPATH", effect.getPath());
		controller = Robolectric.buildActivity(AllplaybookmarkringtonesActivity.class, intent).setup();
		screen = controller.get();
		Device.idle();
	}

	private void click(int button) {
		screen.findViewById(button).performClick();
		Device.idle();
	}

	private void favorite(String name) {
		click(R.id.favoritebtnID);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
	}

	private static String toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void playFollowsTheFileAndLeavingPauses() {
		click(R.id.playbtnID);
		SeekBar bar = screen.findViewById(R.id.player_progress_seekbarID);
		// The seek bar maximum is the file's duration in milliseconds.
		assertEquals(500, bar.getMax());
		assertTrue(Device.played(null));
		assertFalse(screen.findViewById(R.id.playbtnID).isEnabled());
		// Pausing the activity pauses the player and enables the play button again.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, Device.players.get(0).getState());
		assertTrue(screen.findViewById(R.id.playbtnID).isEnabled());
	}

	@Test
	public void favoriteMovesTheFileUnderItsName() {
		favorite("hello");
		assertFalse(effect.exists());
		assertTrue(Device.file("favorites/hello.wav").exists());
		// A successful save shows no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("the player that read its duration is released",
				ShadowMediaPlayer.State.END, Device.players.get(Device.players.size() - 1).getState());
	}

	@Test
	public void favoriteNamesAreChecked() {
		// An empty name moves nothing.
		favorite("");
		assertTrue(effect.exists());
		// A name that starts with a digit is refused with the special-characters toast.
		favorite("1st");
		assertEquals(toast(R.string.do_not_use_special_chars), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheFile() {
		click(R.id.sharebtnID);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + effect.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void ringtoneIsTheFavoritedFile() {
		click(R.id.setringtonebtnID);
		// Setting a ringtone before saving is refused; only a favorited file can become the
		// ringtone.
		assertEquals(toast(R.string.save_the_sound_before_set_as_ringtone), ShadowToast.getTextOfLatestToast());
		favorite("hello");
		click(R.id.setringtonebtnID);
		assertEquals(toast(R.string.ringtone_was_set), ShadowToast.getTextOfLatestToast());
		// The first media store insert carries the favorite's path and its 500 ms duration.
		ContentValues row = shadowOf(screen.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(Device.file("favorites/hello.wav").getPath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals(500, (int) row.getAsInteger(MediaStore.Audio.Media.DURATION));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void backgroundIsMixedInOnce() throws Exception {
		// The background file is written where the app looks for raw backgrounds, before the
		// spinner selection triggers mixing.
		Device.wav(quick_call_player_window.FOLDER_RAW + "bg_airport.wav", Device.tone(1000, 0.1, 0));
		Spinner spinner = screen.findViewById(R.id.spinnerbackgroundID);
		spinner.setSelection(2);
		// Mixing runs off the main thread, so the test polls until a player starts.
		Device.waitFor(() -> Device.played(null));
		assertFalse(effect.exists());
		String[] mixed = Device.file("EffectFiles").list();
		// The mixed result replaces 100.wav, leaving exactly one file in the folder.
		assertEquals(1, mixed.length);
		assertTrue(Device.played(Device.file("EffectFiles/" + mixed[0]).getPath()));
		// A second background on the same effect is refused.
		spinner.setSelection(3);
		Device.idle();
		assertEquals(toast(R.string.background_already_used), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backgroundNeedsTheEffectFile() {
		// Deleting the effect first leaves mixing with no input.
		effect.delete();
		((Spinner) screen.findViewById(R.id.spinnerbackgroundID)).setSelection(1);
		Device.idle();
		assertEquals(toast(R.string.please_select_bg_before), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backDeletesAnUnsavedEffect() {
		// Leaving without saving deletes the effect file and finishes the screen.
		screen.onBackPressed();
		assertFalse(effect.exists());
		assertTrue(screen.isFinishing());
	}
}
