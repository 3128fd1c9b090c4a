/*
 * Writes two WAV favorites and one non-WAV file, launches Favlist, and drives one dialog choice
 * per step through choose. choose taps a row, clicks the given item of the latest alert dialog and
 * returns the file that row names. Choice 0 plays the file, 1 sends it through a chooser and 2
 * deletes it.
 */
package com.caltaria.smartvoicechanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favlist lists favorites/*.wav; a tap offers listen, send and delete. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	@Before
	public void setUp() throws Exception {
		Device.mediaDurations();
		Device.wav("favorites/apple.wav", Device.tone(400, 0.2, 0));
		Device.wav("favorites/pear.wav", Device.tone(400, 0.2, 0));
		// Written in WAV form but named .txt, so a count of 2 shows the list filters by extension.
		Device.wav("favorites/notes.txt", new short[1]);
	}

	private static File choose(Favlist screen, int row, int choice) {
		ListView list = screen.findViewById(R.id.favoritelistID);
		Device.tap(list, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Device.idle();
		// The row's item is a file name, resolved under favorites.
		return Device.file("favorites/" + list.getItemAtPosition(row));
	}

	@Test
	public void eachChoiceActsOnTheTappedWav() {
		Favlist screen = Device.launch(Favlist.class);
		assertEquals(2, ((ListView) screen.findViewById(R.id.favoritelistID)).getCount());

		File listened = choose(screen, 0, 0);
		assertTrue(Device.played(listened.getPath()));
		File next = choose(screen, 1, 0);
		assertTrue(Device.played(next.getPath()));
		// Starting the second row stops the first player.
		assertFalse("one player, not two at once", Device.played(listened.getPath()));

		File sent = choose(screen, 1, 1);
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file://" + sent.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		File deleted = choose(screen, 1, 2);
		assertFalse(deleted.exists());
		assertEquals(screen.getString(R.string.deleted_success), ShadowToast.getTextOfLatestToast());
		// After a delete, the screen starts a new Favlist and finishes itself.
		assertEquals(Favlist.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
