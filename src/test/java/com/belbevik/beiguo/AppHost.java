package com.belbevik.beiguo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start, under Robolectric: launches the manifest's launcher activity, hands
 * each activity the app starts to the next screen, delivers the taps named in -Dtaps (view ids, in
 * order, one per settled screen), and prints each screen reached with the texts on it.
 * Run by the README's start command, not by the test suite (the name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] taps = System.getProperty("taps", "").isEmpty() ? new String[0] : System.getProperty("taps").split(",");
		int tapped = 0;
		Activity screen = Host.launch(Host.launcher());
		while (true) {
			Intent next = settle(app);
			if (next != null && next.getComponent() != null) {
				screen = Host.launch(next);
				continue;
			}
			print(screen);
			if (tapped == taps.length) {
				break;
			}
			View view = screen.findViewById(app.getResources().getIdentifier(taps[tapped++], "id", app.getPackageName()));
			System.out.println("-- tap " + taps[tapped - 1]);
			view.performClick();
		}
	}

	/** Runs the main looper and lets background work finish; returns the next activity started, if any. */
	private Intent settle(Application app) throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private void print(Activity screen) {
		System.out.println("== screen: " + screen.getClass().getName());
		printTexts(screen.getWindow().getDecorView());
	}

	private void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("   " + text.getText());
			} else if (view instanceof EditText && text.getHint() != null) {
				System.out.println("   [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
