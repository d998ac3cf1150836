/*
 * Receives callbacks from the PJSIP wrapper and republishes each one as a broadcast Intent through
 * SipManager.broadcast, with the callback arguments copied into extras. The registration callback
 * also stores the state in SipManager.regState, which getRegState then reports. The other
 * callbacks keep no state. Events are lost while SipManager has no Context set.
 */
package net.melvono.fusiontel.service.call;

import android.content.Intent;

import com.voipswitch.pjsipwrapper.PJSIPWrapperListener;

final class SipListener
  implements PJSIPWrapperListener
{
  @Override
  public void onRegState(int accountId, int state, String info)
  {
    // Stored before the broadcast goes out, so a receiver that calls SipManager.getRegState sees
    // the new state, unless no account is held, in which case it reads 0.
    SipManager.regState = state;
    Intent intent = new Intent("net.melvono.fusiontel.REGSTATE_CHANGED");
    intent.putExtra("EXTRA_REGSTATE", state);
    intent.putExtra("EXTRA_REGSTATE_INFO", info);
    SipManager.broadcast(intent);
  }

  @Override
  public void onIncomingCall(int callID, String from, boolean videoRequested)
  {
    Intent intent = new Intent("net.melvono.fusiontel.INCOMING_CALL");
    intent.putExtra("EXTRA_CALL_ID", callID);
    intent.putExtra("EXTRA_URI", from);
    intent.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", videoRequested);
    SipManager.broadcast(intent);
  }

  @Override
  public void onCallState(int callId, int state, int prevState, String info)
  {
    Intent intent = new Intent("net.melvono.fusiontel.CALLSTATE_CHANGED");
    intent.putExtra("EXTRA_CALL_ID", callId);
    intent.putExtra("EXTRA_CALLSTATE", state);
    // The previous state travels under EXTRA_STATUS, and receivers read the current state from
    // EXTRA_CALLSTATE.
    intent.putExtra("EXTRA_STATUS", prevState);
    intent.putExtra("EXTRA_STATUS_INFO", info);
    SipManager.broadcast(intent);
  }

  @Override
  public void onMessageReceived(String from, String contentType, String message, String messageId)
  {
    Intent intent = new Intent("net.melvono.fusiontel.MESSAGE_RECEIVED");
    intent.putExtra("EXTRA_MESSAGE_FROM", from);
    intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
    intent.putExtra("EXTRA_MESSAGE_BODY", message);
    intent.putExtra("EXTRA_MESSAGE_ID", messageId);
    SipManager.broadcast(intent);
  }

  @Override
  public void onMessageSendStatus(String to, long confirmationId, int status)
  {
    Intent intent = new Intent("net.melvono.fusiontel.MESSAGE_SEND_STATUS");
    intent.putExtra("EXTRA_MESSAGE_TO", to);
    // The confirmation id is a long here, while onMessageReceived puts a String under the same
    // EXTRA_MESSAGE_ID key, so receivers must read it with the matching typed getter.
    intent.putExtra("EXTRA_MESSAGE_ID", confirmationId);
    intent.putExtra("EXTRA_STATUS", status);
    SipManager.broadcast(intent);
  }

  @Override
  public void onMediaState(int callId, int state)
  {
    Intent intent = new Intent("net.melvono.fusiontel.MEDIASTATE_CHANGED");
    intent.putExtra("EXTRA_CALL_ID", callId);
    intent.putExtra("EXTRA_AUDIO_MEDIA_STATE", state);
    SipManager.broadcast(intent);
  }

  @Override
  public void onVideoMode(int callID, int videoMode)
  {
    Intent intent = new Intent("net.melvono.fusiontel.VIDEOMODE_CHANGED");
    intent.putExtra("EXTRA_CALL_ID", callID);
    // An int goes under EXTRA_IS_VIDEO_CALL_REQUESTED here, whereas onIncomingCall stores a
    // boolean under that key; reading it with the wrong typed getter yields the default value.
    intent.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", videoMode);
    SipManager.broadcast(intent);
  }

  @Override
  public void onRemoteVideoOffer(int callID)
  {
    Intent intent = new Intent("net.melvono.fusiontel.INTENT_REMOTE_VIDEO_OFFER");
    intent.putExtra("EXTRA_CALL_ID", callID);
    SipManager.broadcast(intent);
  }

  @Override
  public void onMwi(int msgCount, String content)
  {
    Intent intent = new Intent("net.melvono.fusiontel.MWI");
    intent.putExtra("EXTRA_MESSAGE_BODY", content);
    SipManager.broadcast(intent);
  }

  @Override
  public void onPresence(String uri, int state, String note)
  {
    Intent intent = new Intent("net.melvono.fusiontel.SIP_PRESENCE");
    intent.putExtra("EXTRA_URI", uri);
    intent.putExtra("EXTRA_STATUS", state);
    intent.putExtra("EXTRA_STATUS_INFO", note);
    SipManager.broadcast(intent);
  }

  @Override
  public void onPresenceSubscriptionRequest(String uri)
  {
    Intent intent = new Intent("net.melvono.fusiontel.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
    intent.putExtra("EXTRA_URI", uri);
    SipManager.broadcast(intent);
  }
}
