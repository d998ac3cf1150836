/*
 * Posts register (what 1) and refresh (what 2) requests to a ServiceHandler that runs on its own
 * background looper, created on first use.
 */
package net.melvono.fusiontel;

import android.os.Handler;

import net.melvono.fusiontel.util.HandlerThreadHolder;

class RegistrationScheduler
{
	private Handler	handler;

	/**
	 * This should be thread-safe method
	 */
	public void requestRegister()
	{
		getHandler().sendEmptyMessage(1);
	}

	public void stopHandler()
    {
		getHandler().getLooper().quit();
    }

	public void requestRefresh()
	{
		getHandler().sendEmptyMessage(2);
	}

	/**
	 * synchronized so that concurrent first calls build only one thread and handler; later calls
	 * reuse it.
	 */
	private synchronized Handler getHandler()
	{
		if (handler == null)
		{
			HandlerThreadHolder thread = new HandlerThreadHolder();
			handler = new ServiceHandler(thread.getLooper());
		}

		return handler;
	}
}
