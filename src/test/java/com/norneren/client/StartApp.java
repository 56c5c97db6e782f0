package com.norneren.client;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Starts the app as Android would, with Robolectric as its host: the application the manifest
 * names (LemiApp, created by the runner) and the activity that answers the launcher's
 * MAIN/LAUNCHER intent, with the replacement backend running and the run settings of the pom
 * pointing the app at it. Prints the texts the first screen shows and draws it into
 * start-screen.png in the build folder (target/). Run it with
 *     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (its name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.ensureStarted();
		Activity screen = AppSession.launch();
		System.out.println("Application: " + screen.getApplication().getClass().getName());
		System.out.println("Launcher activity: " + screen.getClass().getName());
		System.out.println("The first screen shows:");
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// in the build folder, beside backend/hosts that the pom's run settings name
		File png = new File(new File(System.getProperty("jdk.net.hosts.file")).getParentFile().getParentFile(),
				"start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Screenshot: " + png);
	}

	/** Prints the text (or, when empty, the hint) of each shown text view, in layout order. */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
