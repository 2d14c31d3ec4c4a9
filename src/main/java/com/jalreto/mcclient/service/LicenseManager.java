package com.jalreto.mcclient.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * A license manager.
 * Manages the trial period and the activation of the client.
 */
public final class LicenseManager {
	/** Trial period length in ms. */
	private static final long TRIAL_LENGTH_MS = 30 * 24 * 60 * 60 * 1000L;

	/** Trial period length in ms. */
	public static final long TRIAL_PERIOD_MS = 30 * 24 * 60 * 60 * 1000L;

	/** Logging identifier. */
	private static final String LOG_TAG = "LicenseControl";

	/** The Provided Installation File. */
	private final File internalInstallFile;

	/** The SdCard Installation File. */
	private final File externalInstallFile;

	/** The Provided expiration File. */
	private final File internalExpireFile;

	/** The SdCard expiration File. */
	private final File externalExpireFile;

	private final File keyFile;
	private final File externalKeyFile;

	private static final String DATA_DIR_NAME = ".EIK";
	public static final String INSTALL_FILE_PREFIX = "pi";
	public static final String KEY_FILE_NAME = "ce";
	public static final String INSTALL_TIME_FILE_NAME = "st";

	private static final String ENCRYPTION_PASSWORD = "password123";

	/** The encryption cipher. */
	private static Cipher encryptCipher;

	/** The decryption cipher. */
	private final Cipher decryptCipher;

	/** An instance of a Telephony Manger. */
	private TelephonyManager telephonyManager = null;

	/** The Expiration Scheduler. */
	private DelayedRunner expirationScheduler;

	/** The DES Key Specification. */
	private DESKeySpec keySpec;

	/** The Security Key Factory. */
	private SecretKeyFactory keyFactory;

	private final Context context;

	private final LicenseListener listener;



	/**
	 * Constructor.
	 * @param listener An object to be notified about related event
	 */
	public LicenseManager(Context context, LicenseListener listener) {
		this.context = context;
		this.listener = listener;
		String dataDirAbsolutePath = this.context.getFilesDir().getAbsolutePath();
		StringUtils.log(LOG_TAG, "absolute path of Android App Dir: "
					+ dataDirAbsolutePath, LogLevel.DEBUG);

		new File(SDCardHandler.getAppStoragePath() + DATA_DIR_NAME).mkdir();


		keyFile = new File(dataDirAbsolutePath + File.separator + KEY_FILE_NAME );
		internalExpireFile = new File(
				dataDirAbsolutePath + File.separator + INSTALL_FILE_PREFIX);
		internalInstallFile = new File(
				dataDirAbsolutePath + File.separator + INSTALL_TIME_FILE_NAME);

		externalKeyFile = new File(SDCardHandler.getAppStoragePath()
				+ DATA_DIR_NAME + File.separator + KEY_FILE_NAME);
		externalExpireFile = new File(SDCardHandler.getAppStoragePath()
				+ DATA_DIR_NAME + File.separator + INSTALL_FILE_PREFIX);
		externalInstallFile = new File(SDCardHandler.getAppStoragePath()
				+ DATA_DIR_NAME + File.separator + INSTALL_TIME_FILE_NAME);


		FileLogger.logError(LOG_TAG,"Files exist? " + internalExpireFile.exists() + externalExpireFile.exists());

		encryptCipher = createCipher(Cipher.ENCRYPT_MODE);
		decryptCipher = createCipher(Cipher.DECRYPT_MODE);

		// store the current expire time and license key in the settings
		SettingsConfig.putString(this.context, "LicensingSettings",
				"expire", String.valueOf(readRemainingTime()));

		SettingsConfig.putString(this.context, "LicensingSettings",
				"license_key", getActivationCode());
	}

	/**
	 * Computes the remaining trial time.
	 *
	 * @param expirationFile the file holding the trial length
	 * @param internalInstallFile the file holding the install time
	 *
	 * @return remaining trial time in ms; returns -1 if trial period has
	 *         expired or on error
	 */
	private long computeRemainingTime(File expirationFile, File internalInstallFile) {
		long currentTime = 0;
		long expirationTime = 0;
		long installTime = 0;

		try {
			FileInputStream expIn = new FileInputStream(expirationFile);

			byte[] encryptedExpirationTimeBytes = new byte[(int) expirationFile.length()];

			expIn.read(encryptedExpirationTimeBytes);
			byte[] expirationBytes = decrypt(encryptedExpirationTimeBytes);
			String expireTimeStr = new String(expirationBytes);

			expirationTime = Long.parseLong(expireTimeStr);
			expIn.close();

			FileInputStream inInstallTime = new FileInputStream(
					internalInstallFile);

			byte[] encryptedInstallTimeBytes = new byte[(int) internalInstallFile
			                                            .length()];

			inInstallTime.read(encryptedInstallTimeBytes);
			byte[] installBytes = decrypt(encryptedInstallTimeBytes);
			String installTimeStr = new String(installBytes);

			installTime = Long.parseLong(installTimeStr);
			inInstallTime.close();

			SettingsConfig.setLicenseInstall(this.context, installTime);

			currentTime = System.currentTimeMillis();

			StringUtils.log(LOG_TAG, "currentTime value is ::::" + currentTime
						+ " ("
						+ DateFormat.getDateInstance().format(new Date(
								currentTime)) + ")", LogLevel.DEBUG);
			StringUtils.log(LOG_TAG, "installTime value is ::::" + installTime
						+ " ("
						+ DateFormat.getDateInstance().format(new Date(
								installTime)) + ")", LogLevel.DEBUG);
			StringUtils.log(LOG_TAG, "expirationTime value is ::::"
						+ expirationTime + ", corresponds to "
						+ DateFormat.getDateInstance().format(new Date(
								(installTime + expirationTime))), LogLevel.DEBUG);
			if (installTime > currentTime) {
				// the install time lies in the future, so the clock was
				// set back; the trial is expired
				StringUtils.log(LOG_TAG, "Manipulation detected... Client Expired",
						LogLevel.DEBUG);
				expireClient();
				return -1;
			}

			// code to get the remaining trial time
			if (currentTime - installTime >= expirationTime) {
				StringUtils.log(LOG_TAG, "License Expired because of Expiration Time",
						LogLevel.DEBUG);
				expireClient();
				return -1;
			}

			StringUtils.log(LOG_TAG, "License not yet expired", LogLevel.DEBUG);
			// if we get here,
			// the trial is not expired so return the remaining time
			return (installTime + expirationTime - currentTime);
		} catch (FileNotFoundException ex) {
			StringUtils.log(LOG_TAG,
					"getExpirationTime(): one of the expiration files not found",
					LogLevel.ERROR);
		} catch (IOException ex) {
			StringUtils.log(LOG_TAG,
					"getExpirationTime(): one of the expiration files could not be closed correctly",
					LogLevel.ERROR);
		} catch (NumberFormatException ex) {
			StringUtils.log(LOG_TAG, "getExpirationTime(): error converting time value",
					LogLevel.ERROR);
		}
		return -1;
	}

	/**
	 * Creates a Cipher.
	 *
	 * @param mode
	 *            Cipher mode
	 *
	 * @return a Cipher, or null on error
	 */
	private Cipher createCipher(int mode) {
		Cipher ecipher = null;
		try {
			if (this.keyFactory == null) {
				this.keySpec = new DESKeySpec(ENCRYPTION_PASSWORD.getBytes());
				this.keyFactory = SecretKeyFactory.getInstance("DES");
			}

			SecretKey key = this.keyFactory.generateSecret(this.keySpec);

			// Create the cipher
			ecipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			ecipher.init(mode, key);
		} catch (Exception ex) {
			StringUtils.logException(LOG_TAG, ex);
		}
		return ecipher;
	}

	/**
	 * Copies a file if the storage is ready.
	 *
	 * @param src the source file
	 * @param dst the destination file
	 * @param toExternal whether the destination is on the external storage
	 */
	private static void copyFile(File src, File dst, boolean toExternal) {
		if ((toExternal && SDCardHandler.isWritable() ||
				(!toExternal && SDCardHandler.isAvailable()))) {
			try {
				FileChannel inChannel = new FileInputStream(src).getChannel();
				if (!dst.exists()) {
					if (!dst.getParentFile().exists()) {
						dst.getParentFile().mkdirs();
					}
					try {
						dst.createNewFile();
					} catch (Exception e) {
						FileLogger.logException(e);
					}
				}
				FileChannel outChannel = new FileOutputStream(dst).getChannel();
				outChannel.transferFrom(inChannel, 0, inChannel.size());
				inChannel.close();
				outChannel.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeEncryptedFile(File dst, String value){
		if (false == dst.exists()) {
			if (false == dst.getParentFile().exists()) {
				dst.getParentFile().mkdirs();
			}
			try {
				dst.createNewFile();
			} catch (Exception e) {
				FileLogger.logException(e);
			}
		}
		try {
			FileOutputStream activationFileIn = new FileOutputStream(
					dst);
			activationFileIn.write(encrypt(value.getBytes()));
			activationFileIn.close();
		} catch (Exception e) {
			StringUtils.logException("Util", e);
		}
	}

	/**
	 * Creates Expiration Files if not created yet.
	 *
	 * @param forceCreate whether to recreate existing files
	 * @throws IOException
	 *             if file could not be created
	 */
	private void createExpirationFiles(boolean forceCreate) throws IOException {
		if (internalExpireFile.exists()) {
			if (!forceCreate) {
				copyFile(internalExpireFile, externalExpireFile, true);
				FileLogger.logDebug(LOG_TAG, "return cause internal file exists");
				return;
			}
		} else {
			if (externalExpireFile.exists()) {
				copyFile(externalExpireFile, internalExpireFile, false);
				if (!forceCreate) {
					FileLogger.logDebug(LOG_TAG, "return cause external file exists");
					return;
				}
			}
		}

		StringUtils.log(LOG_TAG, "createDateExpiredFile.....", LogLevel.DEBUG);

		internalExpireFile.createNewFile();

		FileOutputStream expFileIn = new FileOutputStream(internalExpireFile);

		long expire = TRIAL_LENGTH_MS;
		StringUtils.isMultiPbxMode();

		expFileIn.write(encrypt(Long.toString(expire).getBytes()));
		expFileIn.close();
		SettingsConfig.putString(this.context, "LicensingSettings",
				"expire", String.valueOf(expire));


		writeEncryptedFile(externalExpireFile,Long.toString(expire));

		if (internalInstallFile.exists() && !forceCreate) {
			copyFile(internalInstallFile, externalInstallFile, true);
		} else {
			if (!internalInstallFile.exists()
					&& externalInstallFile.exists()) {
				copyFile(externalInstallFile, internalInstallFile, false);
				if (!forceCreate) {
					return;
				}
			}
			internalInstallFile.createNewFile();

			FileOutputStream inInstall = new FileOutputStream(internalInstallFile);
			long currentTime = System.currentTimeMillis();

			inInstall.write(encrypt(Long.toString(currentTime).getBytes()));
			inInstall.close();
			SettingsConfig
					.putString(this.context, "LicensingSettings",
							"install", String.valueOf(currentTime));


			writeEncryptedFile(externalInstallFile,Long.toString(currentTime));

		}
	}

	/**
	 * Validates an activation code against the device-specific code.
	 *
	 * @param code the provided activation code
	 *
	 * @return true if activation code matches the device-specific code
	 */
	public static boolean isValidActivationCode(String code) {
		if (StringUtils.isEmpty(code)) {
			return false;
		}
		return code.equals(getDeviceCode());
	}

	/**
	 * Decrypts bytes.
	 *
	 * @param encrypted
	 *            The bytes to decrypt
	 *
	 * @return the decrypted bytes, or the given bytes if decryption fails
	 */
	private byte[] decrypt(byte[] encrypted) {
		// Decrypt
		try {
			if (decryptCipher != null) {
				encrypted = decryptCipher.doFinal(encrypted);
			}
		} catch (Exception ex) {
			StringUtils.logException(LOG_TAG, ex);
			FileLogger.logDebug(
					LOG_TAG,
					"Cannot decode bytes. Size of the resulting bytes is not a multiple of the cipher block size!");
		}

		return encrypted;
	}

	/**
	 * Encrypts bytes.
	 *
	 * @param encrypted
	 *            The bytes to encrypt
	 *
	 * @return the encrypted bytes, or the given bytes if encryption fails
	 */
	private static byte[] encrypt(byte[] encrypted) {
		// Encrypt
		try {
			if (encryptCipher != null) {
				encrypted = encryptCipher.doFinal(encrypted);
			}
		} catch (Exception ex) {
			StringUtils.logException(LOG_TAG, ex);
		}

		return encrypted;
	}

	/**
	 * Notifies the listener that license has expired.
	 */
	final void onLicenseExpired() {
		StringUtils.log(LOG_TAG, "licenseExpired", LogLevel.DEBUG);

		SettingsConfig.putString(this.context, "LicensingSettings",
				"license_key", "");

		writeEncryptedFile(keyFile,"");
		writeEncryptedFile(externalKeyFile,"");

		if (listener != null){
			listener.onExpired();
		}
	}

	/**
	 * Determines if this device has been activated.
	 *
	 * @return <CODE>true</CODE> if the device has been activated,
	 *         <CODE>false</CODE> otherwise
	 */
	final boolean isActivated2() {
		String savedActivationCode = getActivationCode();
		return (savedActivationCode != null) &&
				(savedActivationCode.equals(getDeviceCode()));
	}

	/**
	 * Determines if the client may be used: activated, or within the trial.
	 *
	 * @return <CODE>true</CODE> if activated or the trial still runs
	 */
	final boolean hasLicense() {
		return isActivated2() || checkTrial2();
	}

	/**
	 * Reads the remaining trial time from the expiration files.
	 *
	 * @return remaining trial time in ms, or -1
	 */
	private long readRemainingTime() {
		long expirationTime;

		if (internalExpireFile.exists() && internalInstallFile.exists()) {
			FileLogger.logError(LOG_TAG, ":::::::reading mExpirationFile Internal:::::::" );

			copyFile(internalExpireFile, externalExpireFile, true);
			copyFile(internalInstallFile, externalInstallFile, true);
			expirationTime = computeRemainingTime(internalExpireFile, internalInstallFile);
		} else if (externalExpireFile.exists() && externalInstallFile.exists()) {
			FileLogger.logError(LOG_TAG, ":::::::reading mExpirationFile External:::::::" );

			copyFile(externalExpireFile, internalExpireFile, false);
			copyFile(externalInstallFile, internalInstallFile, false);
			expirationTime = computeRemainingTime(externalExpireFile, externalInstallFile);
		} else {
			FileLogger.logError(LOG_TAG, ":::::::return -1:::::::" );
			return -1;
		}

		return expirationTime;
	}

	/**
	 * Starts expiration timer.
	 * Sets the license expiration timer.
	 *
	 * @return
	 * 		<CODE>true</CODE> if the expiration timer is set,
	 *          <CODE>false</CODE> otherwise
	 */
	private boolean startExpirationTimer() {
		boolean startTimer = true;

		long remainingTime = readRemainingTime();

		if (remainingTime < 0) {
			startTimer = false;
		} else {
			// Schedule the expiration task.
			this.expirationScheduler = new DelayedRunner();

			StringUtils.log(LOG_TAG,
					"Going to launch the expiration thread scheduler with delay of "
					+ remainingTime + "ms ("
					+ (double) remainingTime / (24 * 60 * 60 * 1000) + " days)", LogLevel.DEBUG);

			expirationScheduler.schedule(new ExpirationTask(this), remainingTime);
		}

		return startTimer;
	}

	/**
	 * Generates a device-specific activation code based on device-specific
	 * information (IMEI).
	 *
	 * @return an activation code, or <CODE>null</CODE>
	 */
	private static String getDeviceCode() {
		String activationCode = null;

		String deviceId = StringUtils.getDeviceId();
		if (!StringUtils.isEmpty(deviceId)) {
			long checkSum = 0;

			int[] prefix = { 9, 4, 6, 2, 5, 8, 7, 1, 0, 4, 1, 9, 3, 4, 7, 5 };
			for (int i = 0; i < deviceId.length() && i < prefix.length; ++i) {
				if (i > 0 && i % 2 == 0) {
					checkSum = checkSum * 10 % 0x100000000L;
				}

				checkSum = (checkSum
						+ (deviceId.charAt(i) - '0' + prefix[i]) % 10) % 0x100000000L;
			}

			activationCode = Integer.toString((int) (checkSum * checkSum
					% 0x100000000L * checkSum % 0x100000000L / 7351L));
		}

		return activationCode;
	}

	final void expireClient() {
		try {
			internalExpireFile.createNewFile();
			FileOutputStream expFileIn = new FileOutputStream(internalExpireFile);
			externalExpireFile.createNewFile();
			FileOutputStream expFileOut = new FileOutputStream(externalExpireFile);

			long expire = 0L;

			byte[] encryptedExpireData = encrypt(Long.toString(expire).getBytes());

			expFileIn.write(encryptedExpireData);
			expFileIn.close();

			SettingsConfig.putString(this.context, "LicensingSettings",
					"expire", String.valueOf(expire));

			expFileOut.write(encryptedExpireData);
			expFileOut.close();
		} catch (Exception ex) {
			StringUtils.log(LOG_TAG, "This must not happen!..... Expire Client Permanentaly failed", LogLevel.ERROR);
			StringUtils.logException(LOG_TAG, ex);
		}
	}

	public final void startCheck2() {
		StringUtils.log( LOG_TAG, "startCheck() called", LogLevel.DEBUG );

		if ( isActivated2() ) {
			StringUtils.log( LOG_TAG, "isActivated() value is"
					+ isActivated2() + ", therefore return", LogLevel.DEBUG );
			SipService.isActivated = true;
			return;
		}
		SipService.isActivated = false;

		try {
			StringUtils.log( LOG_TAG, "createDateExpiredFile() called", LogLevel.DEBUG );

			createExpirationFiles(false);

			StringUtils.log( LOG_TAG, "createDateExpiredFile() finished", LogLevel.DEBUG );
		} catch ( final IOException ex ) {
			StringUtils.log( LOG_TAG, "createDateExpiredFile() errors happened", LogLevel.DEBUG );
			StringUtils.logException( LOG_TAG, ex );

			onLicenseExpired();

			return;
		}

		if ( !checkTrial2() ) {
			StringUtils.log( LOG_TAG, "checkTrial() called", LogLevel.DEBUG);
			SipService.isTrialPeriodExpired = true;

			onLicenseExpired();
		} else {
			SipService.isTrialPeriodExpired = false;

			StringUtils.log( LOG_TAG, "setExpirationTimer() called", LogLevel.DEBUG );

			long remainingTime = readRemainingTime();
			if(remainingTime >= 0){
				this.expirationScheduler = new DelayedRunner();

				StringUtils.log(LOG_TAG,
						"Going to launch the expiration thread scheduler with delay of "
								+ remainingTime + "ms ("
						+ (double) remainingTime / (24 * 60 * 60 * 1000) + " days)", LogLevel.DEBUG);

				this.expirationScheduler.schedule(new ExpirationTask(this), remainingTime);
			}
			StringUtils.log( LOG_TAG, "setExpirationTimer() call finished", LogLevel.DEBUG );

			StringUtils.log( LOG_TAG, "startCheck() finished", LogLevel.DEBUG );
		}
	}

	/**
	 * Keeps a successful activation: the trial's expiration timer no longer applies to it.
	 */
	public final void storeLicense() {
		stopExpirationTimer();
		SipService.isTrialPeriodExpired = false;
	}

	/**
	 * Stops expiration timer.
	 */
	public final void stopExpirationTimer() {
		if (this.expirationScheduler != null) {
			this.expirationScheduler.cancel();
			this.expirationScheduler = null;
		}
	}

	/**
	 * Tries to activate this device.
	 *
	 * @param activationCode to use for activation
	 *
	 * @return <CODE>true</CODE> if this device was successfully activated,
	 *         <CODE>false</CODE> otherwise
	 */
	public final boolean activate(String activationCode) {
		if (!isValidActivationCode(activationCode)) {
			return false;
		}
		return saveActivationCode(activationCode);
	}
	/**
	 * Saves the encrypted activation code internally and, if possible,
	 * on the SD card.
	 *
	 * @param code the activation code
	 * @return <CODE>true</CODE> on success, <CODE>false</CODE> otherwise
	 */
	public final boolean saveActivationCode(String code) {
		try {
			FileOutputStream activationFileIn = new FileOutputStream(keyFile);
			byte[] encrypted = encrypt(code.getBytes());

			activationFileIn.write(encrypted);
			activationFileIn.close();

			SettingsConfig.putString(this.context, "LicensingSettings",
					"license_key", code);

			if ((SDCardHandler.getExternalStorageDir().canWrite())) {
				FileLogger.logDebug(LOG_TAG, "Trying to save ActivationCode into SD Card...");
				if (externalKeyFile.exists() == false
				        && externalKeyFile.getParentFile().exists() == false) {
				        externalKeyFile.getParentFile().mkdirs();
				}

				FileOutputStream externalActivationFileIn =
					new FileOutputStream(externalKeyFile);

				externalActivationFileIn.write(encrypted);
				externalActivationFileIn.close();
			}
			if (!StringUtils.isEmpty(code)) {
				// If we have an activation code it implies a successful remote or local activation.
				SipService.isActivated = true;
			}
		} catch (IOException ex) {
			StringUtils.logException(LOG_TAG, ex);
			return false;
		}
		return true;
	}

	/**
	 * @return true if the trial has not expired or no trial applies
	 */
	public final boolean checkTrial2() {
		if (StringUtils.isFullVersion(MCClient.clientName)) {
			return true;
		}

		long remainingTrialTime = readRemainingTime();

		StringUtils.log(LOG_TAG, "Expiration Time is: " + remainingTrialTime,
				LogLevel.DEBUG);

		if (remainingTrialTime != -1) {
			return true;
		}
		return false;
	}

	public final String getActivationCode() {
        String activationCode = null;

        if (externalKeyFile.exists() || keyFile.exists()) {
            if (keyFile.exists()) {
            	FileLogger.logDebug(LOG_TAG, keyFile+"exists;copy");
            	copyFile(keyFile, externalKeyFile, true);
            	activationCode = readActivationKey2(keyFile);
			} else {
				FileLogger.logDebug(LOG_TAG, keyFile+"does not exist");
				if (externalKeyFile.exists()) {
					FileLogger.logDebug(LOG_TAG, externalKeyFile+"exists");
					copyFile(externalKeyFile, keyFile, false);
				}
				activationCode = readActivationKey2(externalKeyFile);
			}
        }

		return activationCode;
	}

	/**
	 * Reads a (possibly encrypted) activation file.
	 *
	 * @param file
	 *            the file to read
	 *
	 * @return an activation key
	 */
	private String readActivationKey2(File file) {
		FileInputStream activationFileOut = null;
		try {
			activationFileOut = new FileInputStream(file);

			byte[] bytes = new byte[(int) file.length()];
			activationFileOut.read(bytes);

			byte[] decrypted = decrypt(bytes);
			return new String(decrypted);
		} catch (FileNotFoundException ex) {
			FileLogger.logDebug(LOG_TAG, file.getAbsolutePath()+"Not Found");
		} catch (IOException ex) {
			FileLogger.logDebug(LOG_TAG, file.getAbsolutePath()+"IOException");
		} finally {
			if (activationFileOut != null) {
				try {
					activationFileOut.close();
				} catch (IOException ex2) {
					StringUtils.log(
							LOG_TAG,
							"readActivationKey(): Exception while closing FileInputStream: "
									+ ex2.toString(), LogLevel.ERROR);
					StringUtils.logException(LOG_TAG, ex2);
				}

			}
		}
		return null;
	}


	/**
	 * Recreates the expiration files.
	 *
	 * @return <CODE>false</CODE> if the files could not be created
	 */
	public final boolean createExpirationFilesQuietly() {
		try {
			createExpirationFiles(true);
		} catch (IOException ex) {
			StringUtils.logException(LOG_TAG, ex);
			return false;
		}
		return true;
	}
}
