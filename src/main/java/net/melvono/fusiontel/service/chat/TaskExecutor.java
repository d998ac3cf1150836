/*
 * Runs submitted Runnables one at a time, in submission order, on a single background thread.
 */
package net.melvono.fusiontel.service.chat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	TaskExecutor() {
	}

	public void execute(Runnable command) {
		executor.execute(command);
	}

	public void shutdown() {
		if (executor != null) {
			executor.shutdown();
			try {
				// Waits up to 5000 ms for queued tasks. If they have not finished by then, running
				// tasks are interrupted and pending ones are dropped.
				if (!executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
					executor.shutdownNow();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
