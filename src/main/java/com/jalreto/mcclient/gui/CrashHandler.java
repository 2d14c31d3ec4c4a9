package com.jalreto.mcclient.gui;

import com.jalreto.mcclient.service.LogFile;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class handles any uncaught exceptions: it logs them, tries to
 * recover and then hands them over to the previous default handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler ;

    private final String tag = "ExceptionHandler";

    public CrashHandler() {
        // Captured at construction, so the handler must be created before it is installed as
        // default. Otherwise it would hand over to itself.
        defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler() ;
    }

    /**
     * Converts a stack trace to the string
     * @param throwable The throwable
     * @return The stack trace as string
     */
    private static String stackTraceToString(Throwable throwable) {
        StringWriter traceWriter = new StringWriter() ;
        throwable.printStackTrace( new PrintWriter( traceWriter ) ) ;
        return traceWriter.toString() ;
    }

    /**
     * UncaughtExceptionHandler interface method
     * @param thread The thread in which the exception occured
     * @param exception The exception that occured
     */
    @Override
    public final void uncaughtException( Thread thread, Throwable exception ) {
        FileLogger.logDebug(this.tag, "UncaughtException happened!!!!");

        // Collect & log information about crashing error
        StringWriter exResult = new StringWriter();
        PrintWriter exWriter = new PrintWriter(exResult);
        exception.printStackTrace(exWriter);

        FileLogger.logDebug(this.tag, exResult.toString());
        LogFile.appendException(exception);

        Throwable cause = exception.getCause();

        // Walks the whole cause chain, logging each message and appending each cause to the log
        // file.
        while (cause != null) {
            FileLogger.logDebug(this.tag, cause.getMessage());
            LogFile.appendException(cause);
            cause = cause.getCause();
        }

        // Recovery errors are caught so the hand-over to the previous handler below still runs.
        try {
          StringUtils.recoverFromCrash();
        }
        catch (Exception e) {
          FileLogger.logDebug(this.tag, "Exception in recovery process!!");
          StringUtils.logException(tag, e);
        }

        // Hand over to the previous default handler.
        defaultHandler.uncaughtException(thread, exception);
    }
}
