/*
 * Looks up the call rate for a prefix through the services' CheckRateService and shows the
 * destination, rate and duration. The prefix either comes in the EXTRA_PREFIX extra, or the user
 * enters it. With the extra, the input field and check button are hidden and the lookup starts at
 * once. A RateResultListener is added to the service in onCreate and removed in onDestroy.
 * formatDuration turns a seconds string into hours:minutes:seconds.
 */
package net.melvono.fusiontel.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.R;
import net.melvono.fusiontel.VippieApplication;
import net.melvono.fusiontel.balance.rate.CheckRateListener;
import net.melvono.fusiontel.balance.rate.CheckRateService;
import net.melvono.fusiontel.widget.Button;

public class CheckrateActivity extends Activity {
	
   /**
    * lookupRate reads this field, not prefixEdit, so entered text must be copied here before a
    * lookup.
    */
   String   prefix;
   
   EditText      prefixEdit;
   TextView      destinationView;
   private TextView titleView;
   
   TextView      rateView;
   TextView      durationView;
   private Button checkButton;
   private Button cancelButton;
   private CheckRateService rateChecker;
   
   private CheckRateListener rateListener = new RateResultListener(this);

   Handler handler = new RateHandler(this);
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       rateChecker = VippieApplication.getServices().getCheckRateService();
       if (rateChecker == null) {
           finish();
           return;
       }

       setContentView(R.layout.checkrate);

       // Get the prefix from the intent
       Intent intent = getIntent();
       prefix        = intent.getStringExtra("EXTRA_PREFIX");
       titleView = (TextView) findViewById(R.id.checkrate_title);
       titleView.setText(R.string.checkrate_title);

       prefixEdit      = (EditText) findViewById(R.id.checkrate_prefix);
       destinationView = (TextView)  findViewById(R.id.checkrate_info_destination_value);
       rateView        = (TextView)  findViewById(R.id.checkrate_info_rate_value);
       durationView    = (TextView)  findViewById(R.id.checkrate_info_duration_value);
       checkButton     = (Button)  findViewById(R.id.checkrate_btn_checkrate);
       cancelButton    = (Button)  findViewById(R.id.checkrate_btn_cancel);

       checkButton.setOnClickListener(new CheckRateClickListener(this));
       cancelButton.setOnClickListener(new CancelClickListener(this));
       rateChecker.addListener(rateListener);
       
       if (prefix != null) {
           prefixEdit.setVisibility(View.GONE);
           checkButton.setVisibility(View.GONE);
           lookupRate();
       }

   }
   
   @Override
   protected void onDestroy() {
       super.onDestroy();
       if (rateChecker != null) {
           rateChecker.removeListener(rateListener);
           rateChecker = null;
       }
   }

   protected final void lookupRate() {
       // A null or empty prefix makes this a no-op, and any earlier results stay on screen.
       if ( prefix == null || prefix.length() == 0 ) {
           return;
       }
       
       // Old results are cleared before the request, so stale values never sit beside a new
       // lookup.
       destinationView.setText(null);
       rateView.setText(null);
       durationView.setText(null);
       
       // Failures from checkRate are only logged, and the fields stay empty.
       try {
           rateChecker.checkRate(prefix);
       } catch (Exception e) {
           Logger.error(e);
       }
   }
   
   final String formatDuration(String durationStr) {
       if ( durationStr == null ) {
           return "";
       }
       
       int durationInt = 0;
       try {
           // Non-numeric input such as "abc" is logged and gives an empty string.
           durationInt = Integer.valueOf(durationStr);
       } catch (Exception e) {
           Logger.logFailure("CheckRateActivity: error parsing duration", e);
           return "";
       }
       
       // Splits the seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5, formatted as
       // "1:2:5" with no zero padding.
       int hours = durationInt / 3600;
       int minutes = (durationInt % 3600) / 60;
       int seconds = (durationInt % 3600) % 60;
       
       return String.format("%s:%s:%s", hours, minutes, seconds);

   }
}
