/*
 * Resolution needs no lookup: the user part comes straight from SipUri parsing, so the listener is
 * called before resolve returns.
 */
package net.melvono.fusiontel.messages;

import com.voipswitch.sip.SipUri;

/**
 * Turns a typed or stored address into a conversation's address, the user part of a SIP address
 * ("sip:1002@host" and "1002" both give "1002"), and hands it to the listener at once. A blank
 * address does not resolve.
 */
class AddressResolver {

    public void resolve(String address, AddressResolveListener listener) {
        if (address == null || address.trim().length() == 0) {
            // The unresolved callback gets the address unchanged, which may be null.
            listener.onAddressUnresolved(address);
        } else {
            listener.onAddressResolved(SipUri.parse(address).getUserName());
        }
    }
}
