// Stand-in for the Facebook SDK's SessionState: the states the project's code reads.
package com.facebook;

public enum SessionState
{
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
