package net.melvono.fusiontel.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the avatar, address, text and date views of one message row. MessageAdapter fills it once
 * per inflated row and reads the fields directly when binding.
 */
class MessageRowHolder
{
	public void setAvatar(ImageView avatar)
	{
		this.avatar = avatar;
	}

	public void setAddress(TextView address)
	{
		this.address = address;
	}

	public void setText(TextView text)
	{
		this.text = text;
	}

	public void setDate(TextView date)
	{
		this.date = date;
	}

	ImageView	avatar;

	TextView	address;

	TextView	text;

	TextView	date;
}
