/*
 * Runs the whole flow and prints results instead of asserting. MainActivity opens SearchActivity,
 * and the list is printed after discovery. If something answered, the first entry is chosen and
 * two commands follow: an up press on the pad and volume up. Both activities are torn down in
 * either case.
 */
package com.selromex.smartremote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app in Robolectric against the TV box stand-in, which must be started first (see the
 * README): `mvn -B test -Dtest=TryRemote`. Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class TryRemote
{
	@Test
	public void searchChooseAndPress() throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("broadcast", "127.0.0.1").commit();
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		main.getActionBar().getCustomView().findViewById(R.id.title_btn).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();

		ActivityController<SearchActivity> searchController = Robolectric.buildActivity(SearchActivity.class, request).setup();
		SearchActivity search = searchController.get();
		ListView list = search.findViewById(R.id.listView);
		// Half a second on the looper clock lets the search that follows resume start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		SearchActivityTest.waitForList(list);
		System.out.println("search lists " + (list.getCount() == 0 ? "nothing" : list.getItemAtPosition(0)));

		if (list.getCount() > 0)
		{
			list.performItemClick(list.getChildAt(0), 0, 0);
			shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), null);
			View pad = main.findViewById(R.id.dpad);
			float c = pad.getWidth() / 2f;
			// y = c/3 equals c - 2c/3, the up point that MainActivityTest uses.
			MainActivityTest.touch(pad, MotionEvent.ACTION_DOWN, c, c / 3);
			MainActivityTest.touch(pad, MotionEvent.ACTION_UP, c, c / 3);
			main.findViewById(R.id.volume_up).performClick();
			// The pause gives the sends time to reach the listener before the activities are
			// destroyed.
			Thread.sleep(500);
		}
		searchController.pause().stop().destroy();
		mainController.pause().stop().destroy();
	}
}
