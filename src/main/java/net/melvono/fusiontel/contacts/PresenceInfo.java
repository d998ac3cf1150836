package net.melvono.fusiontel.contacts;

/**
 * A list row's presence state.
 */
public interface PresenceInfo {
}
