package net.melvono.fusiontel.service.call;

import android.os.RemoteException;

import com.voipswitch.media.audio.backend.webrtc.AudioEngineWebRTC;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.service.SipServiceStub;

/**
 * Each override forwards to one SipManager or AudioEngineWebRTC call. A SipException is handled in
 * one of three ways: registerAccount turns it into -1, sendMessage turns it into false, and the
 * void methods rethrow a bare RemoteException, so the caller learns of the failure but not its
 * cause.
 */
public class CallService extends SipServiceStub {

	@Override
	public int getAccountState(String server, boolean secure) {
		return SipManager.subscribePresence(server, secure);
	}

	@Override
	public int startAccount(String username, boolean needByeOnAck) {
		return SipManager.sendPresenceSubscribeResponse(username, needByeOnAck);
	}

	@Override
	public int registerAccount(String callee, boolean withVideo) {
		// -1 comes back only after a SipException; every other value is the result of
		// SipManager.makeCall, passed through unchanged.
		try {
			return SipManager.makeCall(callee, withVideo);
		} catch (SipException e) {
			Logger.error(e);
		}
		return -1;
	}

	@Override
	public int getStringOption(int option, String message) {
		return SipManager.publishPresence(option, message);
	}

	@Override
	public void setBoolOption(int line, boolean acceptVideo) throws RemoteException {
		try {
			SipManager.acceptCall(line, acceptVideo);
		} catch (SipException e) {
			// The new RemoteException has no message and no cause, and the SipException is not
			// logged, so its details are lost here.
			throw new RemoteException();
		}
	}

	@Override
	public void setPorts(String server, int tcpPort, int udpPort) {
		SipManager.setCodecPriority(server, tcpPort, udpPort);
	}

	@Override
	public void removeAccount(int line) throws RemoteException {
		try {
			SipManager.hangupCall(line);
		} catch (SipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public boolean sendMessage(String userPassString, String phone, String message, String to, String extras) {
		// success becomes true only when SipManager.sendMessage returns without throwing.
		boolean success = false;
		try {
			SipManager.sendMessage(userPassString, phone, message, to, extras);
			success = true;
		} catch (SipException e) {
			Logger.error(e);
		}
		return success;
	}

	@Override
	public void stopAccount(int line) throws RemoteException {
		try {
			SipManager.rejectCall(line);
		} catch (SipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public void setFlag(int line, boolean hold) throws RemoteException {
		try {
			SipManager.setCallHold(line, hold);
		} catch (SipException e) {
			throw new RemoteException();
		}

	}

	@Override
	public void setStringOption(int line, String server) throws RemoteException {
		try {
			SipManager.transferCall(line, server);
		} catch (SipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public void setFlagChecked(int line, boolean hold) throws RemoteException {
		try {
			SipManager.setCallVideo(line, hold);
		} catch (SipException e) {
			throw new RemoteException();
		}
	}

	@Override
	public void configureAccount(String domain, String username, String password, int register, String expire,
			String phone, boolean enable_srtp, boolean enableVE) throws RemoteException {
		// All eight arguments go to SipManager.register unchanged and in the same order.
		try {
			SipManager.register(domain, username, password, register, expire, phone, enable_srtp, enableVE);
		} catch (SipException e) {
			throw new RemoteException();
		}

	}

	@Override
	public void unregisterAll() {
		SipManager.unregister();

	}

	@Override
	public void hold(int line) {
		SipManager.addToConference(line);
	}

	@Override
	public void resume(int line) {
		SipManager.removeFromConference(line);
	}

	@Override
	public void setEnabled(boolean status) {
		AudioEngineWebRTC.setLoudspeakerStatus(status);
	}

	@Override
	public void setMuted(boolean mute) {
	}

	@Override
	public void setServer(String server) {
		SipManager.setTunnelIp(server);
	}

	@Override
	public boolean isRunning() {
		// Reads AudioEngineWebRTC.getLoudspeakerStatus, the getter paired with the setter that
		// setEnabled calls.
		return AudioEngineWebRTC.getLoudspeakerStatus();
	}

	@Override
	public String getName(int line) {
		return AudioEngineWebRTC.getCallInfoStatistics(line);
	}

	@Override
	public void setOption(int line1, int line2) throws RemoteException {
		try {
			SipManager.transferCalls(line1,line2);
		} catch (SipException e) {
			throw new RemoteException();
		}
		
		
	}

	@Override
	public int getState() {
	  return SipManager.getRegState();
	}

	@Override
	public void setStringOptionWithValue(int line, String sequence, int mask) throws RemoteException {
		try {
			SipManager.sendDtmf(line, sequence, mask);
		} catch (SipException e) {
			throw new RemoteException();
		}
		
	}

	@Override
	public void mute(int line) {
		SipManager.setTunnelPort(line);
	}

	@Override
	public void setHoldFlag(int line, boolean hold) {
		AudioEngineWebRTC.setCallMute(line, hold);
	}

	@Override
	public boolean isActive(int line) {
		// Reads AudioEngineWebRTC.getCallMuteStatus for the line, the getter paired with the
		// setCallMute call in setHoldFlag.
		return AudioEngineWebRTC.getCallMuteStatus(line);
	}
}
