/*
 * Adapter showing a contact's numbers one row each. Each row has a localized type label and the
 * URI's user name, plus a presence-subscription line for SIP numbers (type 1). Each inflated row
 * keeps a NumberRowHolder in its tag, so its child views are looked up only once. The list passed
 * in is held by reference and read on every call.
 */
package net.melvono.fusiontel.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.voipswitch.contacts.PhoneNumber;
import com.voipswitch.sip.SipUri;

import java.util.List;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;

class ContactNumbersAdapter extends BaseAdapter {
	
	/**
	 * Used only to load resource strings.
	 */
	private Context context;
	
	private LayoutInflater inflater;
	
	private List numbers;

	public ContactNumbersAdapter(Context context, List numbers) {
		this.numbers = numbers;
		this.inflater = LayoutInflater.from(context);	
		this.context = context;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return numbers.size();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return numbers.get(position);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a number when the list changes.
		return position;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View view, ViewGroup parent) {
		
		// Items must be PhoneNumber instances, or the cast fails.
		PhoneNumber number = (PhoneNumber)getItem(position);	
		NumberRowHolder nr;
		
		if (view == null) {
			// A row is inflated only when the list offers no recycled view. Its three text views
			// are found once and kept in the tag.
			view = inflater.inflate(R.layout.contact_info_number_row, null);
			nr = new NumberRowHolder(this);
			nr.typeView = (TextView)view.findViewById(R.id.contacts_info_numbers_type);
			nr.numberView = (TextView)view.findViewById(R.id.contacts_info_numbers_number);
			nr.infoView = (TextView)view.findViewById(R.id.contacts_info_additional_info);
			view.setTag(nr);
		} else {
			// Recycled views must come from this adapter, because the tag is cast to
			// NumberRowHolder.
			nr = (NumberRowHolder)view.getTag();
		}
		
		nr.typeView.setText(phoneTypeLabel(number.getType()));
		nr.numberView.setText(number.getUri().getUserName());
		
		// SIP numbers show their presence subscription state
		if (number.getType() == 1) {
			// A type-1 number must carry a SipUri, or the cast fails.
			String info = describeSubscription((SipUri)number.getUri());
			nr.infoView.setText(info);
			nr.infoView.setVisibility(View.VISIBLE);				
		} else {
			// GONE rather than INVISIBLE, so a recycled SIP row reused for another type collapses
			// the line instead of leaving a blank gap.
			nr.infoView.setVisibility(View.GONE);				
		}
		
		return view;
	}
	
	private String describeSubscription(SipUri contactUri) {
				
		// The presence manager is queried on every bind, so rebinding a row reflects the current
		// subscription state.
		boolean active = VippieApplication.getInstance().getPresenceManager().isSubscribed(contactUri);

		String statusString = context.getResources().getString( active ? R.string.contact_info_presence_subscription_enabled : R.string.contact_info_presence_subscription_disabled);				
		
		// The enabled or disabled word is formatted into the status template string.
		return context.getResources().getString(R.string.contact_info_presence_subscription_status, statusString);
	}
	
	/**
	 * Maps a type code to a label resource: 1 is SIP, 2 home, 3 mobile, 4 work, 5 XMPP, and any
	 * other code gets the other label.
	 */
	private int phoneTypeLabel(int type) {		
		int resId;
		switch (type) {
		case 2:
			resId = R.string.phone_type_home;
			break;
		case 3:
			resId = R.string.phone_type_mobile;
			break;
		case 4:
			resId = R.string.phone_type_work;
			break;
		case 1:
			resId = R.string.phone_type_sip_uri;
			break;
		case 5:
			resId = R.string.phone_type_xmpp;
			break;			
		default:
			resId = R.string.phone_type_other;			
		}
		
		return resId;
	}	
}
