/*
 * Runnable that keeps its callback and does nothing when run. AccountServiceCallback posts it for
 * edited accounts.
 */
package net.melvono.fusiontel.settings.social;

class NoOpRunnable implements Runnable {

	final AccountServiceCallback parent;

	NoOpRunnable(AccountServiceCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
	}
}
