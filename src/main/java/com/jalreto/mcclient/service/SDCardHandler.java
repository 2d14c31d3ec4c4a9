package com.jalreto.mcclient.service;

import android.os.Environment;
import android.util.Log;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class handles general storage operation in the MCC directory.
 */
public abstract class SDCardHandler {
    private static final String TAG = "SDCardHandler";
    
    /**
     * One shared Timer runs the periodic backup task.
     */
    public static Timer timer = new Timer();
    
    public static TimerTask pollTask = null;

    /**
     * These are cached at class load and change only in refreshStorageState(). A read-only mount
     * is available but not writable.
     */
    private static boolean available = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED)
            || Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED_READ_ONLY) ? true : false;

    private static boolean storageWritable = Environment
            .getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true
            : false;

    /**
     * Instances are added by openFileWriter and removed by close2(). The storage refresh and the
     * backup task walk this list.
     */
    static final List instances = Collections
            .synchronizedList(new ArrayList(2));

    /**
     * Ensure a file exists.
     * 
     * @param file
     *            The file to check.
     */
    public static File ensureFileExists(File file) {
        // Nothing happens when storage is not writable or the file exists. The file is returned
        // either way, so callers check exists().
        if (storageWritable && !file.exists()) {
            FileLogger.logDebug(TAG, file.getAbsolutePath()
                    + " does not exist, make a new one");

            // create the directories
            if (!file.getParentFile().exists()) {
                // Parent directories are created before the file, since createNewFile needs them.
                file.getParentFile().mkdirs();
            }

            try {
                if (file.getParentFile().canWrite()) {
                    file.createNewFile();
                } else {
                    StringUtils.log(TAG, "Directory '"
                            + file.getParentFile().getPath()
                            + "' is not writeable!", LogLevel.ERROR);
                }
            } catch (Exception e) {
                // Creation failures are only logged, never thrown.
                FileLogger.logException(e);
            }
        }

        return file;
    }

    /**
     * Closes the writer of this instance if the storage is not writeable,
     * otherwise opens it if not already open.
     */
    private void refreshWriter() {
        if (!storageWritable) {
            if (null != getWriter()) {
                try {
                    getWriter().close();
                    setWriter(null);
                    FileLogger.logDebug(TAG,
                            "File writing on external storage has been closed!");
                } catch (IOException e) {
                    FileLogger.logDebug(TAG,
                            "Error while closing BufferedWriter!");
                }
            }
        } else if (null == getWriter()) {
            try {
                setWriter(new BufferedWriter(new FileWriter(getLogFile(), true)));
                FileLogger.logDebug(TAG,
                        "File writing on external storage has been opened!");
            } catch (IOException e) {
                FileLogger.logDebug(TAG,
                        "Could not create new BufferedWriter for logging!");
            }
        }
    }

    /**
     * Copy the lines of a stream into the file.
     * 
     * @param stream
     *            The stream to read.
     * @param file
     *            The file to write.
     * @param logContent
     *            Whether the copied content is logged as well.
     * @return true if the file was written successfully.
     */
    private static boolean writeStream(InputStream stream, File file,
            boolean logContent) {
        // This returns false without touching the file when storage is not writable.
        boolean result = false;

        if (storageWritable) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer content = new StringBuffer();
            Writer writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(file));
                while (true) {
                    String line = reader.readLine();
                    // Copying stops at the first empty line as well as at end of stream, so
                    // anything after a blank line is not written.
                    if (StringUtils.isEmpty(line)) {
                        break;
                    }
                    writer.write(line + "\n");
                    if (logContent) {
                        content.append(line + "\n");
                    }
                }
                writer.close();
                if (logContent) {
                    FileLogger.logInfo(TAG, content.toString());
                }

                result = true;
            } catch (Exception e) {
                FileLogger.logError(TAG, "Error writing data in " + file.getPath());
            } finally {
                if (null != writer) {
                    try {
                        writer.close();
                    } catch (IOException e) {}
                }
                try {
                    // The reader is always closed, which also closes the passed stream.
                    reader.close();
                } catch (IOException e) {}
            }
        }

        return result;
    }

    /**
     * Open the file writer for this instance
     * 
     * @param file
     *            The file to write.
     * @return true if file opened successfully, otherwise false.
     */
    protected final boolean openFileWriter(File file) {
        boolean success = false;

        // An instance is registered only once, however often it opens a writer.
        if (!instances.contains(this)) {
            instances.add(this);
        }

        // Fails when storage is not writable, or the file is missing or read-only.
        // ensureFileExists can create it first.
        if (storageWritable && file.exists() && file.canWrite()) {
            success = true;

            // Above 1,000,000 bytes, the file is renamed to .bak before opening, so the writer
            // starts on a fresh file.
            if (file.length() > 1000000) {
                // log file is too large (size in bytes)
                backupFile(file);
            }

            try {
                // Append mode keeps the existing log content.
                setWriter(new BufferedWriter(new FileWriter(file, true)));
            } catch (IOException e) {
                success = false;
            }
        }

        return success;
    }

    protected abstract BufferedWriter getWriter();

    protected abstract void setWriter(BufferedWriter writer);

    /**
     * Write a string to the file
     * 
     * @param message
     *            The string to write.
     */
    protected final void write2(String message) throws IOException {
        // Does nothing when storage is not writable. Each message is flushed at once, so it
        // reaches the file without a close.
        if (storageWritable) {
            getWriter().write(message);
            getWriter().flush();
        }
    }

    /**
     * Write the content to the specific file path.
     * 
     * @param content
     * @param file
     * @return true if the files was written successfuly.
     */
    public static boolean writeFile(String content, File file) {
        return writeFileOrAppend(content, file, false);
    }

    /**
     * Write or Append the content to the specific file path.
     * 
     * @param content
     * @param file
     * @param bAppend
     * @return true if the files was written successfuly.
     */
    private static boolean writeFileOrAppend(String content, File file,
            boolean bAppend) {
        boolean result = false;

        // Overwrites unless bAppend is set. Errors are logged and reported as false.
        if (storageWritable) {
            // open & write file
            Writer writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(file, bAppend));
                writer.write(content);
                writer.flush();

                result = true;
            } catch (Exception e) {
                FileLogger.logError(TAG, "Error writing data in " + file.getPath());
            } finally {
                if (null != writer) {
                    try {
                        // close the bufferedWriter
                        writer.close();
                    } catch (Exception e) {
                        FileLogger.logError(TAG, "Error closing the bufferedWriter. ");
                    }
                }
            }
        } else {
            FileLogger.logError(TAG, "Error writing data in " + file.getPath()
                    + "; storageWriteable: " + storageWritable);
        }

        return result;
    }

    public static File getFileByPath(String filePath) {
        return ensureFileExists(new File(filePath));
    }

    public static boolean appendFile(String content, File file) {
        return writeFileOrAppend(content, file, true);
    }

    public static boolean deleteFile(File file) {
        // Returns false when storage is not writable or the file does not exist.
        if (storageWritable && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    public static boolean deleteFileByPath(String filePath) {
        return deleteFile(new File(filePath));
    }

    /**
     * Backups a file if possible. Renames the current file to:
     * <filename>.bak, overwriting an existing one.
     * 
     * @param fileToBackup
     *            The file to be backed up.
     * 
     * @return true if file backup was successful, otherwise false.
     */
    private static boolean backupFile(File fileToBackup) {
        boolean backuped = false;

        if (storageWritable) {
            try {
                // rename current log file
                String path = fileToBackup.getPath();
                // For example, "client.log" becomes "client.log.bak".
                File backupFile = new File(path + ".bak");

                // delete existing backup file
                if (backupFile.exists()) {
                    // Only one backup is kept: the older one is deleted before the rename.
                    backupFile.delete();
                }

                backuped = fileToBackup.renameTo(backupFile);
                if (backuped) {
                    fileToBackup = new File(path);
                }
            } catch (Exception e) {
                // could not backup file
            }
        }

        return backuped;
    }

    /**
     * Update the cached state of the SDCard and close or open the writers of
     * all instances accordingly.
     */
    public static void refreshStorageState() {
        // Mounted means writable and available. Read-only means available only. Any other state
        // means neither.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageWritable = true;
            available = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            available = true;
            storageWritable = false;
        } else {
            storageWritable = false;
            available = false;
        }

        // close all open files if not writeable or open for writing if not open
        Log.d(TAG, "SDCard state changed! Available: " + available
                + ", writeable: " + storageWritable);
        if (null != instances) {
            synchronized (instances) {
            Iterator iterator = instances.iterator();
            while (iterator.hasNext()) {
                final SDCardHandler instance = (SDCardHandler) iterator.next();
                // Writers are closed when storage becomes unwritable. When it is writable,
                // instances without a writer reopen their log file in append mode.
                if (!storageWritable) {
                    if (null != instance.getWriter()) {
                        try {
                            instance.getWriter().close();
                            instance.setWriter(null);
                            FileLogger.logDebug(TAG,
                                    "File writing on external storage has been closed!");
                        } catch (IOException e) {
                            FileLogger.logDebug(TAG,
                                    "Error while closing BufferedWriter!");
                        }
                    }
                } else {
                    // (re)open file if not already open
                    if (null == instance.getWriter()) {
                        try {
                            instance.setWriter(new BufferedWriter(new FileWriter(instance.getLogFile(), true)));
                            FileLogger.logDebug(TAG,
                                    "File writing on external storage has been opened!");
                        } catch (IOException e) {
                            FileLogger.logDebug(TAG,
                                    "Could not create new BufferedWriter for logging!");
                        }
                    }
                }
            } // while
            } // synchronized
        } // if
    }

    /**
     * 
     * @return The path of the external storage direcotry. In most case, this is
     *         the actual sdcard folder.
     */
    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 
     * @return The path of the out-of-app storage direcotry, ends with a '/'.
     */
    public static String getAppStoragePath() {
        // For example, with "/sdcard" as the external directory, the result is
        // "/sdcard/<clientName>/".
        return getExternalStorageDir() + File.separator + MCClient.clientName
                + File.separator;
    }

    public static boolean isAvailable() {
        return available;
    }

    public static boolean isWritable() {
        return storageWritable;
    }

    protected final void backupIfLarge() {
        try {
            // Uses >= 1,000,000, while openFileWriter uses >, so a file of exactly 1,000,000 bytes
            // is rotated only here.
            if (getLogFile().length() >= 1000000) {
                if (backupFile(getLogFile())) {
                    // After the rename, the old writer points at the .bak file, so a new appending
                    // writer is set on the fresh path.
                    setWriter(new BufferedWriter(new FileWriter(getLogFile(), true)));
                }
            }
        } catch (Exception e) {
            Log.d(TAG, getLogFile().getPath()
                    + " could not be read or backed up!");
        }
    }

    protected abstract File getLogFile();

    /** Closes this instance and releases all resources used by this instance. */
    public final void close2() {
        // Unregistered first, so the backup task and the storage refresh no longer reach it. Close
        // errors are ignored.
        instances.remove(this);
        try {
            if (null != getWriter()) {
                getWriter().close();
            }
        } catch (IOException e) {}
    }

    /**
     * Start the SDCardBackupTask.
     */
    public static void startPeriodicBackup() {
        // Only one task runs at a time. It first runs after 1000 ms, then every 600,000 ms (10
        // minutes) at a fixed rate.
        if (pollTask == null) {
            pollTask = new SDCardBackupTask();
            timer.scheduleAtFixedRate(pollTask, 1000, 600000);
        }
    }

    /**
     * Stop the SDCardBackupTask.
     */
    public static void stopPeriodicBackup() {
        if (pollTask != null) {
            // Only the task is cancelled, not the timer, so startPeriodicBackup() can schedule a
            // new one.
            pollTask.cancel();
            pollTask = null;
        }
    }
}
