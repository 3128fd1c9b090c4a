/*
 * Sends phone-state and outgoing-call broadcasts under Robolectric, then checks the intents the
 * app starts and the views it adds to the window manager. Each broadcast helper sends the
 * broadcast, runs the main looper and passes every queued service intent to deliver. deliver
 * builds each service class once and keeps it in the services map, so later intents reach the same
 * instance. Window counts come from the shadow window manager, so they are only current after
 * deliver has run the start commands.
 */
package com.caltaria.smartvoicechanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import wei.mark.standout.ui.Window;

/** Call broadcasts reach Receiver, the service and the call window. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One controller per service class name, kept for the whole test, so a later intent such as
	 * the idle message reaches the instance that opened the window.
	 */
	private final Map<String, ServiceController<?>> services = new HashMap<>();

	@Before
	public void setUp() {
		// Runs before anything in the test creates a MediaPlayer, so every player is recorded in
		// Device.players.
		Device.mediaDurations();
		// a phone's networks have type names, which Robolectric's default ones lack
		for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			// Only TYPE_WIFI becomes "WIFI"; every other type is named "MOBILE".
			ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/** Android's part: each started service gets its intent, one instance per service. */
	private List<Intent> deliver() {
		List<Intent> started = new ArrayList<>();
		// Pops queued service intents until the queue is empty. Intents that a delivered service
		// starts while handling its command join the same queue and are picked up by this loop.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			started.add(i);
			// create() runs only the first time a class name is seen. The start id is the running
			// count in this call, so the first intent gets 1 and the second gets 2.
			services.computeIfAbsent(i.getComponent().getClassName(), name -> Robolectric.buildService(
					ReflectionHelpers.loadClass(getClass().getClassLoader(), name).asSubclass(android.app.Service.class)).create())
					.withIntent(i).startCommand(0, started.size());
		}
		// Lets work that onStartCommand posted, such as adding the window, run before the caller
		// asserts.
		Device.idle();
		return started;
	}

	private List<Intent> call(String state) {
		// Every state carries the same incoming number, which the ringing test expects back as
		// "Caller".
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
		// The broadcast reaches the receiver only when the looper runs, and only then is its
		// service start queued for deliver.
		Device.idle();
		return deliver();
	}

	private List<View> windows() {
		// The views currently added through the window manager, so removing the window lowers the
		// count.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void ringingOpensTheWindowAndIdleClosesIt() {
		Intent message = call(TelephonyManager.EXTRA_STATE_RINGING).get(0);
		// MessageType 2 is what ringing produces, 1 is what idle produces and 6 is what an
		// outgoing call produces, as these tests observe.
		assertEquals(2, message.getIntExtra("MessageType", 0));
		assertEquals("5551234", message.getStringExtra("Caller"));
		assertEquals(1, windows().size());
		assertTrue(windows().get(0) instanceof Window);
		assertEquals(1, call(TelephonyManager.EXTRA_STATE_IDLE).get(0).getIntExtra("MessageType", 0));
		assertEquals(0, windows().size());
	}

	private List<Intent> dial(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		Device.idle();
		return deliver();
	}

	@Test
	public void outgoingCallKeepsTheNumberAndCodesStartNothing() {
		// A dialed code of star and hash signs queues no service intent at all, so get(0) would
		// fail here.
		assertTrue(dial("*#06#").isEmpty());
		assertEquals(6, dial("(555) 123-4567").get(0).getIntExtra("MessageType", 0));
		// The number is kept exactly as dialed, brackets, space and dash included, in the
		// service's static field.
		assertEquals("(555) 123-4567", smartvoicechangerService.Last_Call_Number);
		assertEquals(1, windows().size());
	}

	@Test
	public void windowStaysShutWhenTheSettingSaysSo() {
		// The value is a string: "0" turns the window off. The preferences file is named after the
		// package.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putString("chkopencallerpopupaftercall", "0").commit();
		call(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(0, windows().size());
	}

	@Test
	public void numbersAreCleanedAndChecked() {
		// Brackets, spaces, dashes and slashes are removed: "+(555) 123-45/67" becomes
		// "+5551234567". With true, the plus sign goes as well.
		assertEquals("+5551234567", Receiver.ReplaceSpecialChars("+(555) 123-45/67", false));
		assertEquals("5551234567", Receiver.ReplaceSpecialChars("+(555) 123-45/67", true));
		assertNull(Receiver.ReplaceSpecialChars(null, true));
		assertTrue(Receiver.CheckifNumber("+1 (555) 123-4567"));
		// A number that starts with a code such as "#31#" is not accepted, although a leading "+1"
		// with brackets is.
		assertFalse(Receiver.CheckifNumber("#31#5551234"));
	}

	@Test
	public void callWindowPlaysEffectsAndFavoritesInCallMode() throws Exception {
		// Both files go under VoiceChangerSoundFiles. A 0.2 s tone at 8000 Hz is 1600 samples, or
		// 3200 bytes at 16000 bytes per second, which gives a 200 ms duration.
		String effect = Device.wav("oncalleffects/applause.wav", Device.tone(500, 0.2, 0)).getPath();
		String favorite = Device.wav("favorites/mine.wav", Device.tone(500, 0.2, 0)).getPath();
		call(TelephonyManager.EXTRA_STATE_RINGING);
		View window = windows().get(0);
		ListView effects = window.findViewById(R.id.lst_bg_effects), favorites = window.findViewById(R.id.lst_recordings);
		// Five effect rows are listed although only the applause file exists; the one favorite
		// comes from the one WAV written.
		assertEquals(5, effects.getCount());
		assertEquals(1, favorites.getCount());
		// Effect rows are clicked on their own views. Playing switches the audio mode to
		// MODE_IN_CALL.
		effects.getChildAt(1).performClick();
		Device.idle();
		assertTrue(Device.played(effect));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		// One second is past the 200 ms file, so the player completes and is released, which
		// leaves it in END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, Device.players.get(Device.players.size() - 1).getState());
		effects.getChildAt(0).performClick(); // laugh.wav is missing
		Device.idle();
		// A failed effect puts the mode back to normal and the speaker off, and shows a toast.
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(app.getString(R.string.cannot_play_the_sound), ShadowToast.getTextOfLatestToast());
		// Favorites are played through the list's item click, unlike effect rows.
		Device.tap(favorites, 0);
		assertTrue(Device.played(favorite));
		window.findViewById(R.id.btn_close).performClick();
		// Runs any service start the close button queued, before the window count is checked.
		deliver();
		assertEquals(0, windows().size());
	}
}
