package com.selromex.smartremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Box box;

	@Before
	public void setUp() throws Exception
	{
		// The Box is listening before the activity is set up, so nothing a test sends can find
		// port 30010 closed.
		box = new Box();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void tearDown() throws Exception
	{
		controller.pause().stop().destroy();
		// Closing the server socket frees port 30010, so the next test's Box can bind it instead
		// of failing with the address in use.
		box.close();
	}

	/** Picks 127.0.0.1 the way SearchActivity hands it back: "ip" in "data", then RESULT_OK. */
	private void connect()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("ip", "127.0.0.1").commit();
		// The click starts SearchActivity for a result, and getNextStartedActivity returns that
		// intent so receiveResult can match the OK result to it.
		main.getActionBar().getCustomView().findViewById(R.id.title_btn).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
	}

	/**
	 * Both down time and event time are now and the meta state is 0. The method is static so
	 * SearchActivityTest and TryRemote reuse it.
	 */
	static void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static HashSet<String> set(String... commands)
	{
		return new HashSet<String>(Arrays.asList(commands));
	}

	@Test
	public void titleButtonStartsSearchAndWaitsForResume()
	{
		View titleBtn = main.getActionBar().getCustomView().findViewById(R.id.title_btn);
		titleBtn.performClick();

		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
		// 100 is the request code that receiveResult later answers.
		assertEquals(100, started.requestCode);
		assertFalse(titleBtn.isEnabled());

		// The title button stays disabled after the click until the activity passes through pause
		// and resume.
		controller.pause().resume();
		assertTrue(titleBtn.isEnabled());
	}

	@Test
	public void mouseButtonSwapsPadAndTouchpad()
	{
		View mouseBtn = main.findViewById(R.id.mouse_btn);
		mouseBtn.performClick();
		assertEquals(View.GONE, main.findViewById(R.id.dpad).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.touchpad).getVisibility());
		assertTrue(mouseBtn.isSelected());

		mouseBtn.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.dpad).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.touchpad).getVisibility());
		assertFalse(mouseBtn.isSelected());
	}

	@Test
	public void dpadSendsTheKeyPressedAndReleased() throws Exception
	{
		connect();
		View pad = main.findViewById(R.id.dpad);
		// c is the pad's centre, taken from its width for both axes, and d is two thirds of its
		// radius, so each point lies between centre and edge. For example, width 300 gives c=150,
		// d=100 and up at (150, 50).
		float c = pad.getWidth() / 2f, d = c * 2 / 3;
		// A zero width would mean no layout ran, and every point would collapse to (0, 0).
		assertTrue(c > 0);
		// Each row holds the key code, x, y and the drawable shown while pressed.
		Object[][] keys = {
			{KeyEvent.KEYCODE_DPAD_UP, c, c - d, R.drawable.pad_up},
			{KeyEvent.KEYCODE_DPAD_DOWN, c, c + d, R.drawable.pad_down},
			{KeyEvent.KEYCODE_DPAD_LEFT, c - d, c, R.drawable.pad_left},
			{KeyEvent.KEYCODE_DPAD_RIGHT, c + d, c, R.drawable.pad_right},
			{KeyEvent.KEYCODE_DPAD_CENTER, c, c, R.drawable.pad_center}};
		for (Object[] key : keys)
		{
			touch(pad, MotionEvent.ACTION_DOWN, (Float) key[1], (Float) key[2]);
			assertEquals(key[3], shadowOf(pad.getBackground()).getCreatedFromResId());
			touch(pad, MotionEvent.ACTION_UP, (Float) key[1], (Float) key[2]);
			assertEquals(R.drawable.pad, shadowOf(pad.getBackground()).getCreatedFromResId());
			// Each press and release on the same key sends exactly one key command.
			assertEquals(set("1 " + key[0]), box.next(1));
		}

		// Released on another key than the pressed one, or outside the ring: nothing goes out.
		touch(pad, MotionEvent.ACTION_DOWN, c, c - d);
		touch(pad, MotionEvent.ACTION_UP, c, c + d);
		// The corner (0, 0) lies outside the ring.
		touch(pad, MotionEvent.ACTION_DOWN, 0, 0);
		touch(pad, MotionEvent.ACTION_UP, 0, 0);
		assertNull(box.none());
	}

	@Test
	public void buttonsSendTheirKeys() throws Exception
	{
		connect();
		main.findViewById(R.id.back_btn).performClick();
		main.findViewById(R.id.menu_btn).performClick();
		main.findViewById(R.id.volume_down).performClick();
		main.findViewById(R.id.volume_up).performClick();
		assertEquals(set("1 " + KeyEvent.KEYCODE_BACK, "1 " + KeyEvent.KEYCODE_MENU,
				"1 " + KeyEvent.KEYCODE_VOLUME_DOWN, "1 " + KeyEvent.KEYCODE_VOLUME_UP), box.next(4));
	}

	@Test
	public void touchpadSendsMovesTapsAndHolds() throws Exception
	{
		connect();
		main.findViewById(R.id.mouse_btn).performClick();
		View touchpad = main.findViewById(R.id.touchpad);

		// A move past 8 px.
		touch(touchpad, MotionEvent.ACTION_DOWN, 50, 50);
		touch(touchpad, MotionEvent.ACTION_MOVE, 70, 55);
		// A down at (50, 50) and a move to (70, 55) give action 0 at 0,0 and action 2 with offset
		// 20,5 from the down point.
		assertEquals(set("2 0 0 0", "2 2 20 5"), box.next(2));
		touch(touchpad, MotionEvent.ACTION_UP, 70, 55);
		// The up repeats the last offset with action 1.
		assertEquals(set("2 1 20 5"), box.next(1));

		// A quick tap.
		touch(touchpad, MotionEvent.ACTION_DOWN, 50, 50);
		touch(touchpad, MotionEvent.ACTION_UP, 52, 51);
		// A 2,1 offset stays under the threshold, so the up gives action 1 and action 100, both at
		// 2,1.
		assertEquals(set("2 1 2 1", "2 100 2 1"), box.next(2));

		// A hold of 210 ms, then small moves.
		touch(touchpad, MotionEvent.ACTION_DOWN, 50, 50);
		// Advancing the main looper by 210 ms runs delayed work posted on the down, which sends
		// action 0 with no move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(210));
		assertEquals(set("2 0 0 0"), box.next(1));
		touch(touchpad, MotionEvent.ACTION_MOVE, 52, 53);
		touch(touchpad, MotionEvent.ACTION_MOVE, 51, 50);
		touch(touchpad, MotionEvent.ACTION_UP, 51, 50);
		// After the hold, moves under 8 px still go out as offsets from the down point: 52-50,
		// 53-50 gives 2,3 and 51-50, 50-50 gives 1,0.
		assertEquals(set("2 2 2 3", "2 2 1 0", "2 1 1 0"), box.next(3));
		// No action 100 follows a hold.
		assertNull(box.none());
	}
}
