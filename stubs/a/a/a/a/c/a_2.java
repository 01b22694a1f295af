// Stand-in for a.a.a.a.c.a_2, the Play-services security-provider installer (not served by any registry).
package a.a.a.a.c;

import android.content.Context;

import app.codec.b;
import app.codec.c;

public class a_2 {
	// Leaves the platform's security provider as it is.
	public static void a(Context context) throws c, b {
	}
}
