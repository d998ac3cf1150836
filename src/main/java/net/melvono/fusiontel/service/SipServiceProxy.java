/*
 * Client-side proxy for ISipService that turns each method call into a Binder transaction on a
 * remote IBinder. Every method obtains a data and a reply Parcel, writes the interface token and
 * then the arguments in a fixed order, sends a numbered transaction code, rethrows any exception
 * the service wrote, and reads a return value where there is one. The codes and argument orders
 * must match SipServiceStub.onTransact exactly, because the stub reads fields by position. Both
 * parcels are recycled in finally, so they go back to the pool even when transact or readException
 * throws.
 */
package net.melvono.fusiontel.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class SipServiceProxy implements ISipService {
    /**
     * The binder of the service object, possibly in another process; every transaction goes
     * through it, and asBinder hands it back unchanged.
     */
    private IBinder remote;

    /**
     * SipServiceStub.asInterface builds a proxy only when the binder has no local ISipService
     * behind it.
     */
    SipServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void register(String username, String regId, String domain,
            int port, String password, String displayName, boolean publicPresence, boolean vipp)
            throws RemoteException {
        // Parcels come from a shared pool via obtain; the finally block below returns both,
        // whichever way the call exits.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token goes first so the stub's enforceInterface can check it before reading any
            // argument; a call without it is rejected on the service side.
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(username);
            _data.writeString(regId);
            _data.writeString(domain);
            _data.writeInt(port);
            _data.writeString(password);
            _data.writeString(displayName);
            // True travels as 1 and false as 0; the stub counts any nonzero int as true, so
            // vipp=false writes 0 and is read back as false.
            _data.writeInt(publicPresence ? 1 : 0);
            _data.writeInt(vipp ? 1 : 0);
            // Flags 0 makes this a two-way call. The calling thread blocks until the service has
            // run register and replied.
            remote.transact(1, _data, _reply, 0);
            // Reads the header written by the stub's writeNoException; if the service wrote an
            // exception instead, it is rethrown here on the caller's thread.
            _reply.readException();
        } finally {
            // Recycling in finally keeps the pooled parcels from leaking when transact throws a
            // RemoteException, for example when the service process has died.
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void unregister() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // Only the token is sent; code 2 carries no arguments and the reply holds just the
            // exception header.
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getRegState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            // The same blocking two-way call as register; code 3 must match the case in
            // SipServiceStub.onTransact.
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
            // The int can only be read after readException has consumed the header, because the
            // stub writes the header first and the value second.
            int r = _reply.readInt();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int makeCall(String number, boolean videoMode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(number);
            _data.writeInt(videoMode ? 1 : 0);
            remote.transact(4, _data, _reply, 0);
            _reply.readException();
            // The result is passed back as is; the proxy attaches no meaning to its value.
            int r = _reply.readInt();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void hangupCall(int callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            // Call ids are plain ints handed out on the service side; the proxy neither checks nor
            // maps them.
            _data.writeInt(callId);
            remote.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void acceptCall(int callId, boolean videoMode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            // On the wire callId comes before videoMode; the stub reads them in that same order.
            _data.writeInt(callId);
            _data.writeInt(videoMode ? 1 : 0);
            remote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getCallInfoStatistics(int callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            remote.transact(7, _data, _reply, 0);
            _reply.readException();
            // readString yields null when the service wrote a null string, so callers must allow
            // for a null result.
            String r = _reply.readString();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void rejectCall(int callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            remote.transact(8, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean sendMessage(String messageText, String to, String mimeType, String contentEncoding,
            String confirmationId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            // All five strings are written in parameter order and read back by position, so
            // reordering them here without the stub would silently swap fields such as to and
            // mimeType.
            _data.writeString(messageText);
            _data.writeString(to);
            _data.writeString(mimeType);
            _data.writeString(contentEncoding);
            _data.writeString(confirmationId);
            remote.transact(9, _data, _reply, 0);
            _reply.readException();
            // The boolean comes back as an int; any nonzero value becomes true.
            boolean r = _reply.readInt() != 0;
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void sendDtmf(int callId, String digits, int method)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            // The digits travel as one string between the two ints, so several digits go in a
            // single transaction.
            _data.writeString(digits);
            _data.writeInt(method);
            remote.transact(10, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setCallHold(int callId, boolean hold) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            // The same int-encoded flag as the other setters: hold=true is written as 1.
            _data.writeInt(hold ? 1 : 0);
            remote.transact(11, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setCallVideo(int callId, boolean video) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            _data.writeInt(video ? 1 : 0);
            remote.transact(12, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void addToConference(int callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            // addToConference and removeFromConference differ only in their codes, 13 and 14;
            // swapping a code would invoke the other operation.
            remote.transact(13, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeFromConference(int callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            remote.transact(14, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void transferCall(int callId, String number) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            // transferCall sends a call id and a number string, while transferCalls under code 16
            // sends two call ids instead.
            _data.writeString(number);
            remote.transact(15, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void transferCalls(int src, int dst) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(src);
            // src is written before dst; the stub passes the first int it reads as src.
            _data.writeInt(dst);
            remote.transact(16, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setCallMute(int callId, boolean mute) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            _data.writeInt(mute ? 1 : 0);
            remote.transact(17, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean getCallMuteStatus(int callId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(callId);
            remote.transact(18, _data, _reply, 0);
            _reply.readException();
            // The mute status returns as an int and is turned back into a boolean here.
            boolean r = _reply.readInt() != 0;
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setLoudspeakerStatus(boolean on) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            // Unlike setCallMute, no call id is sent, only the on flag.
            _data.writeInt(on ? 1 : 0);
            remote.transact(19, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean getLoudspeakerStatus() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            remote.transact(20, _data, _reply, 0);
            _reply.readException();
            boolean r = _reply.readInt() != 0;
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setMuted(boolean muted) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            // Only the muted flag is sent, with no call id.
            _data.writeInt(muted ? 1 : 0);
            remote.transact(21, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setTunnelPort(int port) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            // The port is sent as given; no range check is made here.
            _data.writeInt(port);
            remote.transact(22, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setTunnelIp(String ip) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            // The address string is forwarded unparsed; a null ip is written and read back as
            // null.
            _data.writeString(ip);
            remote.transact(23, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setCodecPriority(String codec, int sampleRate, int priority) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(codec);
            _data.writeInt(sampleRate);
            _data.writeInt(priority);
            remote.transact(24, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int publishPresence(int state, String note)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            // The state int goes before the note string; the stub reads them in that order.
            _data.writeInt(state);
            _data.writeString(note);
            remote.transact(25, _data, _reply, 0);
            _reply.readException();
            // The int returned is whatever the service's publishPresence produced.
            int r = _reply.readInt();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int subscribePresence(String uri, boolean subscribe) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(uri);
            // Unsubscribing is the same code 26 with the flag sent as 0, not a separate
            // transaction.
            _data.writeInt(subscribe ? 1 : 0);
            remote.transact(26, _data, _reply, 0);
            _reply.readException();
            int r = _reply.readInt();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int sendPresenceSubscribeResponse(String uri, boolean accept) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(uri);
            // accept is encoded as 1 or 0 like the other flags; the int result is read after the
            // exception header.
            _data.writeInt(accept ? 1 : 0);
            remote.transact(27, _data, _reply, 0);
            _reply.readException();
            int r = _reply.readInt();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

}
