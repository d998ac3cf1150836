/*
 * Maps a stored integer contact type to LABEL (0) or REGULAR (1).
 */
package net.melvono.fusiontel.service.chat;

public enum ContactType {
  LABEL(0), REGULAR(1);
  private int value;
  ContactType(int value) {
    this.value = value;
  }
  public static ContactType fromValue(int value) {
    for (ContactType type : ContactType.values()) {
      if (type.getValue() == value) {
        return type;
      }
    }
    // Any other number, for example 2, throws here rather than returning null.
    throw new IllegalStateException("Trying to create unsupported hub contact. Probably error in database");
  }
  
  private int getValue() {
    return value;
  }

}
