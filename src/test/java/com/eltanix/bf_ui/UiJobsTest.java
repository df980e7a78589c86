/*
 * Tests the bf_ui helpers inside a started MainActivity: email compose, plain and choice dialogs,
 * the ratings prompt, text input and video playback. Each test shows the UI, acts on it through
 * Robolectric shadows, then idles the main looper so the dismissal callback reaches NativeCalls.
 * Native handles passed as int come back recorded as long.
 */
package com.eltanix.bf_ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.eltanix.android.gijoe.MainActivity;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.host.NativeCalls;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class UiJobsTest
{
	private ActivityController<MainActivity> m_controller;
	private MainActivity m_activity;

	@Before
	public void setUp()
	{
		// setup() takes the activity through create, start and resume before any helper needs it.
		m_controller = Robolectric.buildActivity(MainActivity.class).setup();
		m_activity = m_controller.get();
		// Cleared after setup so calls made while the activity starts are not counted.
		NativeCalls.clear();
	}

	@After
	public void tearDown()
	{
		// Stops the splash timer, which would post into the next test.
		m_controller.pause();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the button with that text in the dialog shown last. */
	private static void click(String _text)
	{
		ArrayList<View> l_views = new ArrayList<View>();
		// Searches the whole decor view of the latest dialog; if no view shows that text, get(0)
		// throws IndexOutOfBoundsException.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(l_views, _text, View.FIND_VIEWS_WITH_TEXT);
		l_views.get(0).performClick();
		idle();
	}

	@Test
	public void emailComposeSendsChooserAndReportsResult()
	{
		EmailCompose l_email = new EmailCompose();
		l_email.addToRecipient("a@b.c");
		l_email.setSubject("Hi");
		l_email.setPlainTextBody("Hi <Joe>,\nBody");
		l_email.setAttachmentURI(Uri.parse("file:///shot.png"));
		// Sends twice, once accepted and once cancelled, to check both results and that each send
		// reports exactly once.
		for (int l_result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED })
		{
			assertTrue(l_email.send(42));
			// send starts a chooser for a result, and the ACTION_SEND mail rides in its
			// EXTRA_INTENT.
			Intent l_chooser = shadowOf(m_activity).getNextStartedActivityForResult().intent;
			Intent l_mail = l_chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, l_mail.getAction());
			assertEquals("text/plain", l_mail.getType());
			assertArrayEquals(new String[] { "a@b.c" }, l_mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals("Hi", l_mail.getStringExtra(Intent.EXTRA_SUBJECT));
			// The body stays plain text, with its angle brackets and newline unchanged.
			assertEquals("Hi <Joe>,\nBody", l_mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
			assertEquals(Uri.parse("file:///shot.png"), l_mail.getParcelableExtra(Intent.EXTRA_STREAM));
			shadowOf(m_activity).receiveResult(l_chooser, l_result, null);
			// The first argument is true only for a cancel; 42 is the handle given to send.
			assertArrayEquals(new Object[] { l_result == Activity.RESULT_CANCELED, 42L }, NativeCalls.last("EmailCompose.emailComposeDismissed"));
		}
		// The listener is removed after its result.
		assertEquals(2, Collections.frequency(NativeCalls.names(), "EmailCompose.emailComposeDismissed"));
	}

	@Test
	public void messageAndChoiceDialogsReportToNative()
	{
		assertTrue(PlatformDialog.showDialog("Title", "Message", "Okay", 7));
		click("Okay");
		// The dialog's handle 7 is the only argument.
		assertArrayEquals(new Object[] { 7L }, NativeCalls.last("PlatformDialog.nativeDialogDismissed"));

		String[] l_choices = new String[] { "Red", "Green" };
		assertTrue(PlatformDialog.showChoiceDialog("Title", "Pick", l_choices, 8));
		click("Green");
		// Arguments are cancelled, chosen index and handle; "Green" is index 1 of the choices.
		assertArrayEquals(new Object[] { false, 1, 8L }, NativeCalls.last("PlatformDialog.nativeChoiceDialogDismissed"));
		assertTrue(PlatformDialog.showChoiceDialog("Title", "Pick", l_choices, 8));
		// Back dismisses the choice dialog as a cancel with index -1.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertArrayEquals(new Object[] { true, -1, 8L }, NativeCalls.last("PlatformDialog.nativeChoiceDialogDismissed"));
	}

	@Test
	public void ratingsPromptKeepsThresholdAndRatesOnce()
	{
		String l_url = "market://details?id=game";
		// Without a main activity show refuses and returns false.
		ApplicationContext.clearMainActivityInstance(m_activity);
		assertFalse(RatingsDialog.show("Rate", "Like it?", "Yes", "Later", 5, l_url, 9));
		ApplicationContext.setMainActivityInstance(m_activity);
		assertTrue(RatingsDialog.show("Rate", "Like it?", "Yes", "Later", 1, l_url, 9));
		click("Later");
		assertArrayEquals(new Object[] { false, 9L }, NativeCalls.last("RatingsDialog.nativeRatingsDialogDismissed"));
		// After "Later" the prompt stays unrated, yet another call with threshold 1 is still
		// refused.
		assertFalse(RatingsDialog.show("Rate", "Like it?", "Yes", "Later", 1, l_url, 9));

		assertTrue(RatingsDialog.show("Rate", "Like it?", "Yes", "Later", 5, l_url, 9));
		click("Yes");
		assertArrayEquals(new Object[] { true, 9L }, NativeCalls.last("RatingsDialog.nativeRatingsDialogDismissed"));
		// "Yes" opens the rating URL as an ACTION_VIEW, after which show is refused.
		Intent l_view = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, l_view.getAction());
		assertEquals(l_url, l_view.getDataString());
		assertFalse(RatingsDialog.show("Rate", "Like it?", "Yes", "Later", 5, l_url, 9));

	}

	@Test
	public void textInputReturnsTextOrNull()
	{
		assertTrue(TextInput.show("Joe", "Name", "Done", "Cancel", 5));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button returns the prefilled text with cancelled false; the negative one
		// returns null with cancelled true.
		assertArrayEquals(new Object[] { false, "Joe", 5L }, NativeCalls.last("TextInput.nativeTextInputDismissed"));
		assertTrue(TextInput.show("Joe", "Name", "Done", "Cancel", 5));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertArrayEquals(new Object[] { true, null, 5L }, NativeCalls.last("TextInput.nativeTextInputDismissed"));
	}

	@Test
	public void videoPlaysUntilTapOrCompletion()
	{
		// Both ends, a tap and playback completion, must stop the video and finish the activity.
		for (boolean l_tap : new boolean[] { true, false })
		{
			Intent l_intent = new Intent(m_activity, VideoActivity.class).putExtra(VideoActivity.EXTRA_VIDEO_URI, "file:///intro.mp4");
			VideoActivity l_video = Robolectric.buildActivity(VideoActivity.class, l_intent).setup().get();
			// The content view's first child is the layout holding the VideoView at index 0 and
			// the tap target at index 1.
			ViewGroup l_layout = (ViewGroup) ((ViewGroup) l_video.findViewById(android.R.id.content)).getChildAt(0);
			ShadowVideoView l_view = shadowOf((VideoView) l_layout.getChildAt(0));
			assertEquals("file:///intro.mp4", l_view.getVideoURIString());
			assertEquals(ShadowVideoView.START, l_view.getCurrentVideoState());
			if (l_tap)
				l_layout.getChildAt(1).performClick();
			else
				l_view.getOnCompletionListener().onCompletion(null);
			assertEquals(ShadowVideoView.STOP, l_view.getCurrentVideoState());
			assertTrue(l_video.isFinishing());
		}
	}
}
