package com.fusepowered;

/** Stand-in for the Fuse ad SDK's offer description; the app reads nothing from it. */
public class OfferInfo
{
}
