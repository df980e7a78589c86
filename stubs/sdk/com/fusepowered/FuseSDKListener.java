package com.fusepowered;

import com.fusepowered.util.Player;

import java.util.ArrayList;

/**
 * Stand-in for the Fuse ad SDK's listener interface: the callbacks the app's Fuse class overrides.
 */
public interface FuseSDKListener
{
	void IAPOfferAcceptedWithObject(OfferInfo _offerInfo);
	void accountLoginComplete(int _accountType, String _accountId);
	void accountLoginError(String _accountId, String _error);
	void adAvailabilityResponse(boolean _available, int _error);
	void adWillClose();
	void didRecieveGCMRegistrationToken(String _token);
	void friendAccepted(String _fuseId, FuseError _error);
	void friendAdded(String _fuseId, FuseError _error);
	void friendRejected(String _fuseId, FuseError _error);
	void friendRemoved(String _fuseId, FuseError _error);
	void friendsListError(FuseError _error);
	void friendsListUpdated(ArrayList<Player> _friends);
	void friendsMigrated(String _fuseId, FuseError _error);
	void gameConfigurationReceived();
	void purchaseVerification(int _verified, String _transactionId, String _originalTransactionId);
	void rewardedAdCompleteWithObject(RewardedInfo _rewardInfo);
	void notificationAction(String _notificationId);
	void notificationWillClose();
	void sessionLoginError(FuseError _error);
	void sessionStartReceived();
	void timeUpdated(int _timestamp);
	void virtualGoodsOfferAcceptedWithObject(OfferInfo _offerInfo);
}
