package gov.hk.ogcio.tellme1823;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Reaches the one stand-in server of this JVM through the system class loader: each Robolectric
 * sandbox has its own class loader, which would otherwise load a second copy of the server.
 */
final class StandIn {
	/** Starts the server and gives the device a named Wi-Fi network, which the user agent reads. */
	static void start() throws Exception {
		// The server is reached through the system class loader, so every sandbox shares one
		// instance.
		call("start");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by hand.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	static Object call(String method, Object... args) throws Exception {
		// The class is looked up again on every call.
		Class<?> c = ClassLoader.getSystemClassLoader().loadClass("server.StandInServer");
		// The first public method with this name is invoked statically. Overloads are not told
		// apart.
		for (Method m : c.getMethods())
			if (m.getName().equals(method))
				return m.invoke(null, args);
		throw new NoSuchMethodException(method);
	}
}
