/*
 * Exposes the SIP service to clients by forwarding each call either straight to a method or field
 * of the held SipService or, for some requests, as a numbered message posted to the service
 * handler, which returns before the work is done. Several methods act under names that differ from
 * what they do: shutdown re-registers, register unregisters, hasAccount activates a license and
 * isRegistered reports the stopped flag. start, stop and unregister2 are synchronized on this
 * binder, so those three never overlap one another. License queries read and may clear the
 * activation code stored by the service's license manager.
 */
package com.jalreto.mcclient.service;

import android.os.Message;

import com.jalreto.config2.ConfigManager;
import com.jalreto.config2.IUAConfig;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.util.StringUtils;

import java.io.File;

/**
 * Client interface of {@link SipService}; each call is passed on to the
 * service or posted to its handler.
 */
final class SipServiceBinder extends ISipServiceStub
{

	/**
	 * Every method reads its state through this reference; the binder keeps no state of its own.
	 */
	private final SipService service;

	/**
	 * Constructs a new <code>SipServiceBinder</code> instance with the
	 * specified SIP service.
	 */
	SipServiceBinder( SipService service )
	{
		super ();
		this.service = service;
	}

	private ConfigManager getRegistration()
	{
		return service.configManager;
	}

	@Override
	public final synchronized void start()
	{
		service.startSip();
	}

	@Override
	public final void registerCallback( ServiceCallback callback )
	{
		FileLogger.logDebug( "SipService", "addListener() called" );

		// A null callback is ignored instead of being added to the shared static call log.
		if ( callback != null )
		{
			SipService.sipCallLog.addListener( callback );
		}
	}

	@Override
	public final void subscribe( java.lang.String accountIdentity )
	{
		service.subscribe( accountIdentity );
	}

	@Override
	public final void subscribeWithTimeout( java.lang.String accountIdentity,
			int timeout )
	{
		service.subscribeWithTimeout( accountIdentity, timeout );
	}

	@Override
	public final void setOption( java.lang.String option, boolean onOff )
	{
		service.setOption( option, onOff );
	}

	@Override
	public final void setOptionWithTimeout( java.lang.String option,
			boolean onOff, int timeout )
	{
		// The three fields are set under the pendingFeature lock, so a reader holding the same lock
		// sees option, flag and timeout from a single call, never a mix of two.
		synchronized (service.pendingFeature)
		{
			service.pendingFeature.setDtmfSequence( option );
			service.pendingFeature.setSecondary( onOff );
			service.pendingFeature.setNumberIndex( timeout );
		}
	}

	@Override
	public final synchronized void stop()
	{
		service.stopSip();
	}

	@Override
	public final void unregisterCallback( ServiceCallback callback )
	{
		FileLogger.logDebug( "SipService", "removeListener() called" );
		if ( callback != null )
			SipService.sipCallLog.removeListener( callback );
	}

	@Override
	public final void unsubscribe( java.lang.String accountIdentity )
	{
		service.unsubscribe( accountIdentity );
	}

	/**
	 * Unlike unsubscribe, this posts message 18 with the identity in obj and the timeout in arg1,
	 * so the caller returns before the handler runs.
	 */
	@Override
	public final void unsubscribeWithTimeout(
			java.lang.String accountIdentity, int timeout )
	{
		Message msg = new Message();
		msg.what = 18;
		msg.obj = accountIdentity;
		msg.arg1 = timeout;
		service.handler.sendMessage( msg );
	}

	/**
	 * With a registration state machine present, this registers only when canRegister allows it
	 * and otherwise does nothing; without one it starts SIP from scratch.
	 */
	@Override
	public final void restart()
	{
		FileLogger.logDebug( "SipService", "register called" );
		if ( service.registrationStateMachine != null )
		{
			if ( SipService.canRegister() )
			{
				service.register();
			}
		}
		else
		{
			service.startSip();
		}
	}

	@Override
	public final void removeAccount( java.lang.String nobody )
	{
		service.removeAccount( nobody );
	}

	/**
	 * Does nothing when no state machine exists; otherwise re-registers if registration is
	 * enabled, or registers when canRegister permits.
	 */
	@Override
	public final void shutdown()
	{
		FileLogger.logDebug( "SipService", "reRegister called" );
		if ( service.registrationStateMachine != null )
		{
			if ( service.isRegistrationEnabled() )
			{
				service.reregister();
			}
			else
			{
				if ( SipService.canRegister() )
				{
					service.register();
				}
			}
		}
	}

	/**
	 * Returns the activation result; only on success is the license stored and, if a state machine
	 * exists, a registration started.
	 */
	@Override
	public final boolean hasAccount( java.lang.String activationCode )
	{
		// the activation code itself is not logged
		FileLogger.logDebug( "SipService", "activate() called" );
		boolean retVal = service.licenseManager.activate( activationCode );

		if ( retVal )
		{
			service.licenseManager.storeLicense();
			{
				if ( service.registrationStateMachine != null )
				{
					service.register();
				}
			}
		}

		return retVal;
	}

	@Override
	public final void register()
	{
		FileLogger.logDebug( "SipService", "unregister() called" );
		service.unregister();
	}

	/**
	 * Posts message 2 when the service is stopped and message 27 when it is running; neither case
	 * does the work inline.
	 */
	@Override
	public final synchronized void unregister2()
	{
		if ( service.stopped )
		{
			FileLogger.logDebug( "SipService", "restart called but not running" );
			service.handler.sendEmptyMessage( 2 );
		}
		else
		{
			FileLogger.logDebug( "SipService", "restart called" );
			service.handler.sendEmptyMessage( 27 );
		}
	}

	@Override
	public final void reconnect()
	{
		// Posts message 13 with Boolean TRUE as its payload for the handler to act on.
		Message msg = new Message();
		msg.what = 13;
		msg.obj = Boolean.valueOf( true );

		service.handler.sendMessage( msg );
	}

	@Override
	public final boolean isRegistered()
	{
		return service.stopped;
	}

	@Override
	public final int getState()
	{
		// Disabled registration is checked first, so it yields 0 even when partial registration
		// would also hold; partial gives 1, anything else 2.
		if ( !service.isRegistrationEnabled() )
		{
			FileLogger.logInfo( "SipService", "NO_REGISTRATION_MODE" );
			return 0;
		}
		else if ( service.isPartialRegistration() )
		{
			FileLogger.logInfo( "SipService", "PARTIAL_REGISTRATION_MODE" );
			return 1;
		}
		else
		{
			FileLogger.logInfo( "SipService", "FULL_REGISTRATION_MODE" );
			return 2;
		}

	}

	@Override
	public final boolean isConnected()
	{

		return service.isConnected();
	}

	@Override
	public final boolean isRunning()
	{

		return service.isRunning();
	}

	@Override
	public final void resetSession()
	{
		service.resetSession();
	}

	@Override
	public final void refresh()
	{
		service.refresh();
	}

	@Override
	public final long getServerTime()
	{

		// Returns 0 when either the time info or its timestamp is null; otherwise the timestamp's
		// getTime value.
		return service.serverTimeInfo != null && service.serverTimeInfo.timestamp != null ? service.serverTimeInfo.timestamp
				.getTime() : 0L;
	}

	@Override
	public final IUAConfig getSession()
	{

		return service.configManager;
	}

	@Override
	public final com.jalreto.mcclient.service.model.CallStateSnapshot getAccount()
	{

		FileLogger.logDebug( "SipService",
				"getSignalingState() called : mCurrentSignalingState: "
						+ service.currentSignalingState );
		return service.currentSignalingState;
	}

	/**
	 * An invalid stored code is wiped from the license manager, the settings and the "ce" file
	 * under the storage path, and an empty string is returned in its place.
	 */
	@Override
	public final String getStatusText()
	{
		String keyFromLicenseFile = service.licenseManager.getActivationCode();
		// an invalid key is cleared everywhere it is stored
		if ( !LicenseManager.isValidActivationCode( keyFromLicenseFile ) )
		{
			service.licenseManager.saveActivationCode( "" );
			SettingsConfig.setLicenseKey( SipService.getContext(), "" );
			LicenseManager.writeEncryptedFile(
					new File( StringUtils.getStoragePath() + "ce" ), "" );
			keyFromLicenseFile = "";
		}
		return keyFromLicenseFile;

	}

	@Override
	public final boolean isSecure()
	{
		boolean ret = false;
		String keyFromLicenseFile = service.licenseManager.getActivationCode();

		// only whether a key is present is logged, not the key
		FileLogger.logDebug( "SipService", "keyFromLicenseFile"
				+ ( keyFromLicenseFile == null || "".equals( keyFromLicenseFile ) ? " (empty)" : " (set)" ) );
		// Validation runs only when there is no license or the key is non-empty; for example, with
		// a license and an empty key the method returns false without checking the key.
		if ( !service.licenseManager.hasLicense() || keyFromLicenseFile != null
				&& !"".equals( keyFromLicenseFile ) )
		{
			if ( !LicenseManager.isValidActivationCode( keyFromLicenseFile ) )
			{
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public final boolean isOnline()
	{
		boolean ret = false;
		// Returns false when no pending feature exists.
		if ( service.pendingFeature != null )
		{

			ret = service.pendingFeature.isActive();
		}
		return ret;
	}

	@Override
	public final boolean isIdle()
	{
		// Returns whatever consumeSimSwitch reports on the service's SIM switch control.
		return service.simSwitchControl.consumeSimSwitch();
	}

	@Override
	public final boolean hasPendingCall()
	{
		// Static check; it does not read this binder's service.
		return SimSwitchControl.hasStoredSimNumber();
	}

	@Override
	public final void flush()
	{
		service.flush();
	}

	@Override
	public final boolean isLocked()
	{
		return service.locked;
	}

	@Override
	public final boolean isAvailable()
	{
		return service.licenseManager.checkTrial2();
	}

	@Override
	public final boolean isInGsmCall()
	{
		return service.isGsmCallActive();
	}

}
