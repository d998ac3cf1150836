package net.melvono.fusiontel.messages;

/** 
 * Listener interface that should be used to allow object to resolve string address.
 */
public interface AddressResolveListener {

	/**
	 * Receives the resolved address.
	 */
	public abstract void onAddressResolved(String value);
	
	/**
	 * Receives the value that could not be resolved.
	 */
	public abstract void onAddressUnresolved(String value);
}
