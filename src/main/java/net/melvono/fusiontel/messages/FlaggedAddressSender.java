package net.melvono.fusiontel.messages;

import com.voipswitch.util.Logger;

/**
 * Resolves the address, then passes it on to the activity.
 */
class FlaggedAddressSender implements AddressResolveListener {

    private boolean send;
    private final AddressResolver resolver;
    final MessagesActivity activity;

    FlaggedAddressSender(MessagesActivity activity) {
        this.activity = activity;
        resolver = new AddressResolver();
    }

    /**
     * Resolves activity.contactAddress, not the address argument. send is kept until
     * onAddressResolved passes it to showMessages.
     */
    public synchronized void resolveAndSend(String address, boolean send) {
        this.send = send;
        String resolved = activity.resolveFrom(activity.contactAddress);
        resolver.resolve(resolved, this);
    }

    @Override
    public void onAddressResolved(String value) {
        // Type 0 is passed with the resolved value.
        activity.showMessages(0, value, send);
    }

    @Override
    public void onAddressUnresolved(String value) {
        Logger.error("MessagesActivity - unresolved address: " + value);
    }
}
