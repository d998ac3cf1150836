/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.melvono.fusiontel.service.call;

class SipConstants
{
}
