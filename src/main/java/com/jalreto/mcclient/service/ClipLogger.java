/*
 * Writes timestamped lines to simple_log.txt under the app storage path, and logIfEnabled does so
 * only while the CLIP log setting is on. openLog has to run first: it sets logFile, which
 * writeLine hands to the inherited appendFile, and it writes a header block. Unlike FileLogger
 * this class keeps no BufferedWriter, so getWriter returns null and setWriter ignores its
 * argument. The only thing the inherited code gets from it is the File returned by getLogFile.
 */
package com.jalreto.mcclient.service;

import android.os.Build;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.VersionInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Calendar;

/**
 * Simple CLIP log, written to simple_log.txt when CLIP logging is enabled.
 */
public final class ClipLogger extends SDCardHandler {

    /**
     * Created lazily by getInstance; the static methods call getInstance only to make sure it
     * exists, and never use the returned object.
     */
    private static ClipLogger instance;
  private static String logFilePath;
  private static File logFile;
  private static final String TAG = "ClipLog";

  /** Returns the current log file path. */
  public static String updateWriter() {
      // Returns null until openLog or reopenLog has set the path. Despite the name, it does not
      // create or change a writer.
      return logFilePath;
  }

  // the CLIP log keeps no writer of its own
  @Override
  protected final void setWriter(BufferedWriter writerRef) {
  }

  @Override
  protected final BufferedWriter getWriter() {
      return null;
  }

  /**
   * Hands the inherited code the File built by openLog or reopenLog. It is null before either has
   * run.
   */
  @Override
  protected final File getLogFile() {
      return ClipLogger.logFile;
  }

  // writeLine should be the only method call seen by other classes
  public static synchronized void logIfEnabled( String text )
  {
      // If CLIP logging is enable then ...
     if( Settings2.isClipLogEnabled() )
     {
      // The returned instance is discarded; the call only guarantees that the singleton has been
      // created before writing.
      ClipLogger.getInstance();
      // This static method is synchronized on ClipLogger.class, so two callers of logIfEnabled
      // never append at the same time.
      ClipLogger.writeLine( text );
     }
  }

  // Open log file
  public static void openLog() {
      ClipLogger.getInstance();

      // The path string and the File come from the same expression, so updateWriter and getLogFile
      // always agree on the target.
      logFilePath = getAppStoragePath() + "simple_log.txt";
      logFile = getFileByPath(getAppStoragePath() + "simple_log.txt");

      // The inherited backup is started before the header lines are written.
      ClipLogger.startPeriodicBackup();

      // Writes the header: opening time, device and OS, app version and build, then a separator
      // row. Each line still gets writeLine's own bracketed timestamp in front.
      ClipLogger.writeLine("Log file opened: " + Calendar.getInstance().getTime().toLocaleString());
        ClipLogger.writeLine("Device: " + Build.DEVICE + ", Model: " + Build.MODEL + ", SW Version: " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE);
        ClipLogger.writeLine("MCClient version: " + VersionInfo.getVersionLabel() + ", Build: " + String.format("%s-%s", "android", "3102") + ", Build Date: 08/09/2012 02:17");
      ClipLogger.writeLine("*************************************************************************************************************************");
  }

  public static void close3() {
  }

  private static void setLogFilePath(String logfilepath) {
      logFilePath = logfilepath;
  }

  private static void writeLine( String line )
  {
      // append the time-stamped line to the log file
      try {
      Calendar now = Calendar.getInstance();

      // Calendar.MONTH is zero-based, hence the +1. No field is zero-padded, so 9:07:03 prints as
      // 9:7:3.
      String nowStr = "[" + now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR) + " "
              + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND) + "]";

      // Puts two spaces between the stamp and the text and ends the line with CRLF. Any exception
      // from appendFile, including one thrown before openLog has set logFile, is dropped by the
      // catch below.
      ClipLogger.appendFile( nowStr + "  " + line + "\r\n", logFile );
      }
      catch (Exception ex ) {
          // don't log failed logging
      }
  }

  /**
   * Synchronized on the class, so concurrent first calls still create only one instance.
   */
  private static synchronized ClipLogger getInstance() {
    if (instance == null) {
      instance = new ClipLogger();
    }
    return instance;
  } //getInstance

    /**
     * Repeats openLog's steps, except that it does not call getInstance first.
     */
    private static void reopenLog() {
        logFilePath = getAppStoragePath() + "simple_log.txt";
      logFile = getFileByPath(getAppStoragePath() + "simple_log.txt");

      ClipLogger.startPeriodicBackup();

      ClipLogger.writeLine("Log file opened: " + Calendar.getInstance().getTime().toLocaleString());
      ClipLogger.writeLine("Device: " + Build.DEVICE + ", Model: " + Build.MODEL + ", SW Version: " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE);
      ClipLogger.writeLine("MCClient version: " + VersionInfo.getVersionLabel() + ", Build: " + String.format("%s-%s", "android", "3102") + ", Build Date: 08/09/2012 02:17");
      ClipLogger.writeLine("*************************************************************************************************************************");
  }

  private static String timestamp() {
    final Calendar now = Calendar.getInstance();
    final String datetime =
        new StringBuilder().append( "[" ).append( now.get(Calendar.DAY_OF_MONTH) ).append('.').append(now.get(Calendar.MONTH) + 1).
        append('.').append( now.get(Calendar.YEAR) ).append(' ').append( now.get(Calendar.HOUR_OF_DAY)).
        append(':').append(now.get(Calendar.MINUTE)).append(':').append(now.get(Calendar.SECOND)).append("]").toString();
    return datetime;
  }

}
