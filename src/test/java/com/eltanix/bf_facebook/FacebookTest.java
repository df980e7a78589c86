/*
 * Drives the Facebook wrapper through its Java API and checks what it reports back to native code,
 * as recorded by NativeCalls. Session, Request and WebDialog hold static test state: tests queue
 * graph replies with Request.putGraph, read sent requests with Request.sent, and complete or
 * cancel the dialog that is shown. Most work is posted to the main looper, so each call is
 * followed by idle() before its callback is checked. Every callback carries a result code first
 * and the caller's request id last, as a long.
 */
package com.eltanix.bf_facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.eltanix.android.gijoe.MainActivity;
import com.eltanix.host.NativeCalls;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	private Facebook m_facebook;

	@Before
	public void setUp()
	{
		// All four keep static state; clearing it here keeps one test's recorded calls, replies
		// and dialogs out of the next test.
		NativeCalls.clear();
		Session.clear();
		Request.clear();
		WebDialog.clear();
		// "app1" is the app id; the friend-scores test reads app1/scores through it.
		m_facebook = new Facebook("app1", true);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object[] last(String _callback)
	{
		// Returns the latest arguments passed to the named native callback, or null if that
		// callback has not been called yet.
		return NativeCalls.last("Facebook." + _callback);
	}

	private static void assertResult(String _callback, Object... _expected)
	{
		assertArrayEquals(_expected, last(_callback));
	}

	private void open()
	{
		m_facebook.openSession(true, 0);
		idle();
	}

	/** Paused at once: its splash timer stops, so none of its work runs in a later test. */
	private static Activity mainActivity()
	{
		// The returned activity is the one whose started intents and received results the share
		// and picker tests read.
		return Robolectric.buildActivity(MainActivity.class).setup().pause().get();
	}

	private static String ids(Object _people)
	{
		List<String> l_ids = new ArrayList<String>();
		// Casts the payload to Person[] and lists the friend ids in array order, for example "[1,
		// 2]".
		for (Person l_person : (Person[]) _people)
			l_ids.add(l_person.getFriendId());
		return l_ids.toString();
	}

	@Test
	public void sessionOpensWithLoginUiOnlyAndCloses()
	{
		// Passing false as the first argument makes the open answer Failed; passing true opens the
		// session.
		m_facebook.openSession(false, 1);
		idle();
		assertResult("nativeOpenSessionCallback", Facebook.JavaResult_Failed, 1L);

		m_facebook.openSession(true, 2);
		// The session is not open until the queued work runs, so openSession returns before the
		// open completes.
		assertFalse(m_facebook.isSessionOpen());
		idle();
		assertResult("nativeOpenSessionCallback", Facebook.JavaResult_Success, 2L);
		assertTrue(m_facebook.isSessionOpen());

		m_facebook.closeSession();
		idle();
		assertFalse(m_facebook.isSessionOpen());
	}

	@Test
	public void callsBeforeASessionAnswerNotLoggedIn()
	{
		// No session is open in this test, so each of these ten calls must answer NotLoggedIn and
		// none may send a graph request.
		m_facebook.loadMe(1);
		m_facebook.loadFriends(1);
		m_facebook.loadFriendScores(1);
		m_facebook.loadScore(1);
		m_facebook.postScore(5, 1);
		m_facebook.deleteScore(1);
		m_facebook.executeOpenGraphAction("me/app:win", new Bundle(), "post", "publish_actions", 1);
		m_facebook.publishFeedStory(new Bundle(), 1);
		m_facebook.quietlyPublishFeedStory(new Bundle(), true, 1);
		m_facebook.sendAppRequest("hi", "", Facebook.AppRequestFilterNone, 1);
		idle();
		int l_count = 0;
		// The expected count of 10 matches the ten calls above, one callback each, and every one
		// must carry NotLoggedIn.
		for (String l_name : NativeCalls.names())
		{
			if (l_name.startsWith("Facebook."))
			{
				assertEquals(l_name, Facebook.JavaResult_NotLoggedIn, NativeCalls.last(l_name)[0]);
				l_count++;
			}
		}
		assertEquals(10, l_count);
		assertTrue(Request.sent().isEmpty());
	}

	@Test
	public void loadMeReplacesTheMeAliasForScores()
	{
		open();
		// Graph replies are keyed by path; both the me alias and the numeric id have scores, so
		// the score that comes back shows which path was read.
		Request.putGraph("me", "{\"id\":\"42\",\"name\":\"Ann Lee\"}");
		Request.putGraph("me/scores", "{\"data\":[{\"score\":5}]}");
		Request.putGraph("42/scores", "{\"data\":[{\"score\":9}]}");
		m_facebook.loadScore(3);
		idle();
		// Before loadMe the id is unknown, so scores are read through me/scores, which gives 5.
		assertResult("nativeLoadScoreCallback", Facebook.JavaResult_Success, 5L, 3L);

		m_facebook.loadMe(4);
		idle();
		Object[] l_me = last("nativeLoadMeCallback");
		assertEquals(Facebook.JavaResult_Success, l_me[0]);
		Person l_person = (Person) l_me[1];
		assertEquals("Ann Lee", l_person.getName());
		// The large photo URL is built from the loaded id and the large size constant.
		assertTrue(l_person.getPhotoURL(Person.BFSPhotoSize.LargePhoto).endsWith("/42/picture?type=" + Facebook.PhotoSizeLarge));

		// After loadMe returned id 42, the same call reads 42/scores and answers 9.
		m_facebook.loadScore(5);
		idle();
		assertResult("nativeLoadScoreCallback", Facebook.JavaResult_Success, 9L, 5L);
	}

	@Test
	public void loadFriendsAsksUserFriendsAndReadsEveryPage()
	{
		open();
		// The first page names the next one through paging.next; its one person has only first and
		// last names, while the second page's person has only name.
		Request.putGraph("me/friends", "{\"data\":[{\"id\":\"1\",\"first_name\":\"A\",\"last_name\":\"B\"}],"
				+ "\"paging\":{\"next\":\"me/friends?after=1\"}}");
		Request.putGraph("me/friends?after=1", "{\"data\":[{\"id\":\"2\",\"name\":\"C D\"}]}");
		// A refused login for the requested permission answers PermissionDenied with no friends.
		Session.refuseLogin(true);
		m_facebook.loadFriends(6);
		idle();
		assertResult("nativeLoadFriendsCallback", Facebook.JavaResult_PermissionDenied, null, 6L);

		Session.refuseLogin(false);
		m_facebook.loadFriends(7);
		idle();
		Object[] l_result = last("nativeLoadFriendsCallback");
		assertEquals(Facebook.JavaResult_Success, l_result[0]);
		assertEquals("[1, 2]", ids(l_result[1]));

		// A page that can't be read answers Failed, and only that.
		NativeCalls.clear();
		// An empty object replaces page two, so the second read fails after page one has
		// succeeded.
		Request.putGraph("me/friends?after=1", "{}");
		m_facebook.loadFriends(8);
		idle();
		assertEquals(Collections.singletonList("Facebook.nativeLoadFriendsCallback"), NativeCalls.names());
		assertResult("nativeLoadFriendsCallback", Facebook.JavaResult_Failed, null, 8L);
	}

	@Test
	public void scoresLoadPostAndDelete()
	{
		open();
		// Each score entry nests the user's id and name, and the resulting Score combines them
		// with the value.
		Request.putGraph("app1/scores", "{\"data\":[{\"user\":{\"id\":\"1\",\"name\":\"A B\"},\"score\":30}]}");
		m_facebook.loadFriendScores(12);
		idle();
		Object[] l_result = last("nativeLoadFriendScoresCallback");
		assertEquals(Facebook.JavaResult_Success, l_result[0]);
		Score l_score = ((Score[]) l_result[1])[0];
		assertEquals("1 A B 30", l_score.getFriendId() + " " + l_score.getName() + " " + l_score.getScore());

		m_facebook.postScore(77, 13);
		idle();
		assertResult("nativePostScoreCallback", Facebook.JavaResult_Success, 13L);
		m_facebook.deleteScore(14);
		idle();
		assertResult("nativeDeleteScoreCallback", Facebook.JavaResult_Success, 14L);
		// Requests are recorded in send order as method and path; the posted score goes in the
		// query string, while the delete carries none.
		assertEquals("[POST me/scores?score=77, DELETE me/scores]", Request.sent().toString());
	}

	@Test
	public void openGraphActionIsSentWithItsMethod()
	{
		open();
		Bundle l_params = new Bundle();
		l_params.putString("game", "http://g");
		// Params go into the query string of the action path; with "POST" the action succeeds,
		// while the same call with "get" answers Failed.
		m_facebook.executeOpenGraphAction("me/app:win", l_params, "POST", "publish_actions", 15);
		idle();
		assertResult("nativeExecuteGraphActionCallback", Facebook.JavaResult_Success, 15L);
		assertEquals("[POST me/app:win?game=http://g]", Request.sent().toString());

		m_facebook.executeOpenGraphAction("me/app:win", l_params, "get", "publish_actions", 16);
		idle();
		assertResult("nativeExecuteGraphActionCallback", Facebook.JavaResult_Failed, 16L);
	}

	@Test
	public void feedStoryByDialogAndQuietly()
	{
		open();
		Bundle l_story = new Bundle();
		l_story.putString("name", "N");
		l_story.putString("link", "http://l");
		// The feed dialog opens on the main looper; completing it with a post_id answers Success,
		// and cancelling it answers Cancelled.
		m_facebook.publishFeedStory(l_story, 17);
		idle();
		WebDialog l_dialog = WebDialog.shown();
		assertEquals("feed", l_dialog.getAction());
		assertEquals("N", l_dialog.getParameters().getString("name"));
		Bundle l_values = new Bundle();
		l_values.putString("post_id", "p1");
		l_dialog.complete(l_values, null);
		assertResult("nativePublishFeedStoryCallback", Facebook.JavaResult_Success, 17L);

		m_facebook.publishFeedStory(l_story, 18);
		idle();
		WebDialog.shown().cancel();
		assertResult("nativePublishFeedStoryCallback", Facebook.JavaResult_Cancelled, 18L);

		// With false the call answers PermissionDenied at once, before any idle; with true the
		// story is posted to me/feed.
		m_facebook.quietlyPublishFeedStory(l_story, false, 19);
		assertResult("nativePublishFeedStoryCallback", Facebook.JavaResult_PermissionDenied, 19L);
		m_facebook.quietlyPublishFeedStory(l_story, true, 20);
		idle();
		assertResult("nativePublishFeedStoryCallback", Facebook.JavaResult_Success, 20L);
		// Only the quiet post appears, because the two dialog stories sent no graph requests.
		assertEquals("[POST me/feed?link=http://l&name=N]", Request.sent().toString());
	}

	@Test
	public void appRequestToSeveralSuggestsThem()
	{
		open();
		// The ids are joined with commas into the dialog's suggestions parameter, and message and
		// data pass through unchanged.
		m_facebook.sendAppRequestToMultiple(new String[] { "1", "2", "3" }, "Join", "pl", 21);
		idle();
		WebDialog l_dialog = WebDialog.shown();
		assertEquals("apprequests", l_dialog.getAction());
		Bundle l_params = l_dialog.getParameters();
		assertEquals("1,2,3 Join pl", l_params.getString("suggestions") + " " + l_params.getString("message") + " " + l_params.getString("data"));
		Bundle l_values = new Bundle();
		l_values.putString("request", "r1");
		l_dialog.complete(l_values, null);
		assertResult("nativeSendAppRequestCallback", Facebook.JavaResult_Success, 21L);
	}

	@Test
	public void shareLinkNeedsTheFacebookApp()
	{
		Activity l_main = mainActivity();
		// No app with the share package is installed yet, so sharing answers Failed.
		m_facebook.shareWithLink("http://l", 22);
		idle();
		assertResult("nativeShareWithLinkCallback", Facebook.JavaResult_Failed, 22L);

		PackageInfo l_app = new PackageInfo();
		l_app.packageName = "com.facebook.katana";
		// Once that package is installed, sharing starts an activity for result aimed at it, and
		// RESULT_OK from that activity answers Success.
		shadowOf(l_main.getPackageManager()).installPackage(l_app);
		m_facebook.shareWithLink("http://l", 23);
		idle();
		Intent l_share = shadowOf(l_main).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", l_share.getPackage());
		shadowOf(l_main).receiveResult(l_share, Activity.RESULT_OK, new Intent());
		assertResult("nativeShareWithLinkCallback", Facebook.JavaResult_Success, 23L);
	}

	@Test
	public void friendPickerReturnsTheChosenFriends()
	{
		Activity l_main = mainActivity();
		open();
		// Checking list position 1 below picks the second friend, whose id is 2.
		Request.putGraph("me/friends", "{\"data\":[{\"id\":\"1\",\"name\":\"A B\"},{\"id\":\"2\",\"name\":\"C D\"}]}");
		m_facebook.showFriendPicker("Pick", true, 24);
		idle();
		Intent l_intent = shadowOf(l_main).getNextStartedActivityForResult().intent;
		// The picker is built from the exact intent that the main activity started, so it gets the
		// title passed to showFriendPicker.
		FriendPickerActivity l_picker = Robolectric.buildActivity(FriendPickerActivity.class, l_intent).setup().get();
		idle();
		assertEquals("Pick", ((TextView) l_picker.findViewById(android.R.id.title)).getText().toString());
		((ListView) l_picker.findViewById(android.R.id.list)).setItemChecked(1, true);
		l_picker.findViewById(android.R.id.button1).performClick();
		assertTrue(l_picker.isFinishing());

		// Hands the picker's result code and intent back to the main activity, which turns them
		// into the native callback.
		shadowOf(l_main).receiveResult(l_intent, shadowOf(l_picker).getResultCode(), shadowOf(l_picker).getResultIntent());
		Object[] l_result = last("nativePickFriendsCallback");
		assertEquals(Facebook.JavaResult_Success, l_result[0]);
		assertEquals("[2]", ids(l_result[1]));
	}

	@Test
	public void friendPhotoWithAndWithoutASession() throws Exception
	{
		final List<String> l_asked = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port; the handler records each request path and
		// answers with three bytes.
		HttpServer l_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		l_server.createContext("/", l_exchange -> {
			l_asked.add(l_exchange.getRequestURI().toString());
			l_exchange.sendResponseHeaders(200, 3);
			l_exchange.getResponseBody().write(new byte[] { 1, 2, 3 });
			l_exchange.close();
		});
		l_server.start();
		String l_base = "http://127.0.0.1:" + l_server.getAddress().getPort() + "/";
		// The property points the wrapper's picture downloads at this server; the finally block
		// clears it and stops the server even when an assertion fails.
		System.setProperty(Facebook.PictureBaseUrlProperty, l_base);
		try
		{
			// With no session, the picture is fetched straight from id/picture, with width and
			// height in the query.
			m_facebook.loadFriendPhoto("7", 100, 50, 10);
			assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) awaitPhoto()[1]);
			assertTrue(l_asked.get(0), l_asked.get(0).startsWith("/7/picture?"));
			assertTrue(l_asked.get(0).contains("width=100") && l_asked.get(0).contains("height=50"));

			open();
			NativeCalls.clear();
			// With a session, the large photo is first looked up through the graph with
			// redirect=false, and the URL it returns, here /big.jpg, is then downloaded.
			Request.putGraph("7/picture?redirect=false&type=large", "{\"data\":{\"url\":\"" + l_base + "big.jpg\"}}");
			m_facebook.loadFriendPhoto("7", Facebook.PhotoSizeLarge, 11);
			idle();
			assertArrayEquals(new Object[] { Facebook.JavaResult_Success, new byte[] { 1, 2, 3 }, 11L }, awaitPhoto());
			assertEquals("/big.jpg", l_asked.get(1));
		}
		finally
		{
			System.clearProperty(Facebook.PictureBaseUrlProperty);
			l_server.stop(0);
		}
	}

	private static Object[] awaitPhoto() throws InterruptedException
	{
		// The download runs off the test thread; each pass sleeps 20 ms and then idles the main
		// looper, for up to 10 seconds in all.
		long l_deadline = System.currentTimeMillis() + 10000;
		while (last("nativeLoadFriendPhotoCallback") == null && System.currentTimeMillis() < l_deadline)
		{
			Thread.sleep(20);
			idle();
		}
		Object[] l_result = last("nativeLoadFriendPhotoCallback");
		assertEquals(Facebook.JavaResult_Success, l_result[0]);
		return l_result;
	}
}
