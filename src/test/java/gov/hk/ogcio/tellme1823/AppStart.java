/*
 * Builds the launcher menu, lets runStarted run the splash screen it started and deliver that
 * result back, then checks that the service check completed. Text from the menu's visible views
 * and from any showing dialog is printed, and the decor view is drawn at 480 by 800 into a PNG.
 */
package gov.hk.ogcio.tellme1823;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): plays the host's part for the launcher activity, running each
 * screen it starts for a result and handing the result back, then prints the screen's text and
 * writes target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Runs the activity that caller started for a result until it finishes, and returns the result. */
	static Activity runStarted(Activity caller) throws Exception {
		// Pops the next intent the caller started for a result; the component class is loaded by
		// name and built with that intent.
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, started.intent).setup().get();
		// Idles the main looper in 100 ms steps until the activity finishes, giving up after 20
		// seconds of wall time.
		for (long end = System.currentTimeMillis() + 20000; !a.isFinishing() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Delivers the child's code and intent to the caller's onActivityResult, as the system
		// would.
		shadowOf(caller).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	static void printText(View v, StringBuilder out) {
		// Only visible TextViews print, but the walk still descends into every group whatever its
		// visibility.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printText(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void start() throws Exception {
		StandIn.start();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		runStarted(menu);
		// Runs anything the result handling posted before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.serviceCheckCompleted);

		StringBuilder text = new StringBuilder("Main menu:\n");
		View root = menu.getWindow().getDecorView();
		printText(root, text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("Dialog:\n");
			printText(dialog.getWindow().getDecorView(), text);
		}
		System.out.println(text);

		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measured and laid out by hand so the drawing has the bitmap's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// Throws if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-menu.png");
	}
}
