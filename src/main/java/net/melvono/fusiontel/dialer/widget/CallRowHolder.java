/*
 * Holds the six child views of one inflated call row, so getView can rebind a recycled row without
 * looking the views up again; it also keeps its adapter.
 */
package net.melvono.fusiontel.dialer.widget;

import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

class CallRowHolder {
	public TextView numberText;
	public TextView stateText;
	public Chronometer timerView;
	public TableRow timerRow;
	public ImageView iconView;
	public ImageView qualityIndicator;

	final CallRowAdapter adapter;

	CallRowHolder(CallRowAdapter adapter) {
		this.adapter = adapter;
	}

}
