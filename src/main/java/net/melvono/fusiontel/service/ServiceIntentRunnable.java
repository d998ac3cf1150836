/*
 * A Runnable that, when run, broadcasts a new intent carrying the stored action string through the
 * SipService's sendBroadcast.
 */
package net.melvono.fusiontel.service;

import android.content.Intent;

class ServiceIntentRunnable implements Runnable {

    final SipService service;
    final String action;

    ServiceIntentRunnable(SipService service, String action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void run() {
        Intent i = new Intent(action);
        service.sendBroadcast(i);
    }

}
