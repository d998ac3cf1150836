/*
 * Background thread that gathers contact rows from each ContactSource for one mode and posts them
 * as an array to a Handler with message code 1. Loaders are chained: a new one first joins the
 * previous thread and then clears it, so the earlier thread's results are posted before this one
 * starts collecting.
 */
package net.melvono.fusiontel.contacts;

import android.os.Handler;

import com.voipswitch.util.Logger;

import java.util.ArrayList;

class ContactsLoader extends Thread {
    private Handler handler;
    private int mode;
    private ContactSource[] sources;
    private ContactsLoader previous;
    
    public ContactsLoader(Handler handler, int mode, ContactSource[] sources, ContactsLoader previous) {
        this.handler = handler;
        this.mode = mode;
        this.sources = sources;
        this.previous = previous;
    }
    
    /**
     * Clearing the handler makes a run that has not yet posted skip posting.
     */
    public void destroy() {
        handler = null;
        sources = null;        
    }
    
    @Override
    public void run() {
        Logger.debug("Contacts loading thread started");
        
        //wait for previous thread if exists
        if (previous != null) {
            try {
                previous.join();
                previous.destroy();
            } catch (Exception e) {
                Logger.error(e);
            }
            
        }

        ArrayList<ContactRow> list = new ArrayList<ContactRow>();
        
        for (ContactSource source: sources) {
            source.addContacts(list, mode);
        }
        
        ContactRow[] arr = new ContactRow[list.size()];
        //Convert to array
        list.toArray(arr);
        
        //send contact's array to display
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, arr));
        }
    }
}
