/*
 * Launches settingsui through its launcher entry, unchecks the call-window box, and reads the
 * string stored under the box's id in the package-named preferences. Cancel leaves "1" in place;
 * save writes "0" and finishes the screen.
 */
package com.caltaria.smartvoicechanger;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The setting that lets the service open the call window. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.caltaria.smartvoicechanger", 0);
	}

	private static settingsui uncheck() {
		settingsui screen = Device.launch(settingsui.class);
		((CheckBox) screen.findViewById(R.id.chkopencallerpopupaftercall)).setChecked(false);
		return screen;
	}

	@Test
	public void saveWritesTheBoxAndCancelDoesNot() {
		uncheck().findViewById(R.id.settings_cancelbutton).performClick();
		// "1" is still stored after cancel, so unchecking the box alone writes nothing.
		assertEquals("1", prefs().getString("chkopencallerpopupaftercall", null));
		settingsui screen = uncheck();
		screen.findViewById(R.id.settings_savebutton).performClick();
		assertEquals("0", prefs().getString("chkopencallerpopupaftercall", null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void comingBackShowsTheSavedValue() {
		ActivityController<settingsui> controller = Robolectric.buildActivity(settingsui.class).setup();
		// A full stop and restart must show the box checked from the stored value.
		controller.pause().stop().restart().resume();
		assertTrue(((CheckBox) controller.get().findViewById(R.id.chkopencallerpopupaftercall)).isChecked());
	}
}
