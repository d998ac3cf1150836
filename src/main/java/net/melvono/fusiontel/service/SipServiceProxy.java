package net.melvono.fusiontel.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side half of ISipService. It is created only through SipServiceStub.asInterface. Every
 * method follows the same pattern: write the token, write the arguments in the order the stub
 * reads them, make a blocking transact, then rethrow any exception the service recorded.
 */
class SipServiceProxy implements ISipService {
    private IBinder remote;

    SipServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        // Returns the remote binder, not this proxy. Passing it back to asInterface or comparing
        // binders therefore refers to the service itself.
        return this.remote;
    }

    @Override
    public void configureAccount(String userName, String domain, String password,
            int regTime, String outboundProxy, String proxyAuthority, boolean ipv6, boolean firstAccount)
            throws RemoteException {
        // Both parcels come from the framework pool. They are recycled in finally, so they return
        // to the pool even when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token must be written first, because the stub's enforceInterface checks it
            // before reading any argument.
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(userName);
            _data.writeString(domain);
            _data.writeString(password);
            _data.writeInt(regTime);
            _data.writeString(outboundProxy);
            _data.writeString(proxyAuthority);
            // Booleans travel as ints, 1 or 0. The stub treats any nonzero value as true.
            _data.writeInt(ipv6 ? 1 : 0);
            _data.writeInt(firstAccount ? 1 : 0);
            // Flags 0 makes this a two-way call. The calling thread blocks until the service has
            // run configureAccount and replied.
            remote.transact(1, _data, _reply, 0);
            // This must run before any result is read. It rethrows an exception written by the
            // service side instead of returning normally.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void unregisterAll() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
            // The result is read only after readException has confirmed there was no remote
            // failure.
            int r = _reply.readInt();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int registerAccount(String account, boolean reg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(account);
            _data.writeInt(reg ? 1 : 0);
            remote.transact(4, _data, _reply, 0);
            _reply.readException();
            int r = _reply.readInt();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeAccount(int accountId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(accountId);
            remote.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setBoolOption(int id, boolean value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(id);
            _data.writeInt(value ? 1 : 0);
            remote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getName(int i) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(i);
            remote.transact(7, _data, _reply, 0);
            _reply.readException();
            String r = _reply.readString();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void stopAccount(int id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(id);
            remote.transact(8, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean sendMessage(String to, String body, String contentType, String encoding,
            String fromDisplay) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(to);
            _data.writeString(body);
            _data.writeString(contentType);
            _data.writeString(encoding);
            _data.writeString(fromDisplay);
            remote.transact(9, _data, _reply, 0);
            _reply.readException();
            // The service writes 1 or 0; any nonzero value reads as true.
            boolean r = _reply.readInt() != 0;
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setStringOptionWithValue(int id, String value, int accountID)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(id);
            _data.writeString(value);
            _data.writeInt(accountID);
            remote.transact(10, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setFlag(int flag, boolean value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(flag);
            _data.writeInt(value ? 1 : 0);
            remote.transact(11, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setFlagChecked(int flag, boolean value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(flag);
            _data.writeInt(value ? 1 : 0);
            remote.transact(12, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void hold(int i) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(i);
            remote.transact(13, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void resume(int i) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(i);
            remote.transact(14, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setStringOption(int i, String destination) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(i);
            _data.writeString(destination);
            remote.transact(15, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setOption(int i, int option) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(i);
            _data.writeInt(option);
            remote.transact(16, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setHoldFlag(int flag, boolean hold) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(flag);
            _data.writeInt(hold ? 1 : 0);
            remote.transact(17, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isActive(int flag) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(flag);
            remote.transact(18, _data, _reply, 0);
            _reply.readException();
            boolean r = _reply.readInt() != 0;
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(enabled ? 1 : 0);
            remote.transact(19, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isRunning() throws RemoteException {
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
            _data.writeInt(muted ? 1 : 0);
            remote.transact(21, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void mute(int audioInputLevel) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(audioInputLevel);
            remote.transact(22, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setServer(String server) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(server);
            remote.transact(23, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setPorts(String protocol, int port, int tlsPort) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(protocol);
            _data.writeInt(port);
            _data.writeInt(tlsPort);
            remote.transact(24, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getStringOption(int id, String codec)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeInt(id);
            _data.writeString(codec);
            remote.transact(25, _data, _reply, 0);
            _reply.readException();
            int r = _reply.readInt();
            return r;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getAccountState(String user, boolean connTest) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(user);
            _data.writeInt(connTest ? 1 : 0);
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
    public int startAccount(String account, boolean reg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("net.melvono.fusiontel.service.ISipService");
            _data.writeString(account);
            _data.writeInt(reg ? 1 : 0);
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
