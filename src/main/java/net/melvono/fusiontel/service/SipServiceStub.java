/*
 * Service-side base for ISipService: a Binder that decodes incoming transactions and calls the
 * matching method that a subclass implements. asInterface hands a caller either the local object,
 * when the binder lives in the same process, or a SipServiceProxy that marshals calls across
 * processes. onTransact checks the interface token, reads the arguments in the exact order the
 * proxy writes them, then writes a no-exception header followed by any return value. Codes it does
 * not know fall through to Binder's own handling.
 */
package net.melvono.fusiontel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SipServiceStub extends Binder implements ISipService {

    public SipServiceStub() {
        // Registers this object under the descriptor so queryLocalInterface with that string
        // returns it; asInterface relies on this to skip the proxy within the same process.
        attachInterface(this, "net.melvono.fusiontel.service.ISipService");
    }

    public static ISipService asInterface(IBinder binder) {
        // A null binder gives a null interface rather than a proxy.
        if (binder == null) {
            return null;
        }
        // A non-null local interface means the service lives in this process and calls go straight
        // to it with no parceling; the instanceof test keeps a local object of another type from
        // being cast, and such a binder is wrapped in a proxy instead.
        IInterface i = binder.queryLocalInterface("net.melvono.fusiontel.service.ISipService");
        return i != null && i instanceof ISipService ? (ISipService) i
                : new SipServiceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;
        switch (code) {
            // The framework's interface query: answering with the descriptor tells a caller which
            // interface this binder implements, and no token check is made for it.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("net.melvono.fusiontel.service.ISipService");
                result = true;
                break;
            case 1:
                // enforceInterface reads the token the proxy wrote first and throws
                // SecurityException if it differs, so no argument is read from a parcel meant for
                // another interface.
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                // Java evaluates arguments left to right, so the reads run in the proxy's write
                // order: username, regId, domain, port, password, displayName, publicPresence,
                // vipp. Any nonzero int counts as true.
                register ( data.readString (), data.readString (),
                        data.readString (), data.readInt (), data.readString (),
                        data.readString (), (data.readInt () != 0),
                        (data.readInt () != 0) );
                // The header goes before any result and is consumed by the proxy's readException;
                // if the method throws, this line is skipped.
                reply.writeNoException ();
                result = true;
                break;
            case 2:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                unregister ();
                reply.writeNoException ();
                result = true;
                break;
            case 3:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                // i0 is declared in this case, but the switch body is one scope, so cases 4, 25,
                // 26 and 27 assign to it; deleting this case would leave them without a
                // declaration.
                int i0 = getRegState ();
                reply.writeNoException ();
                // The result follows the header, matching the proxy's readException then readInt.
                reply.writeInt (i0);
                result = true;
                break;
            case 4:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                i0 = makeCall ( data.readString (),
                        (data.readInt () != 0) );
                reply.writeNoException ();
                reply.writeInt (i0);
                result = true;
                break;
            case 5:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                hangupCall ( data.readInt () );
                reply.writeNoException ();
                result = true;
                break;
            case 6:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                acceptCall ( data.readInt (), (data.readInt () != 0) );
                reply.writeNoException ();
                result = true;
                break;
            case 7:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                String s = getCallInfoStatistics ( data.readInt () );
                reply.writeNoException ();
                reply.writeString (s);
                result = true;
                break;
            case 8:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                rejectCall ( data.readInt () );
                reply.writeNoException ();
                result = true;
                break;
            case 9:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                // Like i0, b0 is declared once here and reused by cases 18 and 20.
                boolean b0 = sendMessage ( data.readString (),
                        data.readString (), data.readString (),
                        data.readString (), data.readString () );
                reply.writeNoException ();
                // A boolean result goes back as 1 or 0; the proxy treats any nonzero value as
                // true.
                reply.writeInt (b0 ? 1 : 0);
                result = true;
                break;
            case 10:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                // The wire order is callId, then digits, then method.
                sendDtmf ( data.readInt (),
                        data.readString (), data.readInt () );
                reply.writeNoException ();
                result = true;
                break;
            case 11:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                setCallHold ( data.readInt (), (data.readInt () != 0) );
                reply.writeNoException ();
                result = true;
                break;
            case 12:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                setCallVideo ( data.readInt (), (data.readInt () != 0) );
                reply.writeNoException ();
                result = true;
                break;
            case 13:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                addToConference ( data.readInt () );
                reply.writeNoException ();
                result = true;
                break;
            case 14:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                removeFromConference ( data.readInt () );
                reply.writeNoException ();
                result = true;
                break;
            case 15:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                transferCall ( data.readInt (), data.readString () );
                reply.writeNoException ();
                result = true;
                break;
            case 16:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                transferCalls ( data.readInt (), data.readInt () );
                reply.writeNoException ();
                result = true;
                break;
            case 17:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                setCallMute ( data.readInt (), (data.readInt () != 0) );
                reply.writeNoException ();
                result = true;
                break;
            case 18:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                b0 = getCallMuteStatus ( data.readInt () );
                reply.writeNoException ();
                reply.writeInt (b0 ? 1 : 0);
                result = true;
                break;
            case 19:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                // Any nonzero int becomes true, so a value of 7 turns the loudspeaker flag on just
                // as 1 does.
                setLoudspeakerStatus ( (data.readInt () != 0) );
                reply.writeNoException ();
                result = true;
                break;
            case 20:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                b0 = getLoudspeakerStatus ();
                reply.writeNoException ();
                reply.writeInt (b0 ? 1 : 0);
                result = true;
                break;
            case 21:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                setMuted ( (data.readInt () != 0) );
                reply.writeNoException ();
                result = true;
                break;
            case 22:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                setTunnelPort ( data.readInt () );
                reply.writeNoException ();
                result = true;
                break;
            case 23:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                // Strings are read as sent, so a null ip from the proxy reaches setTunnelIp as
                // null.
                setTunnelIp ( data.readString () );
                reply.writeNoException ();
                result = true;
                break;
            case 24:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                // The wire order is codec, sampleRate, then priority.
                setCodecPriority ( data.readString (), data.readInt (), data.readInt () );
                reply.writeNoException ();
                result = true;
                break;
            case 25:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                // The int state is read before the string note, the order the proxy writes them.
                i0 = publishPresence ( data.readInt (),
                        data.readString () );
                reply.writeNoException ();
                reply.writeInt (i0);
                result = true;
                break;
            case 26:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                i0 = subscribePresence ( data.readString (), (data.readInt () != 0) );
                reply.writeNoException ();
                reply.writeInt (i0);
                result = true;
                break;
            case 27:
                data.enforceInterface ("net.melvono.fusiontel.service.ISipService");
                // Codes 26 and 27 carry the same shape, a string then a flag, so only the code
                // tells them apart.
                i0 = sendPresenceSubscribeResponse ( data.readString (),
                        (data.readInt () != 0) );
                reply.writeNoException ();
                reply.writeInt (i0);
                result = true;
                break;
            default:
                // Unknown codes go to Binder.onTransact, which handles the framework's standard
                // codes and returns false for the rest, telling the caller the transaction was not
                // handled.
                result = super.onTransact (code, data, reply, flags);
                break;
        }
        return result;
    }
}
