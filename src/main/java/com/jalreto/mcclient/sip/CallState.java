package com.jalreto.mcclient.sip;

/**
 * The events every call state handles; the Call is passed in so the state can switch it.
 */
public interface CallState {
	
	void onPeerCancelled(Call call);
	
	void onPeerRejected(Call call);
	
	void onPeerInitiatedCall(Call call);
	
	void onPeerAcceptedCall(Call call);
	
	void onPeerHungupCall(Call call);
	
	void onUserRedKey(Call call);
	
	void onUserGreenKey(Call call);
}
