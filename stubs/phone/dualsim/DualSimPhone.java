// Stand-in for an HTC dual-SIM phone, a device that Robolectric doesn't model: one phone's state
// behind a TelephonyManager and a ConnectivityManager that carry the phone's dual-SIM calls.
// Phone type 1 is SIM1 and 5 is SIM2.
package dualsim;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Proxy;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

public class DualSimPhone {

	public static class Sim {
		public boolean roaming;
		public boolean inService = true;
	}

	public final Sim sim1 = new Sim();
	public final Sim sim2 = new Sim();
	public int dataPhoneType = 1;
	public boolean dataEnabled = true;

	Sim sim(int phoneType) {
		if (phoneType == 1) return sim1;
		if (phoneType == 5) return sim2;
		throw new IllegalArgumentException("No SIM for phone type " + phoneType);
	}

	public class Telephony extends TelephonyManager {
		Telephony(Context context) {
			super(context);
		}

		public boolean isNetworkRoamingExt(int phoneType) {
			return sim(phoneType).roaming;
		}

		public boolean isInService(int phoneType) {
			return sim(phoneType).inService;
		}
	}

	public class Connectivity extends ConnectivityManager {
		Connectivity(Context context) {
			super(context, (IConnectivityManager) Proxy.newProxyInstance(
					IConnectivityManager.class.getClassLoader(),
					new Class<?>[] {IConnectivityManager.class}, (proxy, method, args) -> null));
		}

		public int getMobileDataPhoneType() {
			return dataPhoneType;
		}

		public void setMobileDataPhoneType(int phoneType) {
			sim(phoneType);
			dataPhoneType = phoneType;
		}

		/** Slot 1 for SIM1, slot 2 for SIM2. */
		public int getMobileDataSlotType() {
			return dataPhoneType == 5 ? 2 : 1;
		}

		public void setMobileDataEnabled(boolean enabled) {
			dataEnabled = enabled;
		}

		public boolean getMobileDataEnabled() {
			return dataEnabled;
		}
	}

	/** Makes the application, and so MainActivity and the receiver, get this phone's managers. */
	public DualSimPhone install(Application app) {
		ShadowContextImpl context = Shadow.extract(app.getBaseContext());
		context.setSystemService(Context.TELEPHONY_SERVICE, new Telephony(app));
		context.setSystemService(Context.CONNECTIVITY_SERVICE, new Connectivity(app));
		return this;
	}
}
