package com.jalreto.mcclient.service;

import com.jalreto.util.StringUtils;

import java.util.TimerTask;

/**
 * <code>RejectCallTask</code>
 * Timer task that force-rejects the current call while a reject is pending.
 */
final class RejectCallTask extends TimerTask
{

	private final SipService service;

	/**
	 * Constructs a new <code>RejectCallTask</code> instance
	 */
	RejectCallTask( SipService service )
	{
		super ();
		this.service = service;
	}

	@Override
	public final void run()
	{
		try
		{
			// The flag is read when the task fires, so a task whose reject is no longer pending
			// does nothing.
			if ( SipService.callRejectPending )
			{
				FileLogger.logError( "SipService",
						( new StringBuilder() ).append(
								"going to force reject the call...... " )
								.toString() );
				service.forceRejectCall();
			}
		}
		catch (Exception e)
		{
			// Exceptions are logged and swallowed, since one escaping run() would end the Timer's
			// thread.
			StringUtils.logException( "SipService", e );
		}
	}

}
