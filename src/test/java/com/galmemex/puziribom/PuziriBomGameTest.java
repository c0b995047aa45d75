/*
 * Drives the game activity under Robolectric, starting it either fresh or from a hand-built
 * saved-state bundle, then advancing the main looper in 26 ms steps to watch the bubbles, the
 * Lastik and the score change. The helpers game and bubble write the keys the activity reads on
 * restore, and saved reads values back through saveInstanceState, so the key names must match on
 * both sides. Pictures are checked by the resource id each drawable was made from, and positions
 * by the RelativeLayout margins. controller and activity are replaced by every start and recreate,
 * so later lookups reach the live activity.
 */
package com.galmemex.puziribom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The game's rules, played through the activity as it runs. */
@RunWith(RobolectricTestRunner.class)
public class PuziriBomGameTest {
	/**
	 * Slot n of the PUZ_*_n keys is the view PUZIR_IDS[n], so slot 0 is Puzir_1 and slot 8 is
	 * Puzir_9.
	 */
	private static final int[] PUZIR_IDS = {R.id.Puzir_1, R.id.Puzir_2, R.id.Puzir_3, R.id.Puzir_4, R.id.Puzir_5, R.id.Puzir_6, R.id.Puzir_7, R.id.Puzir_8, R.id.Puzir_9};
	private ActivityController<PuziriBomActivity> controller;
	private PuziriBomActivity activity;

	// ---- a game started from saved state, as after a rotation ----
	private void start(Bundle state) {
		controller = Robolectric.buildActivity(PuziriBomActivity.class);
		// With null the activity starts fresh; otherwise the bundle reaches it as saved instance
		// state through the whole create, start and resume cycle.
		controller = state == null ? controller.setup() : controller.setup(state);
		activity = controller.get();
	}

	/**
	 * Only the score and the Lastik state vary; the Lastik always stands at 90,90 with size 200 by
	 * 138, the size later tests expect it to return to after shrinking. No bubble keys are
	 * written, and the tests treat such slots as empty.
	 */
	private static Bundle game(int ochki, int lastikSta) {
		Bundle b = new Bundle();
		b.putInt("OCHKI", ochki);
		b.putInt("LASTIK_STA", lastikSta);
		b.putInt("LASTIK_X", 90);
		b.putInt("LASTIK_Y", 90);
		b.putInt("LASTIK_DLINA", 200);
		b.putInt("LASTIK_VISOTA", 138);
		b.putInt("LASTIK_DELTA", 3);
		return b;
	}

	/**
	 * Values are stored as given: the tests use typ 1 for a floating bubble and typ 4 for an item
	 * already out of its bubble, vid 1 to 3 for plain bubbles, vid 4 to 15 for the items in the
	 * order listed in aNewBubbleIsBornInAnEmptySlot, xdim and ydim as the step per tick, and dlin
	 * as the side in both directions.
	 */
	private static void bubble(Bundle b, int slot, int typ, int vid, int x, int y, int xdim, int ydim, int dlin) {
		b.putInt("PUZ_TIP_" + slot, typ);
		b.putInt("PUZ_VID_" + slot, vid);
		b.putInt("PUZ_X_" + slot, x);
		b.putInt("PUZ_Y_" + slot, y);
		b.putInt("PUZ_XDIM_" + slot, xdim);
		b.putInt("PUZ_YDIM_" + slot, ydim);
		b.putInt("PUZ_DLIN_" + slot, dlin);
	}

	private ImageView puzir(int slot) {
		return (ImageView) activity.findViewById(PUZIR_IDS[slot]);
	}

	private ImageView lastik() {
		return (ImageView) activity.findViewById(R.id.Lastik);
	}

	private static int picture(ImageView v) {
		// The shadow records the resource id the drawable was created from, so a test sees which
		// image is shown.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static RelativeLayout.LayoutParams place(View v) {
		return (RelativeLayout.LayoutParams) v.getLayoutParams();
	}

	private int saved(String key) {
		Bundle out = new Bundle();
		// Each call saves into a fresh bundle and so reflects the game at that moment; a key that
		// was not written reads as 0.
		controller.saveInstanceState(out);
		return out.getInt(key);
	}

	private boolean popSoundPlayed() {
		// soundPool is a private field of the activity, read by reflection, so renaming it there
		// breaks this helper.
		SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
		return shadowOf(pool).wasResourcePlayed(R.raw.mybuzz);
	}

	private static DisplayMetrics screen() {
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
	}

	private static void tick() {
		// 26 ms of main-looper time is treated as one game step, so the tick counts in the tests
		// are step counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(26));
	}

	/** Ticks until done, at most bound ticks; returns how many it took. */
	private static int ticksUntil(BooleanSupplier done, int bound) {
		// The condition is checked before each tick, so one that is already true returns 0, and
		// the returned n is the number of ticks it needed.
		for (int n = 0; n <= bound; n++) {
			if (done.getAsBoolean()) {
				return n;
			}
			tick();
		}
		fail("not within " + bound + " ticks");
		// Never reached, since fail throws; it only satisfies the compiler.
		return -1;
	}

	@Test
	public void bubblesBounceAtTheEdgesAndShimmer() {
		int width = screen().widthPixels, height = screen().heightPixels;
		Bundle b = game(10, 0);
		// Bubble 0 starts one pixel inside the bottom-right corner with step 3,3, and bubble 1 one
		// pixel inside the top-left with step -3,-3. The first tick would carry each past the edge
		// (for example width - 81 + 3 + 80 = width + 2) unless it bounces.
		bubble(b, 0, 1, 1, width - 81, height - 81, 3, 3, 80);
		bubble(b, 1, 1, 1, 1, 1, -3, -3, 80);
		start(b);
		for (int n = 0; n < 8; n++) {
			tick();
			for (int slot = 0; slot < 2; slot++) {
				RelativeLayout.LayoutParams lp = place(puzir(slot));
				assertTrue(lp.leftMargin >= 0 && lp.leftMargin + 80 <= width);
				assertTrue(lp.topMargin >= 0 && lp.topMargin + 80 <= height);
			}
		}
		// A bubble merely held at the edge would sit at width - 80 and fail here, so its direction
		// must have reversed.
		assertTrue(place(puzir(0)).leftMargin < width - 81 && place(puzir(0)).topMargin < height - 81);
		assertTrue(place(puzir(1)).leftMargin > 1 && place(puzir(1)).topMargin > 1);
		// The shimmer switches the plain picture to its a variant and back, each within 1000
		// ticks.
		ticksUntil(() -> picture(puzir(0)) == R.drawable.puzir1a, 1000);
		ticksUntil(() -> picture(puzir(0)) == R.drawable.puzir1, 1000);
	}

	@Test
	public void aNewBubbleIsBornInAnEmptySlot() {
		start(game(10, 0));
		// No bubbles are restored, so the first visible slot must hold a newly born one.
		ticksUntil(() -> Arrays.stream(PUZIR_IDS).anyMatch(id -> activity.findViewById(id).getVisibility() == View.VISIBLE), 2000);
		int slot = 0;
		while (puzir(slot).getVisibility() != View.VISIBLE) {
			slot++;
		}
		List<Integer> plain = Arrays.asList(R.drawable.puzir1, R.drawable.puzir2, R.drawable.puzir3);
		List<Integer> items = Arrays.asList(R.drawable.morkofpuzir, R.drawable.cookiepuzir, R.drawable.konfpuzir, R.drawable.sosiskapuzir,
				R.drawable.vishnipuzir, R.drawable.yablokopuzir, R.drawable.karandpuzir, R.drawable.knigapuzir, R.drawable.kostpuzir,
				R.drawable.mjachpuzir, R.drawable.piramidpuzir, R.drawable.zhukpuzir);
		int pic = picture(puzir(slot));
		// Plain pictures give sizes 80, 100 and 120 and vids 1 to 3; items are all 120 and take
		// vids from 4. For example, puzir2 gives size 100 and vid 2, and cookiepuzir at index 1
		// gives vid 5.
		int size = plain.contains(pic) ? 80 + 20 * plain.indexOf(pic) : 120;
		assertTrue(plain.contains(pic) || items.contains(pic));
		assertEquals(size, saved("PUZ_DLIN_" + slot));
		assertEquals(plain.contains(pic) ? plain.indexOf(pic) + 1 : items.indexOf(pic) + 4, saved("PUZ_VID_" + slot));
		RelativeLayout.LayoutParams lp = place(puzir(slot));
		assertTrue(lp.leftMargin >= 0 && lp.leftMargin < screen().widthPixels - 100);
		assertTrue(lp.topMargin >= 0 && lp.topMargin < screen().heightPixels - 100);
	}

	@Test
	public void aTapPopsAPlainBubble() {
		Bundle b = game(10, 0);
		// A plain vid 2 bubble of side 100 standing still, so only the tap changes it.
		bubble(b, 0, 1, 2, 100, 100, 0, 0, 100);
		start(b);
		puzir(0).performClick();
		tick();
		assertTrue(popSoundPlayed());
		assertEquals(R.drawable.puzircrash, picture(puzir(0)));
		int n = ticksUntil(() -> puzir(0).getVisibility() == View.GONE, 10);
		// The crash picture lasts at least 4 ticks, and the bubble is gone within 10.
		assertTrue(n >= 4);
	}

	@Test
	public void aTapOnAnItemBubbleLeavesTheItemAndCallsTheLastik() {
		Bundle b = game(10, 0);
		// Vid 4 shows morkofpuzir and vid 10 karandpuzir (item indexes 0 and 6); both stand still
		// at the left edge.
		bubble(b, 0, 1, 4, 0, 100, 0, 0, 120);
		bubble(b, 1, 1, 10, 0, 300, 0, 0, 120);
		start(b);
		puzir(0).performClick();
		tick();
		assertTrue(popSoundPlayed());
		assertEquals(R.drawable.morkof, picture(puzir(0)));
		// Popping an item bubble while the Lastik is in state 0 brings the Lastik on screen with
		// its plain picture.
		assertEquals(View.VISIBLE, lastik().getVisibility());
		assertEquals(R.drawable.lastik, picture(lastik()));

		puzir(0).performClick();                     // an item lying on screen: taken away at once
		tick();
		assertEquals(View.GONE, puzir(0).getVisibility());

		puzir(1).performClick();                     // an item nobody eats (out of the Lastik's reach) goes after 300
		tick();
		assertEquals(R.drawable.karand, picture(puzir(1)));
		int n = ticksUntil(() -> puzir(1).getVisibility() == View.GONE, 300);
		assertTrue(n > 280);
	}

	// ---- growing at 18 and shrinking at 17 ----
	@Test
	public void theLastikEatsGrowsShrinksAndDies() {
		// Score 17, with the Lastik in state 2 and aimed at slot 0 through LASTIK_CEL.
		Bundle b = game(17, 2);
		b.putInt("LASTIK_CEL", 0);
		bubble(b, 0, 4, 5, 150, 100, 0, 0, 120);     // a cookie where the Lastik stands
		bubble(b, 1, 4, 12, 170, 200, 0, 0, 120);    // a bone a little further
		start(b);
		// Eating the vid 5 item shows lastik1, turns the bubble into krug and adds a point; at 18
		// the Lastik grows from 200 by 138 to 240 by 166.
		ticksUntil(() -> picture(lastik()) == R.drawable.lastik1, 10);
		assertEquals(R.drawable.krug, picture(puzir(0)));
		assertEquals(18, saved("OCHKI"));
		assertEquals(240, place(lastik()).width);
		assertEquals(166, place(lastik()).height);

		// Within 200 ticks it reaches the vid 12 item: lastik2, a point taken, and back to 200 by
		// 138 at 17.
		ticksUntil(() -> picture(lastik()) == R.drawable.lastik2, 200);
		assertEquals(R.drawable.krug, picture(puzir(1)));
		assertEquals(17, saved("OCHKI"));
		assertEquals(200, place(lastik()).width);
		assertEquals(138, place(lastik()).height);
		ticksUntil(() -> puzir(1).getVisibility() == View.GONE, 10);

		b = game(1, 2);
		b.putInt("LASTIK_CEL", 0);
		bubble(b, 0, 4, 15, 150, 100, 0, 0, 120);    // a bug at one point
		start(b);
		// The vid 15 item brings the score from 1 to 0 and shows lastik4.
		ticksUntil(() -> picture(lastik()) == R.drawable.lastik4, 10);
		assertEquals(0, saved("OCHKI"));
		// At score 0 a tap no longer brings lastik3: after 50 ticks, past the 40 that lastik3
		// would last, the picture is still lastik4 and the Lastik stays visible.
		lastik().performClick();
		for (int n = 0; n < 50; n++) {
			tick();
		}
		assertEquals(R.drawable.lastik4, picture(lastik()));
		assertEquals(View.VISIBLE, lastik().getVisibility());
	}

	@Test
	public void aTapOnTheLastikShowsLastik3ForFortyTicks() {
		start(game(10, 1));
		assertEquals(R.drawable.lastik, picture(lastik()));
		lastik().performClick();
		// lastik3 appears on the tap itself, before any tick.
		assertEquals(R.drawable.lastik3, picture(lastik()));
		int n = ticksUntil(() -> picture(lastik()) == R.drawable.lastik, 50);
		assertTrue(n >= 40);
	}

	@Test
	public void aRotationKeepsTheGame() {
		// The Lastik is moved and at its grown size, with a plain bubble in slot 0, an item bubble
		// in slot 3 and a lying item in slot 5.
		Bundle b = game(13, 1);
		b.putInt("LASTIK_X", 40);
		b.putInt("LASTIK_Y", 50);
		b.putInt("LASTIK_DLINA", 240);
		b.putInt("LASTIK_VISOTA", 166);
		bubble(b, 0, 1, 2, 100, 100, 0, 0, 100);
		bubble(b, 3, 1, 7, 150, 200, 0, 0, 120);
		bubble(b, 5, 4, 13, 10, 300, 0, 0, 120);
		start(b);
		// recreate saves the running game and builds a new activity from it, so the checks below
		// read the recreated one.
		controller.recreate();
		activity = controller.get();
		assertEquals(13, saved("OCHKI"));
		assertEquals(View.VISIBLE, lastik().getVisibility());
		assertEquals(R.drawable.lastik, picture(lastik()));
		assertEquals(40, place(lastik()).leftMargin);
		assertEquals(50, place(lastik()).topMargin);
		assertEquals(240, place(lastik()).width);
		assertTrue(Arrays.asList(R.drawable.puzir2, R.drawable.puzir2a).contains(picture(puzir(0))));   // it may shimmer already
		assertEquals(R.drawable.sosiskapuzir, picture(puzir(3)));
		// Slot 5 has typ 4, so it shows the bare item mjach instead of mjachpuzir.
		assertEquals(R.drawable.mjach, picture(puzir(5)));
		assertEquals(150, place(puzir(3)).leftMargin);
		assertEquals(300, place(puzir(5)).topMargin);
		for (int slot : new int[] {0, 3, 5}) {
			assertEquals(View.VISIBLE, puzir(slot).getVisibility());
		}

		puzir(0).performClick();                     // rotated mid-pop: the old game's loop stops with it
		controller.recreate();
		activity = controller.get();
		tick();
		// After a tick the recreated activity still shows the crash picture, so a pop in progress
		// survives recreation.
		assertEquals(R.drawable.puzircrash, picture(puzir(0)));
	}

	// ---- a restored game outside a smaller screen is pulled inside it ----
	@Test
	public void aRestoredGameIsPulledInsideTheScreen() {
		// Coordinates of 5000 lie past the screen: the bubble must end at screen size minus its
		// side of 100, and the Lastik at screen size minus 200 and 138.
		Bundle b = game(0, 3);
		b.putInt("LASTIK_X", 5000);
		b.putInt("LASTIK_Y", 5000);
		bubble(b, 0, 1, 2, 5000, 5000, 0, 0, 100);
		start(b);
		int width = screen().widthPixels, height = screen().heightPixels;
		assertEquals(width - 100, place(puzir(0)).leftMargin);
		assertEquals(height - 100, place(puzir(0)).topMargin);
		assertEquals(width - 200, place(lastik()).leftMargin);
		assertEquals(height - 138, place(lastik()).topMargin);
		// Lastik state 3 restores as a visible lastik4.
		assertEquals(R.drawable.lastik4, picture(lastik()));
		assertEquals(View.VISIBLE, lastik().getVisibility());
	}

	// ---- when its item goes, the Lastik turns to another or idles ----
	@Test
	public void theLastikTurnsToAnotherItemOrIdles() {
		// Lastik in state 2 aimed at slot 1, with three lying items in slots 0 to 2.
		Bundle b = game(10, 2);
		b.putInt("LASTIK_CEL", 1);
		bubble(b, 0, 4, 5, 0, 50, 0, 0, 120);        // all out of the Lastik's reach
		bubble(b, 1, 4, 11, 0, 200, 0, 0, 120);
		bubble(b, 2, 4, 14, 0, 350, 0, 0, 120);
		start(b);
		puzir(0).performClick();                     // a restored item counts from 1: the tap pops it anew
		tick();
		assertEquals(View.VISIBLE, puzir(0).getVisibility());
		// The fresh pop makes slot 0 the Lastik's target.
		assertEquals(0, saved("LASTIK_CEL"));
		puzir(0).performClick();                     // now the tap takes it away
		tick();
		assertEquals(View.GONE, puzir(0).getVisibility());
		// With its target taken away, the Lastik stays in state 2 and turns to slot 2, not slot 1.
		assertEquals(2, saved("LASTIK_STA"));
		assertEquals(2, saved("LASTIK_CEL"));

		puzir(1).performClick();                     // counts from 12 now, so it goes before the last one
		tick();
		// The fresh pop makes slot 1 the target.
		assertEquals(1, saved("LASTIK_CEL"));
		ticksUntil(() -> puzir(1).getVisibility() == View.GONE, 300);
		// Slot 1 goes first, and the Lastik turns back to slot 2, the only item left.
		assertEquals(View.VISIBLE, puzir(2).getVisibility());
		assertEquals(2, saved("LASTIK_STA"));
		assertEquals(2, saved("LASTIK_CEL"));
		ticksUntil(() -> puzir(2).getVisibility() == View.GONE, 300);
		// With no item left, the Lastik drops to state 1.
		assertEquals(1, saved("LASTIK_STA"));
	}

	private void pressBack() {
		// Both down and up are sent, as a real key press does.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backAsksBeforeLeavingAndMenuIsSwallowed() {
		start(null);
		// Back opens a dialog instead of leaving; its title is checked verbatim and its message is
		// checked to contain 10.
		pressBack();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Выход из программы!", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("10"));
		// The negative button closes the dialog and the game goes on: the first bubble still moves
		// on the next tick, and the activity is not finishing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		int before = place(puzir(0)).leftMargin;
		tick();
		assertTrue(place(puzir(0)).leftMargin != before);
		assertFalse(activity.isFinishing());

		pressBack();
		// The positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// The menu key is consumed (true), while other keys such as A fall through (false).
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}
}
