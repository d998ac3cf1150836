/*
 * Mutable bean for one chat contact, filled by ChatDatabase.readContact and passed to the chat
 * tasks. It is Serializable, so instances can travel between components in serialized form. Every
 * field is a primitive, a String, a byte array or the ContactType enum.
 */
package net.melvono.fusiontel.service.chat;

import java.io.Serializable;

public class HubContact implements Serializable{
  /**
   * id can be set, but this class exposes no getter for it.
   */
  private long id;
  private String name;
  private String displayName;
  private String jid;
  private int presence;
  /**
   * Stays null until setType is called. ContactType.fromValue maps a stored integer to a type.
   */
  private ContactType type;
  private String lastMessage;
  /**
   * status likewise has only a setter.
   */
  private String status;
  private long accountId;

  private byte[] avatar;

  private int unreadCount;

  public void setId(long id) {
    this.id = id;
  }

  public long getAccountId() {
    return accountId;
  }

  public void setAccountId(long accountId) {
    this.accountId = accountId;
  }

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getJid() {
    return jid;
  }
  public void setJid(String jid) {
    this.jid = jid;
  }

  public int getPresence() {
    return presence;
  }

  public void setPresence(int presence) {
    this.presence = presence;
  }

  public String getLastMessage() {
    return lastMessage;
  }

  public void setLastMessage(String lastMessage) {
    this.lastMessage = lastMessage;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public byte[] getAvatar() {
    return avatar;
  }

  public void setAvatar(byte[] avatar) {
    this.avatar = avatar;
  }

  public ContactType getType() {
    return type;
  }

  public void setType(ContactType type) {
    this.type = type;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  public void setUnreadCount(int unreadCount) {
    this.unreadCount = unreadCount;
  }

  @Override
  public String toString() {
    // Returns only the jid, so logging or string concatenation shows the jid, or "null" when it is
    // unset.
    return getJid();
  }
}
