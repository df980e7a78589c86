// Stand-in for the Facebook SDK's FriendPickerFragment: lists the friends that the Graph's
// me/friends gives (see the Request stand-in) in the PickerFragment stand-in.
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser>
{
	/** For the fragment manager when it recreates the fragment. */
	public FriendPickerFragment()
	{
	}

	public FriendPickerFragment(Bundle args)
	{
		setArguments(args);
	}

	@Override
	public void loadData(boolean forceReload)
	{
		// forceReload is not read, so every call fetches me/friends again from the active session.
		Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
			public void onCompleted(List<GraphUser> users, Response response) {
				if (response.getError() != null)
					reportError(new FacebookException(response.getError().getErrorMessage()));
				else
					setItems(users);
			}
		}).executeAsync();
	}

	@Override
	protected String labelOf(GraphUser user)
	{
		return user.getName();
	}
}
