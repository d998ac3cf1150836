/*
 * Represents one row of a message-thread cursor: the message, its contact and a time separator
 * label. fromCursor builds all three from the same row, reading the message columns here, the
 * contact columns through ChatDatabase.readContact, and the TimeSeparator text as stored.
 */
package net.melvono.fusiontel.service.chat;

import android.database.Cursor;

import com.voipswitch.messaging.ContactRecord;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.messages.ChatMessage;
import net.melvono.fusiontel.service.chat.store.ChatDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageThread {
  /**
   * Parses MessageDate text in year-month-day form with a 24-hour clock. Text that does not match
   * yields a null date after logging.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private ContactRecord message;
  private HubContact contact;
  private String separator;

  public MessageThread(ContactRecord message, HubContact contact, String separator) {
    this.message = message;
    this.contact = contact;
    this.separator = separator;
  }

  public ContactRecord getMessage() {
    return message;
  }

  public HubContact getContact() {
    return contact;
  }

  public static MessageThread fromCursor(Cursor cursor) {
    ContactRecord message = readMessage(cursor);
    // readContact reads the contact columns from the same cursor row, so the cursor must stay on
    // that row for all three reads.
    HubContact contact = ChatDatabase.readContact(cursor);
    // The separator text is taken as stored and is null when the column value is null.
    String separator = readSeparator(cursor);
    MessageThread messageThread = new MessageThread(message, contact, separator);
    return messageThread;
  }
  
  private static ContactRecord readMessage(Cursor cursor) {
    long id = cursor.getLong(cursor.getColumnIndex("MessageId"));
    String address = cursor.getString(cursor.getColumnIndex("MessageAddress"));
    String body = cursor.getString(cursor.getColumnIndex("MessageBody"));
    int status = cursor.getInt(cursor.getColumnIndex("MessageStatus"));
    Date date = parseDate(cursor);
    String folder = cursor.getString(cursor.getColumnIndex("MessageFolder"));
    // Built as a ChatMessage with 1 and -1l fixed in two of its arguments. Only id, address, body,
    // date, status and folder come from the row.
    ChatMessage contactRecord = new ChatMessage(id, 1, address, body, date, status, folder, -1l);
    return contactRecord;
  }
  
  private static Date parseDate(Cursor cursor) {
    Date date = null;
    try {
      date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("MessageDate")));
    } catch (ParseException e) {
      Logger.error(e);
    }
    return date;
  }

  /**
   * Delegates to the stored message. fromCursor always supplies a non-null one, while the public
   * constructor accepts whatever is passed.
   */
  public int getStatus() {
    return message.getStatus();
  }

  private static String readSeparator(Cursor cursor) {
    String separator = cursor.getString(cursor.getColumnIndex("TimeSeparator"));
    return separator;
  }

  public String getSeparator() {
    return separator;
  }
}
