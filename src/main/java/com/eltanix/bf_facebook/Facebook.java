/*
 * Connects a native caller to the Facebook Android SDK. Each public method takes an opaque
 * callback handle and reports its outcome by calling the matching static native callback with one
 * of the JavaResult codes. Most Graph calls first check isSessionOpen, then post their work to the
 * main handler; calls that need a permission go through getPermission, which runs a
 * PermissionAction once the session holds it. State shared across calls is the app id, the user id
 * cached by loadMe for the score paths, and two pending handles that onActivityResult matches by
 * request code. Native callbacks may run on the calling thread (early NotLoggedIn replies) or on a
 * background thread (photo downloads).
 */
package com.eltanix.bf_facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.debug.BFSDebug;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extending LifecycleListener lets onActivityResume and onActivityResult below receive the host
 * activity's events once the constructor registers this object.
 */
public class Facebook extends LifecycleListener {
	// Constants
	public static final int JavaResult_Success = 0;	
	/**
	 * These codes, with Success above, are the first argument of every native callback, so the
	 * native side must read the same numeric values.
	 */
	public static final int JavaResult_Failed = 1;
	public static final int JavaResult_NotLoggedIn = 2;
	public static final int JavaResult_Cancelled = 3;
	public static final int JavaResult_PermissionDenied = 4;
	
	/**
	 * Names for loadFriendPhoto(String): each is sent as the "type" parameter, and any other
	 * string, including null, falls back to small.
	 */
	public static final String PhotoSizeSquare = "square";
	public static final String PhotoSizeSmall = "small";
	public static final String PhotoSizeNormal = "normal";
	public static final String PhotoSizeLarge = "large";
	
	/**
	 * Filter values for sendAppRequest: Users adds filters=app_users, NonUsers adds
	 * filters=app_non_users, and None or any other value adds no filter.
	 */
	public static final int AppRequestFilterNone = 0;
	public static final int AppRequestFilterUsers = 1;
	public static final int AppRequestFilterNonUsers = 2;
	
	// Private constants
	private static final String HttpMethodGet = "get";
	/**
	 * Compared against executeOpenGraphAction's httpMethod string; a string matching neither post
	 * nor delete yields GET, so the get name needs no comparison.
	 */
	private static final String HttpMethodPost = "post";
	private static final String HttpMethodDelete = "delete";
	
	/**
	 * Requested through getPermission: publish_actions before posting or deleting scores and
	 * before quiet feed posts, user_friends before loading the friend list.
	 */
	private static final String PublishPermission = "publish_actions";
	private static final String UserFriendsPermission = "user_friends";
	
	// Setting (Java system property): the base of the picture URL fetched without a session.
	public static final String PictureBaseUrlProperty = "com.eltanix.bf_facebook.pictureBaseUrl";
	
	// Private member data
	private String m_appId = "";
	/**
	 * Graph id used in the score paths. It is "me" until loadMe succeeds and again after
	 * closeSession, so score calls made before loadMe address the current user through the "me"
	 * alias.
	 */
	private String m_myFacebookId = "me";
	/**
	 * Handles waiting for an activity result, null when nothing is pending. Each is set when its
	 * activity or dialog is launched and cleared in onActivityResult, so only one of each can be
	 * pending and a later launch overwrites the stored handle.
	 */
	private Long m_pendingFriendPickerHandle = null;
	private Long m_pendingShareDialogHandle = null;
	
	// Private interface
	private interface PermissionAction {
		/**
		 * Continuation run by getPermission; success is false when there is no active session or
		 * the permission request callback received an exception.
		 */
		public void onComplete(boolean success);
	}
	
	/**
	 * Registers for lifecycle events before anything else so activity results reach this object,
	 * then initializes the SDK with the main activity. When logActivateApp is true an activation
	 * event is logged now, in addition to the one onActivityResume logs on every resume.
	 */
	public Facebook(String appId, boolean logActivateApp) {
		m_appId = appId;
		
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
		Settings.sdkInitialize(ApplicationContext.getMainActivityInstance());
		
		if (logActivateApp) {
			AppEventsLogger.activateApp(ApplicationContext.getMainActivityInstance(), m_appId);
		}
	}

	/**
	 * Reports Success at once on the caller's thread when a session is already open. Otherwise
	 * opens the active session on the main thread with the user_photos permission and replies from
	 * the status callback; callerHandlesLoginUI is passed as the SDK's allowLoginUI flag.
	 */
	public void openSession(boolean callerHandlesLoginUI, long callbackHandle) {
		if (isSessionOpen()) {
			nativeOpenSessionCallback(JavaResult_Success, callbackHandle);
			return;
		}
		
		Session.StatusCallback callback = new Session.StatusCallback() {
	    	@Override
	    	public void call(Session session,
	    			SessionState state, Exception exception) 
	    	{
	    		BFSDebug.d("Facebook session state changed: " + state.toString());
	    		// Only the terminal states report; intermediate states such as OPENING are only
	    		// logged and keep the callback registered.
	    		if (state == SessionState.OPENED || state == SessionState.CLOSED_LOGIN_FAILED || state == SessionState.CLOSED) {
    				if (state == SessionState.OPENED)
    					nativeOpenSessionCallback(JavaResult_Success, callbackHandle);
    				else
    					nativeOpenSessionCallback(JavaResult_Failed, callbackHandle);
    				
    				// Unregistering after the first terminal state stops a later change, such as a
    				// close after a successful open, from calling the native callback again with a
    				// handle already answered.
    				session.removeCallback(this);
	    		}
	    	}
	    };

		final boolean callerHandlesLoginUIToPass = callerHandlesLoginUI;
		final Session.StatusCallback callbackToPass = callback;

		// Opening runs on the main handler, so openSession returns before the outcome is known and
		// the result always arrives through nativeOpenSessionCallback.
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				Activity mainActivity = ApplicationContext.getMainActivityInstance();
				
				List<String> permissions = new ArrayList<String>();
				permissions.add("user_photos");
				
		        Session session = Session.openActiveSession(mainActivity, callerHandlesLoginUIToPass, permissions, callbackToPass);
		        
		        if (session != null) {
		        	BFSDebug.d("Facebook: Session.openActiveSession returned session. Waiting for callback.");
		        } else {
		        	// A null session means nothing was opened, so Failed is reported here and no
		        	// callback is waited for.
		        	BFSDebug.e("Facebook: Login failed. Failed to open session.");
		        	nativeOpenSessionCallback(JavaResult_Failed, callbackHandle);
		        }
		    }
	    });
	}
	
	/**
	 * Asynchronous and without a callback: clears the stored token and resets the cached id, so
	 * later score calls fall back to "me" until loadMe runs again.
	 */
	public void closeSession() {
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null)
					session.closeAndClearTokenInformation();
				
				m_myFacebookId = "me";
			}
		});
	}
	
	/**
	 * Reads the SDK's active session on the calling thread; false when none exists. Most public
	 * methods use it as a guard before posting work.
	 */
	public boolean isSessionOpen() {
		Session session = Session.getActiveSession();
		if (session == null)
			return false;
		
		return session.isOpened();
	}

	/**
	 * Builds the me request on the main thread and runs it asynchronously. On success the user
	 * becomes a Person whose id is cached for the score paths before the native callback receives
	 * it; on error the Person is null.
	 */
	public void loadMe(long callbackHandle) {
		if (!isSessionOpen()) {
			nativeLoadMeCallback(JavaResult_NotLoggedIn, null, callbackHandle);
			return;
		}
		
		final long callbackHandleToPass = callbackHandle;
		BFSDebug.d("Facebook: Loading me");
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.newMeRequest(
					Session.getActiveSession(),
					new Request.GraphUserCallback() {
						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user,
								Response response) {
							if (response.getError() == null) {
								Person me = new Person(user);
								// Caching here is what makes loadScore, postScore and deleteScore
								// address the user by explicit id instead of "me".
								m_myFacebookId = me.getFriendId();
								nativeLoadMeCallback(JavaResult_Success, me, callbackHandleToPass);
							} else {
								BFSDebug.e("Facebook loadMe failed! " + response.getError().getErrorMessage());
								nativeLoadMeCallback(JavaResult_Failed, null, callbackHandleToPass);
							}
						}
					});
				
				// Execute the request asynchronously.
				request.executeAsync();
			}
		});
	}
	
	/**
	 * After the session check, getPermission for user_friends runs on the main thread; its action
	 * issues the first friends request. Pages are then followed by processLoadFriendsResponse, and
	 * the native callback fires once, either with the whole list or on the first error.
	 */
	public void loadFriends(long callbackHandle) {
		if (!isSessionOpen()) {
			nativeLoadFriendsCallback(JavaResult_NotLoggedIn, null, callbackHandle);
			return;
		}
		
		final long callbackHandleToPass = callbackHandle;
		final PermissionAction action = new PermissionAction() {
			public void onComplete(boolean success) {
				if (!success) {
					nativeLoadFriendsCallback(JavaResult_PermissionDenied, null, callbackHandleToPass);
					return;
				}
				
				// One list per loadFriends call, filled across every page by
				// processLoadFriendsResponse and read only after the last page.
				final List<Person> friends = new ArrayList<Person>();
				
				Request request = Request.newMyFriendsRequest(
					Session.getActiveSession(),
					new Request.GraphUserListCallback() {
						@Override
						public void onCompleted(List<GraphUser> ignored, Response response) {
							// The friends are read from the response, which is paged; further pages are requested as needed.
							if (response.getError() != null) {
								BFSDebug.e(String.format("Facebook: Failed to load friends (%s)", response.getError()));
								
								nativeLoadFriendsCallback(JavaResult_Failed, null, callbackHandleToPass);
								return;
							}

							processLoadFriendsResponse(response, friends, callbackHandleToPass);
						}
					});
				
				request.executeAsync();
			}
		};
		
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			@Override
			public void run() {
				getPermission(new String[] { UserFriendsPermission }, action);
			}
		});
	}
	
	/**
	 * Sends explicit pixel dimensions as strings; for example 100 by 50 becomes width=100 and
	 * height=50. Works with or without an open session.
	 */
	public void loadFriendPhoto(String facebookId, int pixelWidth, int pixelHeight, long callbackHandle) {
		Bundle extraParams = new Bundle();
		extraParams.putString("width", Integer.toString(pixelWidth));
		extraParams.putString("height", Integer.toString(pixelHeight));
		_loadFriendPhoto(facebookId, extraParams, callbackHandle);
	}

	/**
	 * Maps sizeType onto one of the known type values; comparing from the constant side keeps a
	 * null sizeType safe, and "tiny" or null both become type=small.
	 */
	public void loadFriendPhoto(String facebookId, String sizeType, long callbackHandle) {
		Bundle extraParams = new Bundle();
		
		if (PhotoSizeSquare.equals(sizeType))
			extraParams.putString("type", PhotoSizeSquare);
		else if (PhotoSizeNormal.equals(sizeType))
			extraParams.putString("type", PhotoSizeNormal);
		else if (PhotoSizeLarge.equals(sizeType))
			extraParams.putString("type", PhotoSizeLarge);
		else
			extraParams.putString("type", PhotoSizeSmall);
		
		_loadFriendPhoto(facebookId, extraParams, callbackHandle);
	}
	
	/**
	 * With an open session the picture URL comes from an authenticated Graph request and is then
	 * downloaded; without one a plain HTTP GET to the public picture endpoint follows redirects to
	 * the image. Both paths end in nativeLoadFriendPhotoCallback.
	 */
	private void _loadFriendPhoto(String facebookId, Bundle params, long callbackHandle) {
		if (isSessionOpen())
			_loadFriendPhotoAuthenticated(facebookId, params, callbackHandle);
		else
			_loadFriendPhotoNotAuthenticated(facebookId, params, callbackHandle);
	}
	
	/**
	 * Authenticated photo path: the Graph request runs from the main thread, and its callback
	 * either hands the returned URL to downloadPhotoData or reports Failed.
	 */
	private void _loadFriendPhotoAuthenticated(String facebookId, Bundle params, long callbackHandle) {
		final String facebookIdToPass = facebookId;
		final Bundle parametersToPass = params;
		final long callbackHandleToPass = callbackHandle;

		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				// Request redirect 'false' so the API returns a URL for the image data.
				Bundle updatedParams = new Bundle(parametersToPass);
				updatedParams.putString("redirect", "false");
				
				String resource = "/" + facebookIdToPass + "/" + "picture";
				Request request = new Request(
						Session.getActiveSession(),
						resource,
						updatedParams,
						HttpMethod.GET, 
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if (response.getError() != null) {
									BFSDebug.e(String.format("Facebook: Failed to download friend photo (%s)", response.getError()));
									nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
								} else {
									// Expected shape is {"data":{"url":...}}; each missing level
									// reports Failed with its own log message, and only a
									// non-empty url moves on to the download.
									GraphObject go  = response.getGraphObject();  
									if (go != null)  { 
										JSONObject jso = go.getInnerJSONObject();
										JSONObject dataObject = jso.optJSONObject("data");
										if (dataObject != null) {
											// optString yields an empty string when the key is
											// absent, so the length check below also covers a
											// missing url.
											String url = dataObject.optString("url");
											if (url != null && url.length() > 0) {
												downloadPhotoData(url, callbackHandleToPass);
											} else {
												BFSDebug.e("Facebook: Failed to download friend photo -- URL unavailable.");
												nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
											}
										} else {
											BFSDebug.e("Facebook: Failed to download friend photo -- Unexpected response.");
											nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
										}
									} else {
										BFSDebug.e("Facebook: Failed to download friend photo -- No response.");
										nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
									}
								}								
							}
						}
				);
				
				request.executeAsync();
			}
		});
	}
	
	private void _loadFriendPhotoNotAuthenticated(String facebookId, Bundle params, long callbackHandle) {
		final String facebookIdToPass = facebookId;
		final Bundle parametersToPass = params;
		final long callbackHandleToPass = callbackHandle;
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					// The base and the id are concatenated directly, so a configured base needs
					// its trailing slash.
					StringBuilder urlStringBuilder = 
							new StringBuilder(System.getProperty(PictureBaseUrlProperty, "https://graph.facebook.com/") + facebookIdToPass + "/" + "picture");
					
					if (parametersToPass.size() > 0) {
						urlStringBuilder.append("?");
						int index = 0;
						// index counts appended pairs so that "&" goes only between pairs, never
						// before the first.
						for (String param : parametersToPass.keySet()) {
							if (index > 0)
								urlStringBuilder.append("&");
							
							urlStringBuilder.append(param);
							urlStringBuilder.append("=");
							urlStringBuilder.append(parametersToPass.getString(param));
							index++;
						}
					}
					
					// The redirect handler makes the client follow the endpoint's redirect to the
					// image, so the status checked below belongs to the final response.
					client.setRedirectHandler(new DefaultRedirectHandler()); // auto-redirect
					HttpGet request = new HttpGet(urlStringBuilder.toString());
					HttpResponse response = client.execute(request);
					// Everything here runs on the AsyncTask's background thread, including the
					// native callback.
					int responseCode = response.getStatusLine().getStatusCode();
					
					// Check to see if the response was ok.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                    	byte[] data = readAll(response.getEntity().getContent());
        				if (data != null) {
        					nativeLoadFriendPhotoCallback(JavaResult_Success, data, callbackHandleToPass);
        				} else {
        					BFSDebug.e("Facebook: Download photo data failed -- no data");
        					nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
        				}
                    } else {
                    	BFSDebug.e("Facebook: Download photo data failed -- HTTP " + responseCode);
                    	nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
                    }
                    
				} catch (Exception e) {
					// Any exception, such as a malformed URL or an I/O error, is reported as
					// Failed.
					BFSDebug.e("Facebook: Download photo data failed", e);
			    	nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
				} finally {
					// Shuts the client down after success and failure alike; the native callback
					// has already been called by this point.
					client.getConnectionManager().shutdown();
				}
				
				return null;
			}
		}.execute();		
	}
	
	/**
	 * Fetches the picture URL from the Graph response on an AsyncTask background thread and
	 * reports the raw body bytes on HTTP 200; any other status or exception reports Failed with
	 * null data.
	 */
	private static void downloadPhotoData(String url, long callbackHandle) {
		final long callbackHandleToPass = callbackHandle;
		final String urlToPass = url;
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... ignored) {
				
				try {
					HttpURLConnection connection = (HttpURLConnection)(new URL(urlToPass)).openConnection();
					// Reading the response code sends the request and waits for the status line.
					int result = connection.getResponseCode();
					
					if (result == HttpURLConnection.HTTP_OK) {
	    				byte[] data = readAll(connection.getInputStream());
	    				if (data != null) {
	    					nativeLoadFriendPhotoCallback(JavaResult_Success, data, callbackHandleToPass);
	    				} else {
	    					BFSDebug.e("Facebook: Download photo data failed -- Unable to download data");
	    					nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
	    				}
					} else {
						BFSDebug.e("Facebook: Download photo data failed -- HTTP " + result);
						nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
					}
				} catch (Exception e) {
					BFSDebug.e("Facebook: Download photo data failed", e);
					nativeLoadFriendPhotoCallback(JavaResult_Failed, null, callbackHandleToPass);
				}
				
				return null;
			}
		}.execute();		
	}
	
	/**
	 * Reads /{appId}/scores and turns each "data" entry into a Score from its user id, user name
	 * and score. A missing graph object gives Success with a null array, while any missing field
	 * throws and fails the whole list.
	 */
	public void loadFriendScores(long callbackHandle) {
		if (!isSessionOpen()) {
			nativeLoadFriendScoresCallback(JavaResult_NotLoggedIn, null, callbackHandle);
			return;
		}
		
		final long callbackHandleToPass = callbackHandle;
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				String resource = "/" + m_appId + "/" + "scores";
				Request request = new Request(
						Session.getActiveSession(),
						resource,
						null,
						HttpMethod.GET, 
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if (response.getError() != null) {
									BFSDebug.e(String.format("Facebook: Failed to load score (%s)", response.getError()));
									nativeLoadFriendScoresCallback(JavaResult_Failed, null, callbackHandleToPass);
								} else {
									try {
										Score[] scores = null;
										
										GraphObject go  = response.getGraphObject();  
										if (go != null) {  
											JSONObject jso = go.getInnerJSONObject();
											JSONArray arr = jso.getJSONArray("data");
											
											int length = arr.length();
											// The array has one slot per entry and is filled in
											// response order, so indexes match the "data" array.
											scores = new Score[length];
											
											for (int i = 0; i < length; ++i) {
												JSONObject value = arr.getJSONObject(i);
												JSONObject user = value.getJSONObject("user");
												
												Score score = new Score(user.getString("id"), user.getString("name"), value.getInt("score"));
												scores[i] = score;
											}
										}
										
										// scores stays null when there was no graph object, so the
										// native side must accept null alongside Success.
										nativeLoadFriendScoresCallback(JavaResult_Success, scores, callbackHandleToPass);
										
									} catch (Exception e) {
										BFSDebug.e(String.format("Facebook: Failed to load scores (%s)", e));
										nativeLoadFriendScoresCallback(JavaResult_Failed, null, callbackHandleToPass);
									}
								}								
							}
						}
				);
				
				request.executeAsync();
			}
		});
	}
	
	/**
	 * Reads /{id}/scores for the cached id and reports the score of the first entry. An empty
	 * "data" array reports Success with 0, the same value a stored score of zero gives.
	 */
	public void loadScore(long callbackHandle) {
		if (!isSessionOpen()) {
			nativeLoadScoreCallback(JavaResult_NotLoggedIn, 0, callbackHandle);
			return;
		}
		
		final long callbackHandleToPass = callbackHandle;
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				String resource = "/" + m_myFacebookId + "/" + "scores";
				Request request = new Request(
						Session.getActiveSession(),
						resource,
						null,
						HttpMethod.GET, 
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if (response.getError() != null) {
									BFSDebug.e(String.format("Facebook: Failed to load score (%s)", response.getError()));
									nativeLoadScoreCallback(JavaResult_Failed, 0, callbackHandleToPass);
								} else {
									try {
										long score = 0;
										
										GraphObject go  = response.getGraphObject();  
										if (go != null) {  
											JSONObject jso = go.getInnerJSONObject();
											JSONArray arr = jso.getJSONArray("data");
											if (arr.length() > 0) {
												// Only the first entry is used.
												score = arr.getJSONObject(0).getInt("score");
											}
										}
										
										nativeLoadScoreCallback(JavaResult_Success, score, callbackHandleToPass);
										
									} catch (Exception e) {
										BFSDebug.e(String.format("Facebook: Failed to load score (%s)", e));
										nativeLoadScoreCallback(JavaResult_Failed, 0, callbackHandleToPass);
									}
								}								
							}
						}
				);
				
				request.executeAsync();
			}
		});
	}
	
	/**
	 * Needs publish_actions: getPermission runs on the main thread and its action POSTs the score
	 * as the "score" parameter to /{id}/scores. A denied permission reports PermissionDenied
	 * without sending anything.
	 */
	public void postScore(long score, long callbackHandle) {
		if (!isSessionOpen()) {
			nativePostScoreCallback(JavaResult_NotLoggedIn, callbackHandle);
			return;
		}
		
		final long scoreToPass = score;
		final long callbackHandleToPass = callbackHandle;
		final PermissionAction action = new PermissionAction() {
			public void onComplete(boolean success) {
				if (!success) {
					nativePostScoreCallback(JavaResult_PermissionDenied, callbackHandleToPass);
					return;
				}
				
				Bundle params = new Bundle();
				params.putInt("score", (int)scoreToPass);
				 
				String resource = "/" + m_myFacebookId + "/" + "scores";
				Request request = new Request(
						Session.getActiveSession(),
						resource,
						params,
						HttpMethod.POST, 
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if (response.getError() != null) {
									BFSDebug.e(String.format("Facebook: Failed to post score (%s)", response.getError()));
									nativePostScoreCallback(JavaResult_Failed, callbackHandleToPass);
								} else {
									nativePostScoreCallback(JavaResult_Success, callbackHandleToPass);
								}								
							}
						}
				);
				
				request.executeAsync();
			}
		};
		
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				getPermission(new String[] { PublishPermission }, action);
			}
		});
	}
	
	/**
	 * Needs publish_actions like postScore; sends DELETE to /{id}/scores for the cached id with no
	 * parameters.
	 */
	public void deleteScore(long callbackHandle) {
		if (!isSessionOpen()) {
			nativeDeleteScoreCallback(JavaResult_NotLoggedIn, callbackHandle);
			return;
		}
		
		final long callbackHandleToPass = callbackHandle;
		final PermissionAction action = new PermissionAction() {
			public void onComplete(boolean success) {
				if (!success) {
					nativeDeleteScoreCallback(JavaResult_PermissionDenied, callbackHandleToPass);
					return;
				}
				
				String resource = "/" + m_myFacebookId + "/" + "scores";

				Request request = new Request(
						Session.getActiveSession(),
						resource,
						null,
						HttpMethod.DELETE, 
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if (response.getError() != null) {
									BFSDebug.e(String.format("Facebook: Failed to delete score (%s)", response.getError()));
									nativeDeleteScoreCallback(JavaResult_Failed, callbackHandleToPass);
								} else {
									nativeDeleteScoreCallback(JavaResult_Success, callbackHandleToPass);
								}								
							}
						}
				);
				
				request.executeAsync();
			}
		};
		
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				getPermission(new String[] { PublishPermission }, action);
			}
		});
	}
	
	/**
	 * Generic Graph call: after the session check, requiredPermission is requested and the action
	 * sends params to graphPath with the method chosen from httpMethod. Only success or failure is
	 * reported; the response body is not passed on.
	 */
	public void executeOpenGraphAction(
			String graphPath,
			Bundle params, 
			String httpMethod, 
			String requiredPermission, 
			long callbackHandle) {
		
		if (!isSessionOpen()) {
			nativeExecuteGraphActionCallback(JavaResult_NotLoggedIn, callbackHandle);
			return;
		}
		
		final long callbackHandleToPass = callbackHandle;
		final String graphPathToPass = graphPath;
		final Bundle paramsToPass = params;
		final String httpMethodToPass = httpMethod;
		final PermissionAction action = new PermissionAction() {
			public void onComplete(boolean success) {
				if (!success) {
					nativeExecuteGraphActionCallback(JavaResult_PermissionDenied, callbackHandleToPass);
					return;
				}
				
				// Anything that is neither post nor delete, including null, runs as GET.
				HttpMethod method = (HttpMethodPost.equalsIgnoreCase(httpMethod)) ? HttpMethod.POST
							: (HttpMethodDelete.equals(httpMethodToPass)) ? HttpMethod.DELETE 
							: HttpMethod.GET;
											
				Request request = new Request(
						Session.getActiveSession(),
						graphPathToPass,
						paramsToPass,
						method, 
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if (response.getError() != null) {
									BFSDebug.e(String.format("Facebook: Failed to exceute graph action %s (%s)", graphPathToPass, response.getError()));
									nativeExecuteGraphActionCallback(JavaResult_Failed, callbackHandleToPass);
								} else {
									nativeExecuteGraphActionCallback(JavaResult_Success, callbackHandleToPass);
								}								
							}
						}
				);
				
				request.executeAsync();
			}
		};
		
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				// The single required permission is wrapped in a one-element array for
				// getPermission.
				getPermission(new String[] { requiredPermission }, action);
			}
		});
	}
	
	/**
	 * Shows the SDK feed dialog on the main thread, filled from the Bundle keys name, description,
	 * link, caption, picture and an optional to. An error reports Failed; completion with a
	 * post_id reports Success; completion without one reports Cancelled.
	 */
	public void publishFeedStory(Bundle params, long callbackHandle) {
		if (!isSessionOpen()) {
			nativePublishFeedStoryCallback(JavaResult_NotLoggedIn, callbackHandle);
			return;
		}

		final long callbackHandleToPass = callbackHandle;
		final Bundle paramsToPass = params;
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				Activity mainActivity = ApplicationContext.getMainActivityInstance();
				Session session = Session.getActiveSession();
						
				WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(mainActivity, session);
				
				builder.setName(paramsToPass.getString("name"))
				  		.setDescription(paramsToPass.getString("description"))
				  		.setLink(paramsToPass.getString("link"))
				  		.setCaption(paramsToPass.getString("caption"))
				  		.setPicture(paramsToPass.getString("picture"))
				  		.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			                public void onComplete(Bundle values, FacebookException error) {
			                	if (error != null) {
			                		BFSDebug.e(String.format("Facebook: Failed to pushlish story to feed (%s)", error));
			                		nativePublishFeedStoryCallback(JavaResult_Failed, callbackHandleToPass);
			                	} else {
			                		if (values.getString("post_id") != null)
			                			nativePublishFeedStoryCallback(JavaResult_Success, callbackHandleToPass);
			                		else
			                			nativePublishFeedStoryCallback(JavaResult_Cancelled, callbackHandleToPass);
			                	}
			                }
			        });

				// If 'to' is supplied, send it.
				String to = paramsToPass.getString("to");
				if (to != null && to.length() > 0)
					builder.setTo(to);
					
				WebDialog dialog = builder.build();
				dialog.show();
			}
		});
	}
	
	/**
	 * Posts the Bundle as-is to me/feed with no dialog. When publish_actions is missing and asking
	 * is not allowed it reports PermissionDenied at once; otherwise getPermission may prompt for
	 * it before the POST.
	 */
	public void quietlyPublishFeedStory(Bundle params, boolean allowPermissionRequest, long callbackHandle) {
		if (!isSessionOpen()) {
			nativePublishFeedStoryCallback(JavaResult_NotLoggedIn, callbackHandle);
			return;
		}
		
		// Without the publish permission, only continue if asking for it is allowed.
		if (!hasPermission(PublishPermission) && !allowPermissionRequest) {
			nativePublishFeedStoryCallback(JavaResult_PermissionDenied, callbackHandle);
			return;
		}
		
		final Bundle paramsToPass = params;
		final long callbackHandleToPass = callbackHandle;
		final PermissionAction action = new PermissionAction() {
			public void onComplete(boolean success) {
				if (!success) {
					nativePublishFeedStoryCallback(JavaResult_PermissionDenied, callbackHandleToPass);
					return;
				}
				
				Request request = new Request(Session.getActiveSession(), "me/feed", paramsToPass, HttpMethod.POST);
				request.setCallback(new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
                		if (response.getError() != null) {
	                		BFSDebug.e(String.format("Facebook: Failed to quietly pushlish story to feed (%s)", response.getError()));
	                		nativePublishFeedStoryCallback(JavaResult_Failed, callbackHandleToPass);
	                	} else {
	                		nativePublishFeedStoryCallback(JavaResult_Success, callbackHandleToPass);
	                	}
					}
				});
				
				request.executeAsync();
			}
		};
		
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				getPermission(new String[] { PublishPermission }, action);
			}
		});
	}
	
	/**
	 * Starts FriendPickerActivity with the title and multiselect extras; the selection comes back
	 * through onActivityResult under FriendPickerRequestCode. No session check is made here.
	 */
	public void showFriendPicker(String title, boolean multiselect, long callbackHandle) {
		final String titleToPass = title;
		final boolean multiselectToPass = multiselect;
		final long callbackHandleToPass = callbackHandle;
		
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				Activity mainActivity = ApplicationContext.getMainActivityInstance();
				
				if (mainActivity != null) {
					Intent intent = new Intent(mainActivity, FriendPickerActivity.class);
					intent.putExtra(FriendPickerActivity.FRIEND_PICKER_TITLE_KEY, titleToPass);
					intent.putExtra(FriendPickerActivity.FRIEND_PICKER_MULTISELECTION_KEY, multiselectToPass);
					
					// The handle is stored only when an activity exists to start the picker;
					// without one, Failed is reported at once and nothing is pending.
					mainActivity.startActivityForResult(intent, FriendPickerRequestCode);
					m_pendingFriendPickerHandle = callbackHandleToPass;
				} else {
					nativePickFriendsCallback(JavaResult_Failed, null, callbackHandleToPass);
				}
			}
		});
	}
	
	/**
	 * Presents the SDK's native share dialog for the link when the device can show it and stores
	 * the handle for onActivityResult; when it cannot, Failed is reported at once and nothing is
	 * left pending.
	 */
	public void shareWithLink(String link, long callbackHandle) {
		final String linkToPass = link;
		final long callbackHandleToPass = callbackHandle;
		
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				Activity mainActivity = ApplicationContext.getMainActivityInstance();
				
				boolean canShare = FacebookDialog.canPresentShareDialog(mainActivity,
				        FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
				
				if (canShare) {
					 FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(mainActivity)
		        				.setLink(linkToPass)
		        				.setRequestCode(SHARE_DIALOG_REQUEST_CODE);
					 
					// We'll let the activity result deal with success or failure.
					m_pendingShareDialogHandle = callbackHandleToPass;
					
					if (builder.canPresent())
						builder.build().present();
					
				} else {
					BFSDebug.e("Facebook: Cannot present share dialog. This can occur on Android if the user does not have the Facebook app installed or the Facebook app is not up-to-date.");
					nativeShareWithLinkCallback(JavaResult_Failed, callbackHandleToPass);
					m_pendingShareDialogHandle = null;
				}
			}
		});
	}
	
	/**
	 * Turns the filter value into a "filters" entry, then hands over to the private
	 * sendAppRequest, which checks the session.
	 */
	public void sendAppRequest(String message, String payload, int appRequestFilter, long callbackHandle) {
		Bundle params = new Bundle();
		if (appRequestFilter == AppRequestFilterUsers) {
			params.putString("filters", "app_users");
		} else if (appRequestFilter == AppRequestFilterNonUsers) {
			params.putString("filters", "app_non_users");
		}
		
		sendAppRequest(params, message, payload, callbackHandle);
	}
	
	/**
	 * One id becomes a one-element array, which sendAppRequestToMultiple sends as "to".
	 */
	public void sendAppRequestTo(String facebookId, String message, String payload, long callbackHandle) {
		sendAppRequestToMultiple(new String[] { facebookId }, message, payload, callbackHandle);
	}
	
	/**
	 * A single id goes in "to"; several ids are joined with commas into "suggestions", so
	 * {"1","2","3"} gives "1,2,3". A null or empty array sets neither key.
	 */
	public void sendAppRequestToMultiple(String[] facebookIds, String message, String payload, long callbackHandle) {
		Bundle params = new Bundle();
		
		if (facebookIds != null && facebookIds.length > 0) {
			if (facebookIds.length == 1) {
				params.putString("to", facebookIds[0]);
			} else {
				StringBuilder builder = new StringBuilder();
				int index = 0;
				for (String fbId : facebookIds) {
					if (index > 0)
						builder.append(",");
					
					builder.append(fbId);
					index++;
				}
				
				params.putString("suggestions", builder.toString());
			}
		}
		
		sendAppRequest(params, message, payload, callbackHandle);
	}
	
	@Override
	public void onActivityResume() {
		AppEventsLogger.activateApp(ApplicationContext.getMainApplicationInstance(), m_appId);
	}
	
	/**
	 * Routes results by request code: picker results and share results go to their pending
	 * handles, and anything else is passed to the active session. A matching code with no pending
	 * handle also falls through to the session.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FriendPickerRequestCode && m_pendingFriendPickerHandle != null) {
			// Process the selected friend list from the picker
			if(resultCode == Activity.RESULT_OK) {
				// The picker returns a JSON string whose "data" array holds user objects; each is
				// wrapped as a GraphUser and converted to a Person.
				String pickerJsonData = data.getStringExtra(FriendPickerActivity.FRIEND_PICKER_RESULT_KEY);
				
				try {
					JSONArray arr = new JSONObject(pickerJsonData).getJSONArray("data");

					
					List<Person> friends = new ArrayList<Person>();
					for (int i = 0; i < arr.length(); ++i) {
						GraphUser user = GraphObject.Factory.create(arr.getJSONObject(i), GraphUser.class);
						friends.add(new Person(user));
					}
					
					// An empty selection is reported as Success with a null array rather than a
					// zero-length one, the same convention processLoadFriendsResponse uses.
					Person[] nativeFriends = null;
					if (friends.size() > 0) {
						nativeFriends = new Person[friends.size()];
						friends.toArray(nativeFriends);
					}
					
					nativePickFriendsCallback(JavaResult_Success, nativeFriends, m_pendingFriendPickerHandle);
				} catch (Exception e) {
					BFSDebug.e("Facebook: Failed to pick friends.", e);
					nativePickFriendsCallback(JavaResult_Failed, null, m_pendingFriendPickerHandle);
				}
				
			} else {
				BFSDebug.e("Facebook: Failed to pick friends (Activity returned an error result).");
				nativePickFriendsCallback(JavaResult_Failed, null, m_pendingFriendPickerHandle);
			}
			
			// Cleared after either outcome so a later result with the same code is not matched to
			// an answered handle.
			m_pendingFriendPickerHandle = null;
		} else if (requestCode == SHARE_DIALOG_REQUEST_CODE && m_pendingShareDialogHandle != null) {
			if(resultCode == Activity.RESULT_OK) {
				nativeShareWithLinkCallback(JavaResult_Success, m_pendingShareDialogHandle);
			} else {
				BFSDebug.e("Facebook: Failed to share!");
				nativeShareWithLinkCallback(JavaResult_Failed, m_pendingShareDialogHandle);
			}
			m_pendingShareDialogHandle = null;
			
		} else if (Session.getActiveSession() != null) {
			Activity mainActivity = ApplicationContext.getMainActivityInstance();
			Session session = Session.getActiveSession();
			session.onActivityResult(mainActivity, requestCode, resultCode, data);
		}
	}
	
	/**
	 * Called on the main thread by every caller. Permissions the session already holds are
	 * dropped; for example asking for publish_actions when it is granted runs the action at once
	 * with true. Only when something is missing is a new permissions request started, and the
	 * action then runs from its callback. Without a session the action gets false.
	 */
	private void getPermission(String[] permission, PermissionAction permissionAction) {
		final PermissionAction action = permissionAction;
		Session session = Session.getActiveSession();
		if (session == null) {
			if (action != null)
				action.onComplete(false);
		} else {
			// Ignore any permissions we already have.
			List<String> permissions = session.getPermissions();
			ArrayList<String> requestedPermissions = new ArrayList<String>();
			if (permission != null) {
				for (String perm : permission) {
					if (!permissions.contains(perm)) {
						requestedPermissions.add(perm);
					}
				}
			}
			
			// Nothing missing means no request and no UI; the action runs synchronously within
			// this call.
			if (requestedPermissions.size() == 0) {
				if (action != null)
					action.onComplete(true);
				
			} else {			
				Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(ApplicationContext.getMainActivityInstance(), requestedPermissions);
				request.setCallback(new Session.StatusCallback() {
			    	@Override
			    	public void call(Session session,
			    			SessionState state, Exception exception) 
			    	{
			    		if (exception != null) {
			    			BFSDebug.e(String.format("Facebook: Failed to get permission: %s (%s)", permission, exception));
			    		}
			            
			            if (action != null) {
			            	// Success here means only that the status callback received no
			            	// exception; the session's permission list is not checked again.
			            	action.onComplete(exception != null ? false : true);
			            }
			    	}
			    });
				
				Session.getActiveSession().requestNewPublishPermissions(request);
			}
		}
	}
	
	/**
	 * Reads the active session's granted list on the calling thread; false when there is no
	 * session.
	 */
	private boolean hasPermission(String permission) {
		Session session = Session.getActiveSession();
		if (session == null) {
			return false;
		}
		
		List<String> permissions = session.getPermissions();
		return permissions.contains(permission);
	}
	
	/**
	 * Adds one page of friends to the shared list, then either requests the next page with a
	 * callback that calls back into this method or, after the last page, reports the whole list.
	 * Pages of 25, 25 and 10 give three calls and one Success with 60 people. A parse error or a
	 * failed page reports Failed and stops the chain.
	 */
	private void processLoadFriendsResponse(Response response, List<Person> friends, long callbackHandle) {
		try {
			JSONArray arr = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
			
			for (int i = 0; i < arr.length(); ++i) {
				GraphUser user = GraphObject.Factory.create(arr.getJSONObject(i), GraphUser.class);
				friends.add(new Person(user));
			}
		} catch (Exception e) {
			BFSDebug.e("Facebook: Failed to load friends ", e);
			nativeLoadFriendsCallback(JavaResult_Failed, null, callbackHandle);
			return;
		}		
		
		// A null request means the SDK found no next page, which is how the chain ends.
		Request request = response.getRequestForPagedResults(Response.PagingDirection.NEXT);
		if (request != null) {
			// Request the next page.
			request.setCallback(new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (response.getError() != null) {
						BFSDebug.e(String.format("Facebook: Failed to load friends (%s)", response.getError()));
						nativeLoadFriendsCallback(JavaResult_Failed, null, callbackHandle);
						return;
					}
					
					processLoadFriendsResponse(response, friends, callbackHandle);
				}
			});
			
			request.executeAsync();	
			
		} else {
			// No more pages.
			Person[] nativeFriends = null;
			if (friends.size() > 0) {
				nativeFriends = new Person[friends.size()];
				friends.toArray(nativeFriends);
			}
			
			nativeLoadFriendsCallback(JavaResult_Success, nativeFriends, callbackHandle);
		}	
	}
	
	/**
	 * Reads the stream in 1 KB chunks until end of stream and returns all bytes; a 2500-byte image
	 * takes reads of 1024, 1024 and 452. A null stream returns null, which callers report as
	 * Failed. Read errors propagate to the caller, while errors during close are swallowed.
	 */
	private static byte[] readAll(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return null;
		}
		
		try {
		    ByteArrayOutputStream os = new ByteArrayOutputStream();
		    byte[] buffer = new byte[1024];
		    int length;
		    while ((length = inputStream.read(buffer)) != -1) {
		        os.write(buffer, 0, length);
		    }
		    
		    return os.toByteArray();
		    
		} finally {
			try { inputStream.close(); } catch (Exception e) {}
		}		
	}
	
	/**
	 * Shared by the public app-request methods: checks the session, then on the main thread copies
	 * the prepared params, adds the payload as "data" when it is non-empty, and shows the requests
	 * dialog. An error reports Failed, a returned "request" value reports Success, and anything
	 * else reports Cancelled.
	 */
	private void sendAppRequest(Bundle params, String message, String payload, long callbackHandle) {
		if (!isSessionOpen()) {
			nativeSendAppRequestCallback(JavaResult_NotLoggedIn, callbackHandle);
			return;
		}
		
		final Bundle paramsToPass = params;
		final String messageToPass = message;
		final String payloadToPass = payload;
		final long callbackHandleToPass = callbackHandle;
		
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			public void run() {
				// The copy keeps the caller's Bundle free of the "data" entry.
				Bundle requestParams = new Bundle(paramsToPass);
				if (payloadToPass != null && payloadToPass.length() > 0)
					requestParams.putString("data", payloadToPass);
				
				Activity mainActivity = ApplicationContext.getMainActivityInstance();
				WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(mainActivity, Session.getActiveSession(), requestParams);
					
				builder.setMessage(messageToPass)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {  
							public void onComplete(Bundle values, FacebookException error) {
								if (error != null) {
									BFSDebug.e(String.format("Facebook: Failed to send app request (%s)", error));
									nativeSendAppRequestCallback(JavaResult_Failed, callbackHandleToPass);
								} else {
									if (values.get("request") != null) {
										nativeSendAppRequestCallback(JavaResult_Success, callbackHandleToPass);
									} else {
										nativeSendAppRequestCallback(JavaResult_Cancelled, callbackHandleToPass);
									}
								}                                       
							}   
						});
				  
				WebDialog requestsDialog = builder.build();
				requestsDialog.show();
			}
		});
	}
	
	// Result callbacks implemented in native code.
	private static native void nativeOpenSessionCallback(int javaResult, long callbackHandle);
	
	/**
	 * person is non-null only with Success.
	 */
	private static native void nativeLoadMeCallback(int javaResult, Person person, long callbackHandle);
	
	/**
	 * friends is null on failure and also on a Success with no friends.
	 */
	private static native void nativeLoadFriendsCallback(int javaResult, Person[] friends, long callbackHandle);
	
	private static native void nativeLoadFriendScoresCallback(int javaResult, Score[] friendScores, long callbackHandle);
	private static native void nativePostScoreCallback(int javaResult, long callbackHandle);
	
	/**
	 * score is 0 with every result other than Success, and also with a Success that found no
	 * entry.
	 */
	private static native void nativeLoadScoreCallback(int javaResult, long score, long callbackHandle);
	private static native void nativeDeleteScoreCallback(int javaResult, long callbackHandle);
	private static native void nativeDeleteAllScoresCallback(int javaResult, long callbackHandle);
	
	private static native void nativeExecuteGraphActionCallback(int javaResult, long callbackHandle);
	
	private static native void nativePublishFeedStoryCallback(int javaResult, long callbackHandle);
	
	private static native void nativePickFriendsCallback(int javaResult, Person[] friends, long callbackHandle);
	
	/**
	 * photoData is the raw HTTP response body and is non-null only with Success.
	 */
	private static native void nativeLoadFriendPhotoCallback(int javaResult, byte[] photoData, long callbackHandle);
	
	private static native void nativeShareWithLinkCallback(int javaResult, long callbackHandle);
	
	private static native void nativeSendAppRequestCallback(int javaResult, long callbackHandle);
	
	/**
	 * Request codes that onActivityResult uses to tell share-dialog and picker results apart; they
	 * must differ from each other and from any other request code arriving there, or results would
	 * go to the wrong handle.
	 */
	private static final int SHARE_DIALOG_REQUEST_CODE = 6869433;
	private static final int FriendPickerRequestCode = 48249403;
}
