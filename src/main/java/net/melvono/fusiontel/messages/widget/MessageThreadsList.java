/*
 * A ListView that creates its own ThreadsAdapter in each constructor and passes thread data,
 * counts, lookups, refreshes and the image callback through to it. When it is detached from the
 * window, it clears its listeners and adapter, releases the adapter and drops the reference. After
 * that, every method except setImageReadyCallback dereferences the null field, so those methods
 * must only be called while the view is attached.
 */
package net.melvono.fusiontel.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.Vector;

import com.voipswitch.messaging.MessageThread;
import net.melvono.fusiontel.util.ImageCallback;

public class MessageThreadsList extends ListView {

	private ThreadsAdapter threadsAdapter;

	public MessageThreadsList(Context context) {
		super(context);
		setupAdapter(context);
	}

	public MessageThreadsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAdapter(context);
	}

	private void setupAdapter(Context context) {
		threadsAdapter = new ThreadsAdapter(getContext());
		this.setAdapter(threadsAdapter);
	}

	@SuppressWarnings("rawtypes")
	public void setThreads(final int type, Vector newThreads) {
		// Replaces the thread group for this type; the adapter notifies the list itself, so no
		// refresh call is needed.
		threadsAdapter.setThreads(type, newThreads);
	}

	public void clearThreads() {
		threadsAdapter.clearThreads();
	}

	public int getThreadCount() {
		return threadsAdapter.getThreadCount();
	}

	/**
	 * Positions count across all type groups in the adapter, from 0 up to getThreadCount() minus
	 * 1.
	 */
	public MessageThread getThread(final int pos) {
		return ((MessageThread) threadsAdapter.getItem(pos));
	}

	public void refresh() {
		this.threadsAdapter.notifyDataSetChanged();
	}

	public void setImageReadyCallback(ImageCallback callback) {
		if (threadsAdapter != null) {
			threadsAdapter.setImageCallback(callback);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		setOnItemClickListener(null);
		setOnItemLongClickListener(null);
		setOnItemSelectedListener(null);
		// The adapter is detached from the list before release nulls its data, so the list does
		// not ask a released adapter for rows.
		setAdapter(null);
		threadsAdapter.release();
		threadsAdapter = null;
		super.onDetachedFromWindow();
	}

}
