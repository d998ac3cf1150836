/*
 * Checked exception that SipManager throws when a wrapper call or a host resolution fails.
 */
package net.melvono.fusiontel.service.call;

public class SipException extends Exception
{
  public SipException()
  {
  }

  public SipException(String detailMessage)
  {
    super(detailMessage);
  }
}
