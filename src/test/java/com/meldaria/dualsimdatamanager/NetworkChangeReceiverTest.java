/*
 * Robolectric tests of the connectivity receiver on a DualSimPhone that the field initializer
 * installs, so each test starts with a fresh phone. broadcast() clears the log, sends a mobile
 * CONNECTIVITY_ACTION, drains the main looper and returns the messages logged under
 * "Dualsimmanager". after() sets which SIMs are usable, the data SIM and the "Enabled" and "Swap"
 * flags, broadcasts, and returns the result as "type on/off".
 */
package com.meldaria.dualsimdatamanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import dualsim.DualSimPhone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

	final Application app = RuntimeEnvironment.getApplication();
	final DualSimPhone phone = new DualSimPhone().install(app);

	/** Sends a mobile connectivity broadcast and gives the receiver's log lines. */
	List<String> broadcast() {
		ShadowLog.clear();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dualsimmanager")) lines.add(item.msg);
		return lines;
	}

	/** Sets the phone and the flags, then gives the data SIM and data state after a broadcast. */
	String after(boolean sim1Usable, boolean sim2Usable, int dataPhoneType, boolean swap) {
		// SIM1 is made unusable by roaming, SIM2 by losing service.
		phone.sim1.roaming = !sim1Usable;
		phone.sim2.inService = sim2Usable;
		phone.dataPhoneType = dataPhoneType;
		phone.dataEnabled = true;
		app.getSharedPreferences("DualsimMan", Context.MODE_PRIVATE).edit()
				.putBoolean("Enabled", true).putBoolean("Swap", swap).commit();
		broadcast();
		return phone.dataPhoneType + (phone.dataEnabled ? " on" : " off");
	}

	@Test
	public void disabledOnlyLogsTheIntent() {
		phone.sim1.roaming = true;
		// "Enabled" is not stored, so it reads as false: only the intent is logged and data stays
		// on type 1.
		assertEquals(List.of("Intent: Intent { act=android.net.conn.CONNECTIVITY_CHANGE (has extras) }"
				+ " Extra: networkType 0 (java.lang.Integer)\n"), broadcast());
		assertEquals(1, phone.dataPhoneType);
	}

	@Test
	public void enabledLogsTheNetworkAndTheSims() {
		phone.sim1.roaming = true;
		app.getSharedPreferences("DualsimMan", Context.MODE_PRIVATE).edit().putBoolean("Enabled", true).commit();
		// subList(1, 6) skips the first logged line, the intent line, and checks the sequence data
		// off, move to SIM2, data on.
		assertEquals(List.of("Mobile - CONNECTED",
				"SIM1 Roaming: true SIM2 Roaming: false Service1:true Service2:true",
				"Turn Off data", "Data on SIM2", "Turn On data"), broadcast().subList(1, 6));
	}

	@Test
	public void dataFollowsTheUsableSim() {
		// SIM1 roaming, SIM2 usable, data on 1, Swap on: data moves to 5 and is on.
		assertEquals("SIM1 roaming moves data to SIM2", "5 on", after(false, true, 1, true));
		assertEquals("SIM2 data with SIM1 usable goes back to SIM1", "1 on", after(true, true, 5, true));
		// Same phone with Swap off: data ends off and stays on 1.
		assertEquals("Swap off leaves data off without a move", "1 off", after(false, true, 1, false));
		assertEquals("both SIMs unusable leave data off", "1 off", after(false, false, 1, true));
		assertEquals("SIM2 unusable with Swap off", "5 off", after(false, false, 5, false));
	}
}
