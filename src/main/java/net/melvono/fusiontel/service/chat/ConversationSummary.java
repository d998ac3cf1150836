/*
 * Holds one row of the conversation list as read from a database cursor: name, jid, last message,
 * unread and contact counts, avatar bytes and date. fromCursor looks up each column by name and
 * parses the Date text with the shared pattern. No setters are exposed, so values are fixed at
 * construction.
 */
package net.melvono.fusiontel.service.chat;

import android.database.Cursor;

import com.voipswitch.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversationSummary {
  /**
   * Shared by every fromCursor call. The text in the Date column must match this year-month-day
   * pattern with HH as a 24-hour clock.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private String name;
  private String jid;
  private String lastMessage;
  private int unreadCount;
  private int contactsCount;

  private byte[] avatar;

  private Date date;

  public static ConversationSummary fromCursor(Cursor cursor) {
    // Each column index is looked up by name on every call, and the cursor must already be
    // positioned on a row.
    String name = cursor.getString(cursor.getColumnIndex("Name"));
    // The Jid column is read into number and stored as the jid field.
    String number = cursor.getString(cursor.getColumnIndex("Jid"));
    String lastMessage = cursor.getString(cursor.getColumnIndex("LastMessage"));
    int unreadCount = cursor.getInt(cursor.getColumnIndex("UnreadCount"));
    int contactsCount = cursor.getInt(cursor.getColumnIndex("ContactsCount"));
    // The avatar blob is kept as the raw byte array the cursor returns, with no decoding.
    byte[] avatar = cursor.getBlob(cursor.getColumnIndex("Avatar"));
    Date date = parseDate(cursor);
    ConversationSummary conversationSummary = new ConversationSummary(name, number, lastMessage, unreadCount, contactsCount, avatar, date);
    return conversationSummary;
  }

  private static Date parseDate(Cursor cursor) {
    Date date = null;
    try {
      date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("Date")));
    } catch (ParseException e) {
      Logger.error(e);
    }
    return date;
  }

  public ConversationSummary(String name, String jid, String lastMessage,
      int unreadCount, int contactsCount, byte[] avatar, Date date) {
    super();
    this.name = name;
    this.jid = jid;
    this.lastMessage = lastMessage;
    this.unreadCount = unreadCount;
    this.contactsCount = contactsCount;
    this.avatar = avatar;
    this.date = date;
  }

  public String getName() {
    return name;
  }

  public String getJid() {
    return jid;
  }

  public String getLastMessage() {
    return lastMessage;
  }

  public int getUnreadCount() {
    return unreadCount;
  }
  
  public int getContactsCount() {
    return contactsCount;
  }

  public byte[] getAvatar() {
    return avatar;
  }
  
  public Date getDate() {
    return date;
  }
}
