/*
 * Scans every message of an incoming SMS broadcast for the word "code" and the word after it. Each
 * match is rebroadcast, limited to this app's package, for SerialInput to fill in.
 */
package net.melvono.fusiontel.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS for an activation code ("code" followed by it) and hands the code on, as
 * ACTION_ACTIVATION_CODE with EXTRA_ACTIVATION_CODE within the app, to the serial screen.
 */
public class ActivationCodeFromSmsBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_ACTIVATION_CODE = "net.melvono.fusiontel.ACTIVATION_CODE";

    public static final String EXTRA_ACTIVATION_CODE = "EXTRA_ACTIVATION_CODE";

    /**
     * Case-insensitive whole word "code", any non-word characters, then the code's word
     * characters: "Your CODE: ab12" yields "ab12".
     */
    private static final Pattern CODE = Pattern.compile("(?i)\\bcode\\W*(\\w+)");

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            // A null body becomes the text "null", which has no match; only the first match in
            // each message is used.
            Matcher code = CODE.matcher(String.valueOf(sms.getMessageBody()));
            if (code.find()) {
                context.sendBroadcast(new Intent(ACTION_ACTIVATION_CODE).setPackage(context.getPackageName())
                        .putExtra(EXTRA_ACTIVATION_CODE, code.group(1)));
            }
        }
    }
}
