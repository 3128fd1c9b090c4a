/*
 * Opens main under Robolectric, prints each list row with its index, and can tap one row and
 * report the screen it opens and its effect file. With a storage directory, that tree is copied
 * into the emulated external storage before launch and copied back at the end, so files the app
 * writes reach the host.
 */
package com.caltaria.smartvoicechanger;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.voicemorpher.main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): opens the app through the launcher entry of main and prints its rows.
 * -Dstorage=DIR lends DIR as the external storage; -Deffect=N taps row N.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		String storage = System.getProperty("storage");
		File device = Environment.getExternalStorageDirectory();
		// Copied in before mediaDurations and launch, so the app sees the files from its first
		// step.
		if (storage != null) copy(new File(storage).toPath(), device.toPath());
		Device.mediaDurations();
		main screen = Device.launch(main.class);
		ListView list = screen.findViewById(R.id.soundEffectlistID);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built through the adapter with no recycled view and read as a TextView.
			System.out.println(i + ": " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
		}
		if (System.getProperty("effect") != null) {
			Device.tap(list, Integer.parseInt(System.getProperty("effect")));
			// nextScreen polls for up to about ten seconds (500 steps of 20 ms) and returns null
			// if no activity is started.
			Intent next = Device.nextScreen(screen);
			System.out.println(next == null ? "no screen opened"
					: "effect file: " + next.getStringExtra("EFFECTFILEPATH") + "\nopened: " + next.getComponent().getClassName());
		}
		// Reached only when every step before it succeeds; a failure leaves the host directory
		// unchanged.
		if (storage != null) copy(device.toPath(), new File(storage).toPath());
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Relativized as a string, so the path resolves against the target's file system.
				Path target = to.resolve(from.relativize(p).toString());
				// walk lists a directory before its contents, so each target directory exists
				// before its files are copied.
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
