package net.melvono.fusiontel.settings.social;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds references to the views of a message row: avatar, address, message text, status icon and
 * date. It exposes them through getters and setters so that a row's views are looked up only once.
 */
class MessageViewHolder
{
	private ImageView	avatar;
	private TextView	address;
	private TextView	messageText;
	/**
	 * The status icon has no counterpart in MessageRowHolder, which holds only the other four
	 * views.
	 */
	private ImageView	statusIcon;
	private TextView	date;

	public ImageView getAvatar()
	{
		return avatar;
	}

	public void setAvatar(ImageView avatar)
	{
		this.avatar = avatar;
	}

	public TextView getAddress()
	{
		return address;
	}

	public void setAddress(TextView address)
	{
		this.address = address;
	}

	public TextView getMessageText()
	{
		return messageText;
	}

	public void setMessageText(TextView messageText)
	{
		this.messageText = messageText;
	}

	public ImageView getStatusIcon()
	{
		return statusIcon;
	}

	public void setStatusIcon(ImageView statusIcon)
	{
		this.statusIcon = statusIcon;
	}

	public TextView getDate()
	{
		return date;
	}

	public void setDate(TextView date)
	{
		this.date = date;
	}
}
