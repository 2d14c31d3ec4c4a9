package com.jalreto.mcclient.service;

import com.jalreto.mcclient.gui.MCClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

/**
 * Crash log: the stack traces of uncaught exceptions, appended to
 * &lt;clientName&gt;CrashLog.txt in the app storage path.
 */
public final class LogFile extends SDCardHandler {

    private static LogFile instance;
    private static String logFilePath;
    private static File logFile;

    /** Returns the path of the crash log file. */
    public static synchronized String getFilePath() {
        getInstance();
        return logFilePath;
    }

    /** Appends a time-stamped stack trace of the throwable to the crash log file. */
    public static synchronized void appendException(Throwable throwable) {
        getInstance();
        final StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        final Calendar now = Calendar.getInstance();
        final String datetime = (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + " "
                + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND);
        appendFile(datetime + "  " + sw.toString() + "\n", logFile);
    }

    private static LogFile getInstance() {
        if (instance == null) {
            instance = new LogFile();
            // named after the client like the main log file
            String fileAppendTag = MCClient.clientName != null ? MCClient.clientName.replace(" ", "") + "CrashLog" : "unknownCrashLog";
            logFilePath = getAppStoragePath() + fileAppendTag + ".txt";
            logFile = getFileByPath(logFilePath);
        }
        return instance;
    }

    // the crash log keeps no writer of its own; each trace goes through appendFile
    @Override
    protected final void setWriter(BufferedWriter writer) {
    }

    @Override
    protected final BufferedWriter getWriter() {
        return null;
    }

    @Override
    protected final File getLogFile() {
        return LogFile.logFile;
    }
}
