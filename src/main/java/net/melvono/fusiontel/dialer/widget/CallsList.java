/*
 * Shows the calling screen's calls: setCalls rebuilds the shared callEntries list, which the
 * adapter renders and the item click listener reads, both built around this list view.
 */
package net.melvono.fusiontel.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.voipswitch.sip.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls of the calling screen, each with its state and, once established, its duration; a
 * tap selects a call (CallSelectionListener).
 */
public class CallsList extends ListView {
    /**
     * Owned here and shared by reference with CallsListAdapter; setCalls refills it in place and
     * never reassigns it.
     */
    final List<CallEntry> callEntries = new ArrayList<CallEntry>();
    CallSelectionListener selectionListener;
    private final CallsListAdapter adapter;

    public CallsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CallsListAdapter(this, context, callEntries);
        setAdapter(adapter);
        setOnItemClickListener(new CallsListItemClickListener(this));
    }

    public void setSelectionListener(CallSelectionListener listener) {
        selectionListener = listener;
    }

    /** Shows the calls, the selected one marked. */
    public void setCalls(List<Call> calls, Call selected) {
        callEntries.clear();
        // Selection is by identity, so only the very object passed as selected is marked; a null
        // selected marks none.
        for (Call call : calls) {
            CallEntry entry = new CallEntry();
            entry.call = call;
            entry.selected = call == selected;
            callEntries.add(entry);
        }
        adapter.setSelectedCall(selected);
        // Needed after every rebuild, or the list keeps drawing the old entries.
        adapter.notifyDataSetChanged();
    }
}
