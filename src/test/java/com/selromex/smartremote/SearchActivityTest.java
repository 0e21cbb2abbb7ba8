package com.selromex.smartremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest
{
	private ActivityController<MainActivity> mainController;
	private ActivityController<SearchActivity> searchController;
	private MainActivity main;
	private SearchActivity search;
	private Intent request;
	private DatagramSocket discovery;
	private SharedPreferences data;

	@Before
	public void setUp() throws Exception
	{
		// The box's side of discovery; the app's MulticastSocket holds 0.0.0.0:8123 beside it.
		discovery = new DatagramSocket(null);
		// Address reuse has to be set before bind to take effect.
		discovery.setReuseAddress(true);
		discovery.bind(new InetSocketAddress("127.0.0.1", 8123));
		// With this timeout, receive throws after five seconds instead of hanging when no datagram
		// comes.
		discovery.setSoTimeout(5000);

		data = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
		data.edit().putString("broadcast", "127.0.0.1").commit();

		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		main.getActionBar().getCustomView().findViewById(R.id.title_btn).performClick();
		// The same intent is later passed to receiveResult, so MainActivity matches the result to
		// its request.
		request = shadowOf(main).getNextStartedActivity();
		searchController = Robolectric.buildActivity(SearchActivity.class, request).setup();
		search = searchController.get();
	}

	@After
	public void tearDown()
	{
		// The search activity goes before the main one, and the socket goes last, freeing port
		// 8123 for the next test.
		searchController.pause().stop().destroy();
		mainController.pause().stop().destroy();
		discovery.close();
	}

	/** Waits for the discovery datagram and answers its sender's port 30000 with these lines. */
	private String answer(String lines) throws Exception
	{
		// Datagrams longer than 256 bytes are cut to fit.
		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		discovery.receive(packet);
		// Closing the socket at the end of the try ends the stream right after the lines.
		try (Socket reply = new Socket(packet.getAddress(), 30000))
		{
			PrintWriter out = new PrintWriter(reply.getOutputStream());
			out.print(lines);
			out.flush();
		}
		return new String(packet.getData(), 0, packet.getLength());
	}

	private ListView list()
	{
		return search.findViewById(R.id.listView);
	}

	/** Lets the main looper take the replies until the list has one, for five seconds at most. */
	static void waitForList(ListView list) throws InterruptedException
	{
		// 250 rounds of 20 ms is five seconds. Each idle runs tasks posted from other threads. If
		// the list stays empty the method returns anyway, and the caller's asserts fail.
		for (int i = 0; i < 250 && list.getCount() == 0; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void searchAfterResume()
	{
		// Moves the main looper clock on by 500 ms so delayed work posted on resume runs. Without
		// it, answer waits out its timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void searchListsBoxesThatAnswerTest() throws Exception
	{
		searchAfterResume();
		assertEquals("ChiQ_Remote", answer("hello\ntest\n"));
		waitForList(list());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list().getCount());
		// Two lines came in, yet one item shows, and it is the sender's address.
		assertEquals("127.0.0.1", list().getItemAtPosition(0));

		// Searching again clears the list and sends the datagram again.
		search.getActionBar().getCustomView().findViewById(R.id.title_btn).performClick();
		assertEquals(0, list().getCount());
		// An empty reply only takes up the repeated datagram.
		assertEquals("ChiQ_Remote", answer(""));
	}

	@Test
	public void searchWorksAgainWhenTheScreenComesBack() throws Exception
	{
		searchAfterResume();
		// Taking up the first datagram means the next answer gets the one sent after the restart.
		answer("");
		searchController.pause().stop().restart().resume();
		searchAfterResume();
		assertEquals("ChiQ_Remote", answer("test\n"));
		waitForList(list());
		assertEquals(1, list().getCount());
	}

	@Test
	public void choosingADeviceConnectsTheRemote() throws Exception
	{
		searchAfterResume();
		try (Box box = new Box())
		{
			answer("test\n");
			ListView list = list();
			waitForList(list);
			list.performItemClick(list.getChildAt(0), 0, 0);

			// Choosing an item stores its address under "ip" and finishes with RESULT_OK.
			assertEquals("127.0.0.1", data.getString("ip", null));
			assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
			assertTrue(search.isFinishing());

			shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), null);
			main.findViewById(R.id.menu_btn).performClick();
			// Once MainActivity gets the result, a button reaches Box.
			assertEquals(Collections.singleton("1 " + KeyEvent.KEYCODE_MENU), box.next(1));
		}
	}

	@Test
	public void backCancelsAndTheRemoteStaysUnconnected() throws Exception
	{
		try (Box box = new Box())
		{
			search.getActionBar().getCustomView().findViewById(R.id.back_btn).performClick();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
			assertTrue(search.isFinishing());

			shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), null);
			View pad = main.findViewById(R.id.dpad);
			float c = pad.getWidth() / 2f;
			MainActivityTest.touch(pad, MotionEvent.ACTION_DOWN, c, c);
			MainActivityTest.touch(pad, MotionEvent.ACTION_UP, c, c);
			// After RESULT_CANCELED, a centre press sends nothing within half a second.
			assertNull(box.none());
		}
	}
}
