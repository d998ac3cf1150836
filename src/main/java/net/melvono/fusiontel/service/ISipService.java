package net.melvono.fusiontel.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for call control, SIP settings and accounts. Every method may throw
 * RemoteException when the call crosses processes.
 */
public interface ISipService extends IInterface {

	void hold(final int callID) throws RemoteException;

	public void setHoldFlag(final int callID, final boolean holding) throws RemoteException;

	void resume(final int callID) throws RemoteException;

	boolean isActive(final int callID) throws RemoteException;

	void mute(final int callID) throws RemoteException;

	// Settings functions

	void setOption(final int key, final int value) throws RemoteException;

	void setStringOption(final int key, final String value) throws RemoteException;

	void setStringOptionWithValue(final int key, final String value, final int newValue)
			throws RemoteException;

	void setBoolOption(final int key, final boolean value) throws RemoteException;

	void setServer(final String config) throws RemoteException;

	void setPorts(final String localIP, final int udp, final int tcp) throws RemoteException;

	/**
	 * All account parameters are passed in one call, including register interval, STUN, protocol
	 * and the two SRTP flags.
	 */
	void configureAccount(final String user, final String pass, final String domain,
			final int registerInterval, final String stun, final String protocol,
			final boolean useSrtp, final boolean checkSrtp) throws RemoteException;

	void setEnabled(final boolean enabled) throws RemoteException;

	/**
	 * Returns a boolean result for the send; the message is addressed by user name plus domain.
	 */
	boolean sendMessage(final String userName, final String domain, final String message,
			final String mimeType, final String subType) throws RemoteException;

	int getState() throws RemoteException;

	int getStringOption(final int key, final String name) throws RemoteException;

	int getAccountState(String accountID, boolean control) throws RemoteException;

	String getName(final int role) throws RemoteException;

	void setFlag(final int key, final boolean value) throws RemoteException;

	void setMuted(final boolean muted) throws RemoteException;

	int startAccount(final String account, boolean primary) throws RemoteException;

	void stopAccount(final int account) throws RemoteException;

	void setFlagChecked(final int key, final boolean value) throws RemoteException;

	boolean isRunning() throws RemoteException;

	int registerAccount(String accountID, boolean control) throws RemoteException;

	void removeAccount(final int account) throws RemoteException;

	public void unregisterAll() throws RemoteException;
}
