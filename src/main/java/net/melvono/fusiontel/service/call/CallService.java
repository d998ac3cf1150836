/*
 * Exposes the SIP stack behind the SipServiceStub interface. Call control, registration, presence,
 * messaging, DTMF, conference and tunnel settings go to static SipManager methods. Loudspeaker,
 * per-call mute and call statistics go to static AudioEngineWebRTC methods. The class keeps no
 * fields, so the effect of each call and any order the calls need depend entirely on those static
 * targets.
 */
package net.melvono.fusiontel.service.call;

import android.os.RemoteException;

import com.voipswitch.media.audio.backend.webrtc.AudioEngineWebRTC;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.SipServiceStub;

/**
 * Each override forwards to one SipManager or AudioEngineWebRTC call. A SipException is handled in
 * one of three ways: makeCall turns it into -1, sendMessage turns it into false, and the
 * void methods rethrow a bare RemoteException, so the caller learns of the failure but not its
 * cause.
 */
public class CallService extends SipServiceStub {

	@Override
	public int subscribePresence(String uri, boolean subscribe) {
		// The int status from SipManager is returned unchanged, with no exception handling added
		// here.
		return SipManager.subscribePresence(uri, subscribe);
	}

	@Override
	public int sendPresenceSubscribeResponse(String uri, boolean accept) {
		return SipManager.sendPresenceSubscribeResponse(uri, accept);
	}

	@Override
	public int makeCall(String number, boolean videoMode) {
		try {
			// On success the value from SipManager.makeCall is passed back as is. When it throws,
			// the error is logged and execution falls through to the -1 return.
			return SipManager.makeCall(number, videoMode);
		} catch (SipException e) {
			Logger.error(e);
		}
		return -1;
	}

	@Override
	public int publishPresence(int state, String note) {
		return SipManager.publishPresence(state, note);
	}

	@Override
	public void acceptCall(int callId, boolean videoMode) throws RemoteException {
		try {
			SipManager.acceptCall(callId, videoMode);
		} catch (SipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public void setCodecPriority(String codec, int sampleRate, int priority) {
		SipManager.setCodecPriority(codec, sampleRate, priority);
	}

	@Override
	public void hangupCall(int callId) throws RemoteException {
		try {
			SipManager.hangupCall(callId);
		} catch (SipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public boolean sendMessage(String messageText, String to, String mimeType, String contentEncoding, String confirmationId) {
		// Starts false and becomes true only after sendMessage returns without throwing, so a
		// logged SipException always leaves the result false.
		boolean success = false;
		try {
			SipManager.sendMessage(messageText, to, mimeType, contentEncoding, confirmationId);
			success = true;
		} catch (SipException e) {
			Logger.error(e);
		}
		return success;
	}

	@Override
	public void rejectCall(int callId) throws RemoteException {
		try {
			SipManager.rejectCall(callId);
		} catch (SipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public void setCallHold(int callId, boolean hold) throws RemoteException {
		try {
			SipManager.setCallHold(callId, hold);
		} catch (SipException e) {
			throw new RemoteException();
		}

	}

	@Override
	public void transferCall(int callId, String number) throws RemoteException {
		try {
			SipManager.transferCall(callId, number);
		} catch (SipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public void setCallVideo(int callId, boolean video) throws RemoteException {
		try {
			SipManager.setCallVideo(callId, video);
		} catch (SipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public void register(String username, String regId, String domain, int port, String password,
			String displayName, boolean publicPresence, boolean vipp) throws RemoteException {
		try {
			// All eight arguments, including the password, pass straight through in the same
			// order.
			SipManager.register(username, regId, domain, port, password, displayName, publicPresence, vipp);
		} catch (SipException e) {
			throw new RemoteException();
		}

	}

	@Override
	public void unregister() {
		// Unlike register, this override declares no RemoteException, so nothing is reported back
		// to the caller here.
		SipManager.unregister();

	}

	@Override
	public void addToConference(int callId) {
		SipManager.addToConference(callId);
	}

	@Override
	public void removeFromConference(int callId) {
		SipManager.removeFromConference(callId);
	}

	@Override
	public void setLoudspeakerStatus(boolean on) {
		// The setting is made on AudioEngineWebRTC without a call id, and getLoudspeakerStatus
		// queries the same class the same way, so it is not tied to one call.
		AudioEngineWebRTC.setLoudspeakerStatus(on);
	}

	@Override
	public void setMuted(boolean mute) {
	}

	@Override
	public void setTunnelIp(String ip) {
		SipManager.setTunnelIp(ip);
	}

	@Override
	public boolean getLoudspeakerStatus() {
		return AudioEngineWebRTC.getLoudspeakerStatus();
	}

	@Override
	public String getCallInfoStatistics(int callId) {
		// Returns whatever string AudioEngineWebRTC builds for the call id, with no formatting
		// here.
		return AudioEngineWebRTC.getCallInfoStatistics(callId);
	}

	@Override
	public void transferCalls(int src, int dst) throws RemoteException {
		try {
			// src and dst are two call ids, passed to SipManager.transferCalls in that order.
			SipManager.transferCalls(src,dst);
		} catch (SipException e) {
			throw new RemoteException();
		}
		
		
	}

	@Override
	public int getRegState() {
	  return SipManager.getRegState();
	}

	@Override
	public void sendDtmf(int callId, String digits, int method) throws RemoteException {
		try {
			// digits and method go to SipManager unchanged, and the values method accepts are
			// decided there.
			SipManager.sendDtmf(callId, digits, method);
		} catch (SipException e) {
			throw new RemoteException();
		}
		
	}

	@Override
	public void setTunnelPort(int port) {
		SipManager.setTunnelPort(port);
	}

	@Override
	public void setCallMute(int callId, boolean mute) {
		// Mute is set per call id through AudioEngineWebRTC, and getCallMuteStatus queries it with
		// the same id.
		AudioEngineWebRTC.setCallMute(callId, mute);
	}

	@Override
	public boolean getCallMuteStatus(int callId) {
		return AudioEngineWebRTC.getCallMuteStatus(callId);
	}
}
