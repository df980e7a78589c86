// Stand-in for the Facebook SDK's GraphUser: a user's Graph JSON (id, name, first_name, last_name).
package com.facebook.model;

public interface GraphUser extends GraphObject
{
	String getId();
	String getName();
	String getFirstName();
	String getLastName();
}
