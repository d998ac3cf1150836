/*
 * Declares an empty package-private class with no members.
 */
package net.melvono.fusiontel.contacts;

class Placeholder {
}
