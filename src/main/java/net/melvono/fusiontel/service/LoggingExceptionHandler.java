/*
 * Chains onto an existing uncaught-exception handler: it logs every stack frame of the throwable
 * through Logger, then forwards the same thread and throwable to the handler it replaced, if one
 * was given.
 */
package net.melvono.fusiontel.service;

import com.voipswitch.util.Logger;

public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

    final SipService service;
    private Thread.UncaughtExceptionHandler previousHandler;

    public LoggingExceptionHandler(SipService service, Thread.UncaughtExceptionHandler previousHandler) {
        this.service = service;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null) {
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            if (stackTrace != null) {
                // log each stack frame
                for (StackTraceElement element : stackTrace) {
                    // Each frame becomes one line such as Foo:bar (Foo.java:42); a frame without
                    // source info prints null and a negative line number.
                    Logger.error(String.format("%s:%s (%s:%d)", element.getClassName(),
                            element.getMethodName(), element.getFileName(),
                            element.getLineNumber()));
                }
            }
        }

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

}
