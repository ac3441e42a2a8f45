/*
 * Robolectric tests of MainActivity, each run against a DualSimPhone installed into the
 * application's system services before the activity starts, so the activity sees that phone's
 * dual-SIM calls; the one test that installs nothing covers a phone without them. The helpers
 * start the activity and drain the main looper, read the status text, read flags from the
 * "DualsimMan" preferences, and fetch the message of the latest alert dialog. Tests change the
 * phone's fields and then check the screen, the stored flags, toasts and dialogs.
 */
package com.meldaria.dualsimdatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dualsim.DualSimPhone;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	final Application app = RuntimeEnvironment.getApplication();

	static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Drains work posted to the main looper during setup so assertions see the finished
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static String text(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv)).getText().toString();
	}

	/**
	 * A missing key reads as false, so this cannot tell "stored false" from "never stored".
	 */
	boolean pref(String key) {
		return app.getSharedPreferences("DualsimMan", Context.MODE_PRIVATE).getBoolean(key, false);
	}

	/**
	 * Gives null when the latest dialog is not showing; it needs a dialog to exist, since
	 * getLatestAlertDialog is null when none was ever shown.
	 */
	static String warning() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	@Test
	public void adViewGetsTheTestDevicesRequest() {
		new DualSimPhone().install(app);
		AdView adView = start().get().findViewById(R.id.adView);
		assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "9F3AAEFA6E55FC28418D8151FF41D047"),
				adView.getRequest().getTestDevices());
	}

	@Test
	public void statusShowsBothSimsAndTheDataSim() {
		DualSimPhone phone = new DualSimPhone().install(app);
		phone.sim1.roaming = true;
		phone.sim2.inService = false;
		Settings.System.putString(app.getContentResolver(), "slot_1_user_text", "Work");
		ActivityController<MainActivity> controller = start();
		// SIM1 shows the label set in "slot_1_user_text"; SIM2 has no label set and shows "SIM2".
		assertEquals("SIM1: Work Roaming: true Service: true\nSIM2: SIM2 Roaming: false Service: false\n\n"
				+ "SIM for Data: SIM1\nData Enabled: true\n", text(controller.get()));

		// Type 3 is neither 1 nor 5, so the screen shows "Unknown (3)"; pause and resume redraw
		// the text.
		phone.dataPhoneType = 3;
		phone.dataEnabled = false;
		controller.pause().resume();
		assertTrue(text(controller.get()).endsWith("SIM for Data: Unknown (3)\nData Enabled: false\n"));
	}

	@Test
	public void choosingTheDataSimMovesDataAndTurnsItOn() {
		DualSimPhone phone = new DualSimPhone().install(app);
		phone.dataEnabled = false;
		MainActivity activity = start().get();
		Spinner spinner = activity.findViewById(R.id.spinnerSIM);
		// Position 1 is SIM2, which the phone records as type 5.
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, phone.dataPhoneType);
		assertTrue(phone.dataEnabled);
		assertEquals("Data active on SIM2: SIM2", ShadowToast.getTextOfLatestToast());
		assertTrue(text(activity).contains("SIM for Data: SIM2\nData Enabled: true"));

		// The SIM that already carries data: nothing changes.
		phone.dataEnabled = false;
		// Calling the listener directly fires the event again for the position that is already
		// selected.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		assertEquals(5, phone.dataPhoneType);
		assertFalse(phone.dataEnabled);
	}

	@Test
	public void unsupportedPhoneSaysSoAndDisablesTheControls() {
		MainActivity activity = start().get();
		assertTrue(text(activity).contains("This Phone don't support HTC Telephony API for DualSIM"));
		assertFalse(activity.findViewById(R.id.switchEn).isEnabled());
		assertFalse(activity.findViewById(R.id.switchSwap).isEnabled());
		assertFalse(activity.findViewById(R.id.spinnerSIM).isEnabled());
	}

	@Test
	public void enabledSwitchStoresTheFlagAndWarns() {
		new DualSimPhone().install(app);
		Switch switchEn = start().get().findViewById(R.id.switchEn);
		assertFalse(switchEn.isChecked());
		switchEn.performClick();
		assertTrue(pref("Enabled"));
		assertTrue(warning().contains("BE SURE to have a DATA plan active!"));

		// A new activity reads the stored "Enabled" flag, so its switch starts checked.
		Switch again = start().get().findViewById(R.id.switchEn);
		assertTrue(again.isChecked());
	}

	@Test
	public void swapSwitchShowsWhatTheReceiverDoes() {
		DualSimPhone phone = new DualSimPhone().install(app);
		phone.dataPhoneType = 5;
		Switch switchSwap = start().get().findViewById(R.id.switchSwap);
		assertTrue(switchSwap.isChecked());

		switchSwap.performClick();
		// Default true here, so the assertion only passes if false was really stored.
		assertFalse(app.getSharedPreferences("DualsimMan", Context.MODE_PRIVATE).getBoolean("Swap", true));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		app.getSharedPreferences("DualsimMan", Context.MODE_PRIVATE).edit().putBoolean("Enabled", true).commit();
		// With Enabled on and Swap off, the broadcast leaves data on SIM2 (type 5).
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, phone.dataPhoneType);

		switchSwap.performClick();
		assertTrue(pref("Swap"));
		assertEquals("This may change the Default data SIM, be sure to have a DATA plan on both SIM!", warning());
	}
}
