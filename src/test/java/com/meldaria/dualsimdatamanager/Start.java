/*
 * Runs the app once on a DualSimPhone and prints what it shows, configured by system properties.
 * "phone" set to "plain" skips installing the dual-SIM managers; "sim1" and "sim2" take "home",
 * "roaming" or "none"; "dataType", "label1" and "label2" set the data SIM and SIM labels. It
 * prints the screen, then optionally picks a SIM ("choose") and flips the switches ("enabled",
 * "swap"), sends one mobile connectivity broadcast and prints the receiver's log, and finally
 * redraws and prints the screen again.
 */
package com.meldaria.dualsimdatamanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import dualsim.DualSimPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on the stand-in phone, with Robolectric as the phone; see the README for the
 * system properties. Not run by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * "roaming" is in service and roaming, "none" is out of service and not roaming, and any other
	 * value is in service and not roaming.
	 */
	static void sim(DualSimPhone.Sim sim, String state) {
		sim.roaming = state.equals("roaming");
		sim.inService = !state.equals("none");
	}

	static void print(String title, CharSequence text) {
		System.out.println("---- " + title + "\n" + text);
	}

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		DualSimPhone phone = new DualSimPhone();
		if (!"plain".equals(System.getProperty("phone"))) phone.install(app);
		sim(phone.sim1, System.getProperty("sim1", "home"));
		sim(phone.sim2, System.getProperty("sim2", "home"));
		// Integer.getInteger gives 1 when the property is unset or not an integer.
		phone.dataPhoneType = Integer.getInteger("dataType", 1);
		Settings.System.putString(app.getContentResolver(), "slot_1_user_text", System.getProperty("label1"));
		Settings.System.putString(app.getContentResolver(), "slot_2_user_text", System.getProperty("label2"));

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		TextView tv = activity.findViewById(R.id.tv);
		Switch switchEn = activity.findViewById(R.id.switchEn);
		Switch switchSwap = activity.findViewById(R.id.switchSwap);
		print("Screen", tv.getText() + "\nEnabled: " + switchEn.isChecked() + ", Swap: " + switchSwap.isChecked()
				+ (switchEn.isEnabled() ? "" : " (controls disabled)"));

		String choose = System.getProperty("choose");
		if (choose != null) {
			Spinner spinner = activity.findViewById(R.id.spinnerSIM);
			// choose is a 1-based SIM number: "2" selects spinner position 1.
			spinner.setSelection(Integer.parseInt(choose) - 1);
			shadowOf(Looper.getMainLooper()).idle();
			print("Chose SIM" + choose + ", toast: " + ShadowToast.getTextOfLatestToast(), tv.getText());
		}
		for (Switch sw : new Switch[] {switchEn, switchSwap}) {
			String value = System.getProperty(sw == switchEn ? "enabled" : "swap");
			// Clicks only a switch that is enabled and differs from the wanted value; parseBoolean
			// reads anything but "true", in any case, as false.
			if (value != null && sw.isEnabled() && Boolean.parseBoolean(value) != sw.isChecked()) {
				sw.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				print(sw.getText() + ": " + sw.isChecked(), sw.isChecked() && dialog.isShowing()
						? "Warning: " + shadowOf(dialog).getMessage() : "");
			}
		}

		// Clearing first leaves only this broadcast's lines in the log.
		ShadowLog.clear();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dualsimmanager")) log.append(item.msg).append('\n');
		print("Receiver log after a CONNECTIVITY_CHANGE broadcast", log);

		// Pause and resume redraw the status text so it shows the state after the broadcast.
		controller.pause().resume();
		print("Screen", tv.getText());
	}
}
