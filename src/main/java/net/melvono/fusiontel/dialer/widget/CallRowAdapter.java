/*
 * Turns a list of CallEntry objects into rows of the calls list. getView inflates a row layout
 * only when no recycled view is given, keeps its child views in a CallRowHolder set as the view's
 * tag, and then rebinds every field from entry.call on each call. The displayed name comes from
 * describeCall, the label from getStateText and the icon from getStateIcon. getCount reads the
 * shared entries list, while getItem and getItemId both return the position.
 */
package net.melvono.fusiontel.dialer.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.voipswitch.contacts.Contact;
import com.voipswitch.sip.Call;
import com.voipswitch.sip.ConferenceCall;

import java.util.Calendar;
import java.util.List;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.contacts.ContactsRepository;

public abstract class CallRowAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater inflater;
	/**
	 * Holds the list passed in, not a copy, so getCount and getView show whatever the owner has
	 * put in it. Every element must be a CallEntry, because getView casts it.
	 */
	private final List entries;
	/**
	 * Call which is currently selected by the user.
	 */
	private Call selectedCall;

	public CallRowAdapter(Context context, List entries) {
		this.context = context;

		inflater = LayoutInflater.from(context);
		this.entries = entries;
	}

	/**
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast fails at run time if the list holds anything other than a CallEntry.
		CallEntry entry = (CallEntry) entries.get(position);
		CallRowHolder row;

		// Layout inflation and the findViewById lookups happen only for new rows; recycled rows
		// reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.calling_calls_list_row, null);

			row = new CallRowHolder(this);
			row.numberText = (TextView) convertView
                    .findViewById(R.id.calls_list_row_number);
			row.stateText = (TextView) convertView
					.findViewById(R.id.calls_list_row_state);
			row.timerView = (Chronometer) convertView
					.findViewById(R.id.calls_list_row_timer);
			row.timerRow = (TableRow) convertView
					.findViewById(R.id.calls_list_row_timer_table_row);
			row.iconView = (ImageView) convertView
					.findViewById(R.id.calls_list_row_icon);
			row.qualityIndicator = (ImageView) convertView
					.findViewById(R.id.calls_list_row_quality_indicator);

			convertView.setTag(row);

		} else {
			row = (CallRowHolder) convertView.getTag();
		}

		// Every visible field is set on every pass, so a recycled row never keeps the previous
		// call's data.
		row.numberText.setText(describeCall(entry.call));

		// Time view for all calls.
		if (entry.call.isEstablished()) {
			row.timerView.stop();
			// Wall-clock now minus elapsedRealtime gives the offset between the two clocks.
			// Subtracting it from the start time turns a wall-clock start into the elapsedRealtime
			// base the Chronometer counts from. For example, now 1,000,000, elapsed 400,000 and
			// start 940,000 give base 340,000, so the timer shows 60 s.
			long base = Calendar.getInstance().getTimeInMillis()
					- SystemClock.elapsedRealtime();
			base = entry.call.getStartTime() - base;
			row.timerView.setBase(base);
			row.timerView.start();
			row.timerRow.setVisibility(View.VISIBLE);
		} else {
			row.timerView.stop();
			row.timerRow.setVisibility(View.GONE);
		}

		// The icon is set for conference calls and cleared for others, so a recycled row does not
		// keep the one it last held.
		if (entry.call.isInConference()) {
			row.qualityIndicator
					.setImageResource(R.drawable.call_menu_add_conference);
		} else {
			row.qualityIndicator.setImageDrawable(null);
		}

		int stateText = getStateText(entry.call);
		// A 0 means getStateText found no label; setting null clears any text left over from a
		// recycled row.
		if (stateText != 0) {
			row.stateText.setText(stateText);
		} else {
			row.stateText.setText(null);
		}
		row.iconView.setImageResource(getStateIcon(entry.call));
		return convertView;
	}

	public String describeCall(Call call) {
		String description = null;

		// Each member of a conference is described by a recursive call, and the results are joined
		// with newlines, one party per line and with no trailing newline. For example, three
		// members give "A\nB\nC".
		if (call instanceof ConferenceCall) {
			ConferenceCall conference = (ConferenceCall) call;

			int count = conference.getCallCount();
			description = "";

			for (int i = 0; i < count; ++i) {
				description += describeCall(conference.getCall(i));

				if (i < count - 1) {
					description += "\n";
				}
			}
		} else {
			String lookupNumber = call.getRemoteParty().getNumber();

			Contact contact = ContactsRepository.getInstance().findByNumber(
					lookupNumber, true);

			// The fallback order is: a contact name (only when the contact id is 0 or more), then
			// the remote display name, then the raw number. The result can still be null if all
			// three are null.
			if (contact != null && contact.getId() >= 0) {
				description = contact.getName();
			}

			if (description == null)
				description = call.getRemoteParty().getDisplayName();

			if (description == null)
				description = call.getRemoteParty().getNumber();
		}

		return description;
	}

	/**
	 * States 0 and 2 both show the dialing label; state 4 is split by local hold, then remote
	 * hold. Unknown states return 0 (no text).
	 */
	private int getStateText(Call call) {
		int resourceId = 0;

		// Resolve the label for the call's state.
		switch (call.getState()) {
		case 0:
			resourceId = R.string.call_state_dialing;
			break;
		case 2:
			resourceId = R.string.call_state_dialing;
			break;
		case 3:
			resourceId = R.string.call_state_ringing;
			break;
		case 1:
			resourceId = R.string.call_state_incoming;
			break;
		case 4:
			if (call.isOnHold()) {
				resourceId = R.string.call_state_hold;
			} else if (call.isRemoteHold()) {
				resourceId = R.string.call_state_remote_hold;
			} else {
				resourceId = R.string.call_state_active;
			}
			break;
		case 5:
			resourceId = R.string.call_state_disconnected;
			break;
		}

		return resourceId;
	}

	/**
	 * States 2 and 3 keep the outgoing icon. State 4 picks between the video and plain in-call
	 * icons. State 0 and any unlisted state return 0.
	 */
	private int getStateIcon(Call call) {
		int resourceId = R.drawable.ic_list_outgoing;

		switch (call.getState()) {
		case 2:
		case 3:
			break;
		case 1:
			resourceId = R.drawable.ic_list_incoming;
			break;
		case 4:
			resourceId = call.hasVideo() ? R.drawable.ic_list_incall_video
					: R.drawable.ic_list_incall;
			break;
		case 5:
			resourceId = R.drawable.ic_list_hang;
			break;
		default:
			resourceId = 0;
			break;
		}

		return resourceId;
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return entries.size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the CallEntry, so the item and the id are both just the
		// index.
		return position;
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops the stored Context. getView keeps working afterwards because it uses the inflater
	 * built in the constructor.
	 */
	public void clearContext() {
		context = null;
	}

	/**
	 * Call which is currently selected by the user.
	 *
	 * @param call Call which is currently selected by the user.
	 */
	public void setSelectedCall(Call call) {
		this.selectedCall = call;
	}
}
