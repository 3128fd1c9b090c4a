package com.caltaria.smartvoicechanger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The device's part for the tests and the start: files, media durations, launcher, taps. */
class Device {
	static final int RATE = 8000;
	static final List<ShadowMediaPlayer> players = new ArrayList<>();

	static File file(String path) {
		return new File(Environment.getExternalStorageDirectory(), "VoiceChangerSoundFiles/" + path);
	}

	/**
	 * MediaPlayer learns each WAV file's duration from its header, as the decoder does, and
	 * refuses calls in the wrong state as the device does.
	 */
	static void mediaDurations() {
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd:" + millis(new FileInputStream(fd)));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String name = ReflectionHelpers.getField(source, "dataSource");
			int ms = -1;
			if (name.startsWith("fd:")) {
				ms = Integer.parseInt(name.substring(3));
			} else if (new File(name).isFile()) {
				try (InputStream in = new FileInputStream(name)) {
					ms = millis(in);
				} catch (IOException e) {
				}
			}
			return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
		});
	}

	/** Whether a MediaPlayer plays or has played that file (also if released since), or any file for null. */
	static boolean played(String path) {
		return players.stream().anyMatch(p -> (p.getState() == ShadowMediaPlayer.State.STARTED
				|| p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
				|| p.getState() == ShadowMediaPlayer.State.END && p.getCurrentPositionRaw() > 0)
				&& (path == null || DataSource.toDataSource(path).equals(p.getDataSource())));
	}

	static int millis(InputStream in) {
		try {
			DataInputStream d = new DataInputStream(in);
			d.skipNBytes(12);
			int byteRate = 0;
			while (true) {
				int id = d.readInt(), len = Integer.reverseBytes(d.readInt());
				if (id == 0x666d7420) { // "fmt "
					d.skipNBytes(8);
					byteRate = Integer.reverseBytes(d.readInt());
					d.skipNBytes(len - 12);
				} else if (id == 0x64617461) { // "data"
					return (int) (len * 1000L / byteRate);
				} else {
					d.skipNBytes(len + (len & 1));
				}
			}
		} catch (IOException | ArithmeticException e) {
			return -1;
		}
	}

	/** Writes 16-bit mono PCM WAVE at RATE. */
	static File wav(String path, short[] s) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * s.length).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * s.length);
		b.asShortBuffer().put(s);
		File f = path.startsWith("/") ? new File(path) : file(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b.array());
		return f;
	}

	/** Samples of a WAV file as the native library writes it (44-byte header). */
	static short[] samples(String path) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		short[] s = new short[(b.limit() - 44) / 2];
		b.position(44);
		b.asShortBuffer().get(s);
		return s;
	}

	/** A tone of hz for the given seconds, then as many seconds of silence. */
	static short[] tone(double hz, double seconds, double silence) {
		short[] s = new short[(int) (RATE * (seconds + silence))];
		for (int i = 0; i < RATE * seconds; i++) s[i] = (short) (10000 * Math.sin(2 * Math.PI * hz * i / RATE));
		return s;
	}

	/** Starts an activity through its launcher entry in the manifest. */
	static <T extends Activity> T launch(Class<T> cls) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			if (r.activityInfo.name.equals(cls.getName())) {
				ActivityController<T> c = Robolectric.buildActivity(cls,
						launcher.setClassName(r.activityInfo.packageName, r.activityInfo.name));
				T a = c.setup().get();
				idle();
				return a;
			}
		}
		throw new AssertionError("no launcher entry for " + cls.getName());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for the work of other threads. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Waits for the activity that the screen starts, as its next screen; null if none. */
	static Intent nextScreen(Activity screen) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Scrolls row n into view and taps it. */
	static View tap(ListView list, int n) {
		list.setSelection(n);
		idle();
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		list.performItemClick(row, n, n);
		idle();
		return row;
	}
}
