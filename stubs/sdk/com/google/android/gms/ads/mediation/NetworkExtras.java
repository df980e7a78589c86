package com.google.android.gms.ads.mediation;

/** Stand-in for Google Mobile Ads' marker for extras an ad request carries to a network. */
public interface NetworkExtras
{
}
