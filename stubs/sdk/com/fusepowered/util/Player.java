package com.fusepowered.util;

/** Stand-in for the Fuse ad SDK's friend entry; the app reads nothing from it. */
public class Player
{
}
