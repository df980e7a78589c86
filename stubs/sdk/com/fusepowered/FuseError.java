package com.fusepowered;

/** Stand-in for the Fuse ad SDK's error value: its code. */
public class FuseError
{
	public int errorCode;
}
