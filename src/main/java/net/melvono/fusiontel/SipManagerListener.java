/*
 * Application-wide observer of SipManager: forwards each lifecycle and registration state to the
 * registration monitor and runs automatic re-registration. A failed registration, when internet is
 * available, reopens the manager and, if autoReregister is on, queues message 1 on
 * VippieApplication.messageHandler, which VippieMessageHandler handles by calling register().
 * VippieApplication.invalidRegAttempts counts failures since the last success and sets the retry
 * delay.
 */
package net.melvono.fusiontel;

import com.voipswitch.sip.SipException;
import com.voipswitch.sip.SipManager;
import com.voipswitch.sip.SipManagerObserver;
import com.voipswitch.sip.SipManagerOpenException;
import com.voipswitch.util.Logger;

import net.melvono.fusiontel.activation.ActivationTrigger;
import net.melvono.fusiontel.util.ActivationNotifier;

class SipManagerListener implements SipManagerObserver
{

	public void onOpen(SipManager sipManager)
	{
		Logger.info("SipManager.onOpen");
		// Registration starts only if the manager is not already registered, so reopening a
		// registered manager does not register again.
		if (!sipManager.isRegistered())
			sipManager.getRegistration().start();
	}

	public void onReady(SipManager sipManager)
	{
		Logger.debug("VippieApplication sipManager ready");
		try
		{
			// A refresh failure is only logged, so the register check below still runs.
			VippieApplication.sipCallsManagerStateHolder.setActive(true);
			VippieApplication.sipCallsManagerStateHolder.refresh();
		}
		catch (SipException e)
		{
			Logger.warn("VippieApplication sipCallsManagerStateHolder refresh error: " + e);
		}
		if (VippieApplication.shouldRegisterOnReady())
		{
			Logger.debug("VippieApplication handleSipManagerRegister");
			VippieApplication.handleSipManagerRegister();
		}
	}

	public void onClose(SipManager sipManager)
	{
		Logger.warn("SipManager.onClose");
		VippieApplication.sipCallsManagerStateHolder.setActive(false);
		// Reports state 0, the same value onRegistrationResult skips retries for.
		VippieApplication.getComponents().getRegistrationMonitor().onRegState(0, null);
	}

	public void onRegistrationStarted(SipManager sipManager)
	{
		Logger.verbose("SipManager.onRegistrationStarted()");
		VippieApplication.getComponents().getRegistrationMonitor().onRegState(-1, null);
		ActivationNotifier.update(VippieApplication.appContext);
	}

	public void onRegistrationResult(SipManager sipManager, int state, int code, String reason)
	{
		// The monitor sees every state, including 0, 200 and 403, before the switch acts on it.
		VippieApplication.getComponents().getRegistrationMonitor().onRegState(state, reason);
		switch (state)
		{
		case 200:
			// Success resets the failure count and cancels any pending retry message.
			VippieApplication.invalidRegAttempts = 0;
			VippieApplication.messageHandler.removeMessages(1);
			VippieApplication.onRegistrationSuccess();
			VippieApplication.getComponents().getActivationManager().onTrigger(ActivationTrigger.ON_SIP_REGISTRATION);
			VippieApplication.getComponents().getRegistrationMonitor().onRegistered();
			break;
		case 403:
			// A 403 schedules no retry and leaves invalidRegAttempts unchanged.
			Logger.debug("VippieApplication Incorrect username/password");
			break;

		default:
			// State 0 skips retries; the break leaves only the switch, so
			// ActivationNotifier.update still runs.
			if (state == 0)
				break;

			boolean hasInternet = VippieApplication.hasInternet();

			Logger.debug(String
					.format("AutoReregister enabled: %b internet: %b invalidRegAttempts: %d",
							VippieApplication.autoReregister, hasInternet, VippieApplication.invalidRegAttempts));
			// With internet, the manager is reopened at once; the delayed retry queued below
			// registers again.
			if (hasInternet)
			{
				VippieApplication.getComponents().getRegistrationMonitor().onRegistrationFailed();
				reopenSipManager();
			}
			if ((!VippieApplication.autoReregister) || (!hasInternet))
			{
				// Without auto-reregister or internet, any queued retry is cancelled and no new
				// one is scheduled.
				VippieApplication.messageHandler.removeMessages(1);
				break;
			}
			scheduleReregister();
		}

		ActivationNotifier.update(VippieApplication.appContext);
	}

	private void reopenSipManager()
	{
		SipManager sipManager = VippieApplication.getSipManager();
		// The manager is closed, then reopened. An open failure is only logged; the delayed retry
		// opens it again.
		sipManager.close();
		try
		{
			sipManager.open();
		}
		catch (SipManagerOpenException e)
		{
			Logger.debug("VippieApplication.onRegistrationResult Problem with open sipManager", e);
		}
	}

	private void scheduleReregister()
	{
		// Delay example: failures 1 to 5 wait 5000 ms; the sixth makes invalidRegAttempts 6, above
		// 5, so it and later ones wait 30000 ms until a 200 resets the count.
		VippieApplication.invalidRegAttempts++;
		int delay = 30000;
		if (VippieApplication.invalidRegAttempts <= 5)
		{
			delay = 5000;
		}
		Logger.debug("Next registration attempt after: " + delay);

		VippieApplication.messageHandler.sendEmptyMessageDelayed(1, delay);
	}
}
