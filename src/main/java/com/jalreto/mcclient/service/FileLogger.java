/*
 * Sends log lines to Android logcat, to a text file, or to both, depending on outputTarget, which
 * setLogTarget switches between OFF, TERMINAL and FILE. For FILE, the level methods call the
 * matching android.util.Log method and then append a timestamped line through the inherited
 * write2. For TERMINAL they use logcat only, and for OFF nothing is written, except by
 * logDebugUnfiltered. The static log methods and the instance methods log, debug and trace all
 * lock FileLogger.class and share the singleton from getInstance. openLogFile opens the file
 * through the inherited openFileWriter, and the setWriter override closes any earlier writer
 * before storing the new one.
 */
package com.jalreto.mcclient.service;

import android.util.Log;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

/**
 * Application logging to debugger and/or text file.
 */
public final class FileLogger extends SDCardHandler {

  /**
   * Static and shared by every caller. It is replaced only through setWriter, which closes the
   * previous one first.
   */
  private static BufferedWriter writer;
  private static File logFile;

  private static String logFilePath;

  /**
   * Starts as FILE, so log calls made before openLogFile still take the file branch. Whatever
   * write2 throws there is caught and dropped.
   */
  private static LogTarget outputTarget = LogTarget.FILE;
  private static FileLogger instance;

  private static final String TAG = "WriteLogFile";

  /**
   * Set true only when openFileWriter succeeds and cleared by closeLog. setLogTarget reads it so
   * that it neither reopens an open file nor closes one twice.
   */
  private static boolean logOpened = false;

  /** Returns the current log file path. */
  public static String updateWriter() {
      return logFilePath;
  }

  public static void setLogFilePath(String logfilepath) {
      logFilePath = logfilepath;
  }

  /** Sets the log target: 0 = off, 1 = terminal, 2 = file. */
  public static void setLogTarget(int target) {
    // Values other than 0, 1 and 2 leave the target unchanged. For example, setLogTarget(2) on a
    // closed log opens the file; a later setLogTarget(1) closes it but keeps logcat output.
    switch (target) {
      case 0:
        outputTarget = LogTarget.OFF;
        if (logOpened) {
          closeLog();
        }
        break;
      case 1:
        outputTarget = LogTarget.TERMINAL;
        if (logOpened) {
          closeLog();
        }
        break;
      case 2:
        outputTarget = LogTarget.FILE;
        if (!logOpened) {
          openLogFile();
        }
        break;
    }
  }

  private static LogTarget getLogTarget() {
    return outputTarget;
  }

  /**
   * Only closes the file and clears the flag; outputTarget keeps its value. Called directly while
   * the target is FILE, later log calls still try write2.
   */
  public static void closeLog() {
      getInstance().close2();
      logOpened = false;
  }

  public static synchronized void logException(Exception ee) {
    FileLogger logger = getInstance();
    switch (outputTarget) {
      case FILE:
        try {
          // logError writes to the file too in FILE mode, so the trace lands there twice: once as
          // an E/ line and once raw after the timestamp.
          logError(TAG, stackTraceToString(ee));
          logger.write2(timestamp() + "  " + stackTraceToString(ee));
        } catch (Exception ex) {
        }
        break;
      case TERMINAL:
        logError(TAG, stackTraceToString(ee));
    }
  }

  private void recordException(Exception ee) {
    switch (outputTarget) {
      case FILE:
        try {
          logError(TAG, stackTraceToString(ee));
          write2(timestamp() + "  " + stackTraceToString(ee));
        } catch (Exception ex) {
        }
        break;
      case TERMINAL:
        logError(TAG, stackTraceToString(ee));
    }
  }

  public static synchronized void logDebug(String tag, String message) {
    FileLogger logger = getInstance();
    switch (outputTarget) {
      case FILE:
        try {
          Log.d(tag, message);
          // Line layout example: tag Net, message up, month 3, day 5, 9:07:03 gives "3-5 9:7:3
          // D/Net:  up" followed by a newline. The second space comes from the trailing space that
          // timestamp adds.
          logger.write2(timestamp() + " D/" + tag + ":  " + message + "\n");
        } catch (Exception e) {
        }
        break;
      case TERMINAL:
        Log.d(tag, message);
    }
  }// debug

  /** Writes a debug line to terminal and file whatever the log target is. */
  public static synchronized void logDebugUnfiltered(String tag, String message) {
    // All three targets fall into the same block, so this writes to logcat and attempts the file
    // even when the target is OFF or TERMINAL.
    FileLogger logger = getInstance();
    switch (outputTarget) {
      case FILE:
      case TERMINAL:
      case OFF:
        try {
          Log.d(tag, message);
          logger.write2(timestamp() + " D/" + tag + ":  " + message + "\n");
        }        // try
        catch (Exception ee) {
        }
        break;
    }
  }// debug

  public static synchronized void logError(String tag, String message) {
    FileLogger logger = getInstance();
    switch (outputTarget) {
      case FILE:
        try {
          Log.e(tag, message);
          logger.write2(timestamp() + " E/" + tag + ":  " + message + "\n");
        } catch (Exception e) {
        }
        break;
      case TERMINAL:
        Log.e(tag, message);
    }
  }// error

  public static synchronized void logWarning(String tag, String message) {
    FileLogger logger = getInstance();
    switch (outputTarget) {
      case FILE:
        try {
          Log.w(tag, message);
          logger.write2(timestamp() + " W/" + tag + ":  " + message + "\n");
        } catch (Exception e) {
        }
        break;
      case TERMINAL:
        Log.w(tag, message);
    }
  }// warning

  public static synchronized void logInfo(String tag, String message) {
    FileLogger logger = getInstance();
    switch (outputTarget) {
      case FILE:
        try {
          Log.i(tag, message);
          logger.write2(timestamp() + " I/" + tag + ":  " + message + "\n");
        }        // try
        catch (Exception e) {
        }
        break;
      case TERMINAL:
        Log.i(tag, message);
    }
  }// info

  public static synchronized void logVerbose(String tag, String message) {
    FileLogger logger = getInstance();
    switch (outputTarget) {
      case FILE:
        try {
          Log.v(tag, message);
          logger.write2(timestamp() + " V/" + tag + ":  " + message + "\n");
        } catch (Exception e) {
        }
        break;
      case TERMINAL:
        Log.v(tag, message);
    }
  }// verbose

  private void writeDebug(String tag, String message) {
    switch (outputTarget) {
      case FILE:
        try {
          Log.d(tag, message);
          write2(timestamp() + " D/" + tag + ":  " + message + "\n");
        } catch (Exception ex) {
        }
        break;
      case TERMINAL:
        Log.d(tag, message);
    }
  }// debug

  private void writeDebugUnfiltered(String tag, String message) {
    switch (outputTarget) {
      case FILE:
      case TERMINAL:
      case OFF:
        try {
          Log.d(tag, message);
          write2(timestamp() + " D/" + tag + ":  " + message + "\n");
        }        // try
        catch (Exception ee) {
        }
        break;
    }
  }// debug

  private void writeError(String tag, String message) {
    switch (outputTarget) {
      case FILE:
        try {
          Log.e(tag, message);
          write2(timestamp() + " E/" + tag + ":  " + message + "\n");
        } catch (Exception e) {
        }
        break;
      case TERMINAL:
        Log.e(tag, message);
    }
  }// error

  private void writeWarning(String tag, String message) {
    switch (outputTarget) {
      case FILE:
        try {
          Log.w(tag, message);
          write2(timestamp() + " W/" + tag + ":  " + message + "\n");
        } catch (Exception e) {
        }
        break;
      case TERMINAL:
        Log.w(tag, message);
    }
  }// warning

  private void writeInfo(String tag, String message) {
    switch (outputTarget) {
      case FILE:
        try {
          Log.i(tag, message);
          write2(timestamp() + " I/" + tag + ":  " + message + "\n");
        }        // try
        catch (Exception ee) {
        }
        break;
      case TERMINAL:
        Log.i(tag, message);
    }
  }// info

  private void writeVerbose(String tag, String message) {
    switch (outputTarget) {
      case FILE:
        try {
          Log.v(tag, message);
          write2(timestamp() + " V/" + tag + ":  " + message + "\n");
        } catch (Exception ee) {
        }
        break;
      case TERMINAL:
        Log.v(tag, message);
    }
  }// verbose

  /**
   * Logs a line at a numbered level: 0 debug, 1 info, 2 warning, 3 error, 4 error (exceptions).
   */
  public void log(int level, String message) {
    // The default branch covers 3, 4 and every other value, negatives included, so all of them are
    // logged as errors under StringUtils.LOG_TAG.
    synchronized (FileLogger.class) {
      switch (level) {
        case 0:
          writeDebug(StringUtils.LOG_TAG, message);
          break;
        case 1:
          writeInfo(StringUtils.LOG_TAG, message);
          break;
        case 2:
          writeWarning(StringUtils.LOG_TAG, message);
          break;
        default:
          writeError(StringUtils.LOG_TAG, message);
      }
    }
  }

  /** Logs a debug line. */
  public void debug(String message) {
    synchronized (FileLogger.class) {
      writeDebug(StringUtils.LOG_TAG, message);
    }
  }

  /** Logs a verbose trace line. */
  public void trace(String message) {
    synchronized (FileLogger.class) {
      writeVerbose(StringUtils.LOG_TAG, message);
    }
  }

  /**
   * Synchronized on the class, so only one instance is ever created; the static log methods use it
   * to reach write2.
   */
  public static synchronized FileLogger getInstance() {
    if (instance == null) {
      instance = new FileLogger();
    }
    return instance;
  }// getInstance

  /**
   * Removes files of older names, builds the file name from the client name, opens a writer on it
   * and starts the periodic backup.
   */
  public static void openLogFile() {
      FileLogger logger = getInstance();

      // remove log files of the old naming scheme
      deleteFileByPath(getAppStoragePath() + "AMCSLog.txt");
      deleteFileByPath(getAppStoragePath() + "AMCSCrashLog.txt");
      deleteFileByPath(getAppStoragePath() + "SmartMobilLog.txt");
      deleteFileByPath(getAppStoragePath() + "SmartMobilCrashLog.txt");

      // log file is named after the client
      String fileAppendTag = MCClient.clientName != null ? MCClient.clientName.replace(" ", "") + "Log" : "unknownLog";

      logFile = getFileByPath(getAppStoragePath() + fileAppendTag + ".txt");
      // updateWriter returns this same path.
      logFilePath = getAppStoragePath() + fileAppendTag + ".txt";

      boolean result = logger.openFileWriter(logFile);
      if(result) {
          logOpened = true;
          // This line goes through outputTarget, so with the FILE target it is also written into
          // the file just opened.
          logDebug(TAG, "Success*****************************************");
      }
      else {
          logError(TAG, "Failure opening Log File*****************************************");
      }

      // Runs whether or not opening the writer succeeded.
      startPeriodicBackup();
  }// openLogFile

  private void initLogFile() {
      // remove log files of the old naming scheme
      deleteFileByPath(getAppStoragePath() + "AMCSLog.txt");
      deleteFileByPath(getAppStoragePath() + "AMCSCrashLog.txt");
      deleteFileByPath(getAppStoragePath() + "SmartMobilLog.txt");
      deleteFileByPath(getAppStoragePath() + "SmartMobilCrashLog.txt");

      // log file is named after the client
      String fileAppendTag = MCClient.clientName != null ? MCClient.clientName.replace(" ", "") + "Log" : "unknownLog";

      logFile = getFileByPath(getAppStoragePath() + fileAppendTag + ".txt");
      logFilePath = getAppStoragePath() + fileAppendTag + ".txt";

      boolean result = openFileWriter(logFile);
      if(result) {
          logOpened = true;
          logDebug(TAG, "Success*****************************************");
      }
      else {
          logError(TAG, "Failure opening Log File*****************************************");
      }

      startPeriodicBackup();
  }

  /**
   * Captures the full printStackTrace output, including any cause chain, as one multi-line string.
   */
  private static String stackTraceToString(Exception e) {
    final StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }// stackTraceToString

  /**
   * Month-day then hour:minute:second, no year and no zero padding, with a trailing space; month
   * 3, day 5, 9:07:03 gives "3-5 9:7:3 ".
   */
  private static String timestamp() {
    final Calendar cal = Calendar.getInstance();
    final String datetime =
        new StringBuilder().append(cal.get(Calendar.MONTH) + 1).append('-').append(
            cal.get(Calendar.DAY_OF_MONTH)).append(' ').append(cal.get(Calendar.HOUR_OF_DAY)).append(
            ':').append(cal.get(Calendar.MINUTE)).append(':').append(cal.get(Calendar.SECOND)).append(
            ' ').toString();
    return datetime;
  }// timestamp

  @Override
  protected final void setWriter(BufferedWriter writer) {
    // Closes the old writer before replacing it, so switching files leaves only one open; an
    // IOException on close is ignored.
    if (FileLogger.writer != null) {
      try {
        FileLogger.writer.close();
      } catch (IOException ex) {
        // no action
      }
    }
    FileLogger.writer = writer;
  }// setWriter

  @Override
  protected final BufferedWriter getWriter() {
    return FileLogger.writer;
  }// getWriter

  @Override
  protected final File getLogFile() {
    return FileLogger.logFile;
  }// getLogFile

}// FileLogger
