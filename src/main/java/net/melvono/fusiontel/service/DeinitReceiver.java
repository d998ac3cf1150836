/*
 * Receives a broadcast and, only when its action equals the service-deinit action string, passes
 * the intent's delay extra on to SipService.scheduleDeinit.
 */
package net.melvono.fusiontel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeinitReceiver extends BroadcastReceiver {

    final SipService service;

    DeinitReceiver(SipService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.melvono.fusiontel.service.SERVICE_DEINIT".equals(action)) {
            // A missing delay extra yields 0.
            int delay = intent.getIntExtra("delay", 0);
            service.scheduleDeinit(delay);
        }
    }
}
