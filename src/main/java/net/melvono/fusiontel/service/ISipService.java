package net.melvono.fusiontel.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for calls, registration, presence, audio and the tunnel. Every method may throw
 * RemoteException when the call crosses processes.
 */
public interface ISipService extends IInterface {

	void addToConference(final int callId) throws RemoteException;

	public void setCallMute(final int callId, final boolean mute) throws RemoteException;

	void removeFromConference(final int callId) throws RemoteException;

	boolean getCallMuteStatus(final int callId) throws RemoteException;

	void setTunnelPort(final int port) throws RemoteException;

	void transferCalls(final int src, final int dst) throws RemoteException;

	void transferCall(final int callId, final String number) throws RemoteException;

	void sendDtmf(final int callId, final String digits, final int method)
			throws RemoteException;

	void acceptCall(final int callId, final boolean videoMode) throws RemoteException;

	void setTunnelIp(final String ip) throws RemoteException;

	void setCodecPriority(final String codec, final int sampleRate, final int priority) throws RemoteException;

	/**
	 * All account parameters are passed in one call, including the auth id, port, display name
	 * and the presence flag.
	 */
	void register(final String username, final String regId, final String domain,
			final int port, final String password, final String displayName,
			final boolean publicPresence, final boolean vipp) throws RemoteException;

	void setLoudspeakerStatus(final boolean on) throws RemoteException;

	/**
	 * Returns a boolean result for the send; to is the recipient's number or SIP address.
	 */
	boolean sendMessage(final String messageText, final String to, final String mimeType,
			final String contentEncoding, final String confirmationId) throws RemoteException;

	int getRegState() throws RemoteException;

	int publishPresence(final int state, final String note) throws RemoteException;

	int subscribePresence(String uri, boolean subscribe) throws RemoteException;

	String getCallInfoStatistics(final int callId) throws RemoteException;

	void setCallHold(final int callId, final boolean hold) throws RemoteException;

	void setMuted(final boolean muted) throws RemoteException;

	int sendPresenceSubscribeResponse(final String uri, boolean accept) throws RemoteException;

	void rejectCall(final int callId) throws RemoteException;

	void setCallVideo(final int callId, final boolean video) throws RemoteException;

	boolean getLoudspeakerStatus() throws RemoteException;

	int makeCall(String number, boolean videoMode) throws RemoteException;

	void hangupCall(final int callId) throws RemoteException;

	public void unregister() throws RemoteException;
}
