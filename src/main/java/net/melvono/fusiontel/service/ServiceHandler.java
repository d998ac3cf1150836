/*
 * Runs SipService lifecycle steps on the thread of the given looper, chosen by message code: 1
 * initializes, 2 deinitializes then schedules the finish, 3 logs and stops the service.
 */
package net.melvono.fusiontel.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.voipswitch.util.Logger;

final class ServiceHandler extends Handler {
    final SipService service;

    public ServiceHandler(SipService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes other than 1 to 3 are ignored.
        switch (msg.what) {
        case 1:
            service.init();
            break;
        case 2:
            service.deinit();
            // Scheduled only after deinit has returned on this thread.
            service.scheduleFinish();
            break;
        case 3:
            Logger.info("SipService stopping...");
            service.stopSelf();
            break;
        }
    }
}
