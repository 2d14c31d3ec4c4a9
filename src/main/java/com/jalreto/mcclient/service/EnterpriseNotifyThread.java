package com.jalreto.mcclient.service;

import android.os.Message;

import com.jalreto.mcclient.sip.CallThroughNotifyListener;
import com.jalreto.util.Localizer;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

/**
 * <code>EnterpriseNotifyThread</code> posts an FDIAL NOTIFY for a dialed
 * number to the service handler, waits for the server response and reports
 * the outcome back to the service.
 */
final class EnterpriseNotifyThread extends Thread
{

	private final SipService service;
	private final String number; // dialed number
	private final boolean accepted;

	/**
	 * Constructs a new <code>EnterpriseNotifyThread</code> for the specified
	 * dialed number and flag.
	 */
	EnterpriseNotifyThread( SipService service, String number,
			boolean accepted )
	{
		super ();

		this.service = service;

		this.number = number;
		this.accepted = accepted;
	}

	@Override
	public final void run()
	{
		try
		{
			CallThroughNotifyListener callThroughNotifyListener = new CallThroughNotifyListener();
			Localizer localizer = StringUtils.getLocalizer();
			// The number sent is the localizer's alternate value for the dialed number, passed
			// through getValueOrDefault with "DTMF_MAPPING_SIP".
			String altvalue = localizer.getAlternateValue( number );
			altvalue = localizer.getValueOrDefault( altvalue,
					"DTMF_MAPPING_SIP" );

			StringUtils.log( "SipService", "Trying to send FDIAL NOTIFY with number: "
					+ altvalue, LogLevel.DEBUG );
			Message msg = new Message();
			msg.what = 36;
			// The handler for message 36 reads this array in order: number, listener, accepted
			// flag.
			msg.obj = new Object[]
			{ altvalue, callThroughNotifyListener, Boolean.valueOf( accepted ) };
			service.handler.sendMessage( msg );
			// Blocks this thread until the listener is signalled. The response is checked only
			// after that.
			CallThroughNotifyListener.awaitNotify();
			if ( callThroughNotifyListener.isSucceeded() )
			{
				StringUtils.getLogger().debug( ( new StringBuilder() ).append(
						"Server response is OK." ).toString() );
				service.onNotifySucceeded( accepted );
			}
			else
			{
				StringUtils.getLogger().debug( ( new StringBuilder() ).append(
						"Server response is not OK." ).toString() );
				service.onNotifyFailed( accepted );
			}
		}
		catch (Exception e)
		{
			// An exception before the response check means neither onNotifySucceeded nor
			// onNotifyFailed runs.
			StringUtils.logException( "SipService", "Exception occurred while trying to send enterprise call notify: ", e );
		}
	}

}
