/*
 * Sets the app's target SDK to 24 and builds the result screen for an eight-sample effect file.
 * The test passes if setup finishes without throwing.
 */
package com.caltaria.smartvoicechanger;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screen on a newer target: from 24 on, Android refuses world-readable preferences. */
@RunWith(RobolectricTestRunner.class)
public class NewerTargetTest {
	@Test
	public void resultScreenOpensWhenTheAppTargets24() throws Exception {
		// Set before the activity is built, so the activity sees the raised target from its first
		// lifecycle step.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllplaybookmarkringtonesActivity.class)
				.putExtra("EFFECTFILEPATH", Device.wav("EffectFiles/1.wav", new short[8]).getPath());
		assertNotNull(Robolectric.buildActivity(AllplaybookmarkringtonesActivity.class, intent).setup().get());
	}
}
