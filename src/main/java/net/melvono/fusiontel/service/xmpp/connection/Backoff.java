package net.melvono.fusiontel.service.xmpp.connection;

/**
 * Reconnection period model. Results are multiples of 2 seconds.
 */
class Backoff {

    final ConnectionHandler manager;
    private long delayMs;
    private long attempts;

    Backoff(ConnectionHandler manager)
    {
        this.manager = manager;
        delayMs = 2000;
        attempts = 0;
    }

    public long nextDelay()
    {
        // Starting from 2000, successive calls return 4000, 8000, 16000, 32000, 64000, then 60000
        // every time.
        if (delayMs < 60000) // msec
        {
            delayMs *= 2;
        }
        else
        {
            delayMs = 60000;
        }

        attempts++;
        return delayMs;
    }

    public long getAttempts()
    {
        return attempts;
    }

    /**
	 * Used when connection succeeded: resets the delay and the attempt count.
	 */
	public void reset()
	{
		// Called from notifyConnected, so the next failure starts again at 4000 ms.
		delayMs = 2000;
		attempts = 0;
	}

}
