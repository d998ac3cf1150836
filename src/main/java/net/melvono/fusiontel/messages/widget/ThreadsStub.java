/*
 * Empty package-private class with no fields, methods or behavior.
 */
package net.melvono.fusiontel.messages.widget;

class ThreadsStub {
}
