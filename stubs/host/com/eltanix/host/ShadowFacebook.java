/*
 * Robolectric runs these bodies instead of Facebook's own methods, so each callback only hands its
 * name and arguments to NativeCalls.record; arrays such as the friends, scores and photo data go
 * on as the same objects, not copies.
 */
package com.eltanix.host;

import com.eltanix.bf_facebook.Facebook;
import com.eltanix.bf_facebook.Person;
import com.eltanix.bf_facebook.Score;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native-engine stand-in for Facebook's native result callbacks (see NativeCalls). */
@Implements(Facebook.class)
public class ShadowFacebook
{
	@Implementation
	protected static void nativeOpenSessionCallback(int _javaResult, long _callbackHandle) { NativeCalls.record("Facebook.nativeOpenSessionCallback", _javaResult, _callbackHandle); }
	@Implementation
	protected static void nativeLoadMeCallback(int _javaResult, Person _person, long _callbackHandle) { NativeCalls.record("Facebook.nativeLoadMeCallback", _javaResult, _person, _callbackHandle); }
	@Implementation
	protected static void nativeLoadFriendsCallback(int _javaResult, Person[] _friends, long _callbackHandle) { NativeCalls.record("Facebook.nativeLoadFriendsCallback", _javaResult, _friends, _callbackHandle); }
	@Implementation
	protected static void nativeLoadFriendScoresCallback(int _javaResult, Score[] _friendScores, long _callbackHandle) { NativeCalls.record("Facebook.nativeLoadFriendScoresCallback", _javaResult, _friendScores, _callbackHandle); }
	@Implementation
	protected static void nativePostScoreCallback(int _javaResult, long _callbackHandle) { NativeCalls.record("Facebook.nativePostScoreCallback", _javaResult, _callbackHandle); }
	@Implementation
	protected static void nativeLoadScoreCallback(int _javaResult, long _score, long _callbackHandle) { NativeCalls.record("Facebook.nativeLoadScoreCallback", _javaResult, _score, _callbackHandle); }
	@Implementation
	protected static void nativeDeleteScoreCallback(int _javaResult, long _callbackHandle) { NativeCalls.record("Facebook.nativeDeleteScoreCallback", _javaResult, _callbackHandle); }
	@Implementation
	protected static void nativeDeleteAllScoresCallback(int _javaResult, long _callbackHandle) { NativeCalls.record("Facebook.nativeDeleteAllScoresCallback", _javaResult, _callbackHandle); }
	@Implementation
	protected static void nativeExecuteGraphActionCallback(int _javaResult, long _callbackHandle) { NativeCalls.record("Facebook.nativeExecuteGraphActionCallback", _javaResult, _callbackHandle); }
	@Implementation
	protected static void nativePublishFeedStoryCallback(int _javaResult, long _callbackHandle) { NativeCalls.record("Facebook.nativePublishFeedStoryCallback", _javaResult, _callbackHandle); }
	@Implementation
	protected static void nativePickFriendsCallback(int _javaResult, Person[] _friends, long _callbackHandle) { NativeCalls.record("Facebook.nativePickFriendsCallback", _javaResult, _friends, _callbackHandle); }
	@Implementation
	protected static void nativeLoadFriendPhotoCallback(int _javaResult, byte[] _photoData, long _callbackHandle) { NativeCalls.record("Facebook.nativeLoadFriendPhotoCallback", _javaResult, _photoData, _callbackHandle); }
	@Implementation
	protected static void nativeShareWithLinkCallback(int _javaResult, long _callbackHandle) { NativeCalls.record("Facebook.nativeShareWithLinkCallback", _javaResult, _callbackHandle); }
	@Implementation
	protected static void nativeSendAppRequestCallback(int _javaResult, long _callbackHandle) { NativeCalls.record("Facebook.nativeSendAppRequestCallback", _javaResult, _callbackHandle); }
}
