/*
 * Starts the activity from the launch intent that the package manager gives for the app package,
 * running create, start and resume without saved state. It then checks the fresh game: a
 * fullscreen window without a title, only the first bubble shown, with puzir1, the Lastik and the
 * other eight bubbles hidden, and the first bubble moved right after one step.
 */
package com.galmemex.puziribom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the game as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class PuziriBomStartTest {

	@Test
	public void launcherStartsTheGame() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galmemex.puziribom");
		PuziriBomActivity activity = Robolectric.buildActivity(PuziriBomActivity.class, launch).create().start().resume().get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ImageView first = (ImageView) activity.findViewById(R.id.Puzir_1);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(R.drawable.puzir1, shadowOf(first.getDrawable()).getCreatedFromResId());
		int[] others = {R.id.Lastik, R.id.Puzir_2, R.id.Puzir_3, R.id.Puzir_4, R.id.Puzir_5, R.id.Puzir_6, R.id.Puzir_7, R.id.Puzir_8, R.id.Puzir_9};
		for (int id : others) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}

		int before = ((RelativeLayout.LayoutParams) first.getLayoutParams()).leftMargin;
		// One 26 ms step of the main looper; a growing left margin shows that the first bubble
		// starts moving right.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(26));
		assertTrue(((RelativeLayout.LayoutParams) first.getLayoutParams()).leftMargin > before);
	}
}
