package com.fusepowered;

/** Stand-in for the Fuse ad SDK's reward description: the amount granted. */
public class RewardedInfo
{
	public float rewardAmount;
}
