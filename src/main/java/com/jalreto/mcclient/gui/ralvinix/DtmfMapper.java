/*
 * Rewrites a dialled number for the Localizer interface in stages. getValue prefixes the PBX
 * exchange business code to numbers of at least the minimum external length. getValueOrDefault
 * replaces every '+' with the exchange code followed by the international access code.
 * getAlternateValue chains both and, unless auto login is on, wraps the result as user call
 * number, '*', PIN, '%23' (percent-encoded '#') and the number. Settings are read from Settings2
 * on each call, and a failed read is logged and handled as an empty value, so the number passes on
 * with less rewriting.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.Context;

import com.jalreto.mcclient.Settings2;
import com.jalreto.util.Localizer;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

public final class DtmfMapper 
implements
Localizer
{
	
	
	private final Context context;

	private final String tag = "RalvinixDtmfMapper";
	
	private final String mappingKey = "DTMF_MAPPING_INBAND";
	
	
	public DtmfMapper(final Context c) {
		context = c;
	}
	
    private Context getContext() {
    	return context;
    }
 
	@Override
	public final String getValue(String theValue) 
	{
		/* must not convert an international call */
		if (!theValue.startsWith("+") && !theValue.startsWith("*") && !theValue.startsWith("#"))
		{				
			String s = "";
			try{
			 s = Settings2.getMinimumExternalLength();
			}
			catch(Exception ex)
			{
				StringUtils.log(tag, "NO valid MinimumExternalNumberLength found", LogLevel.ERROR);
				StringUtils.logException(tag, ex);
			}
			if (!StringUtils.isEmpty(s))
			{
				int min_length = 0;
				try{
				 min_length = Integer.parseInt(s);
				}
				catch(Exception ex)
				{
					StringUtils.log(tag, " invalid non-numeric stored value for min ext. number length: " + s, LogLevel.ERROR);
					StringUtils.logException(tag, ex);
				}
				
				// A length of 0, whether from a missing or an unparsable setting, disables
				// prefixing; with a minimum of 5 and code "0", "12345" becomes "012345" while
				// "1234" stays unchanged.
				if ((min_length != 0) && (theValue.length() >= min_length))
				{
					String s1 ="";
					try{
						s1 = "" + Settings2.getPbxExchangeBusinessCode();
					}catch(Exception ex)
					{
						StringUtils.log(tag, "NO valid PBXExchangeBuisnessCode value ", LogLevel.ERROR);
						StringUtils.logException(tag, ex);
					}
					theValue = s1 + theValue;
				}
			}
		}
		return theValue;
	}

	@Override
	public final String getValueOrDefault(String theValue, String theKey) 
	{
		// i only detects a '+' here and is then reused as the loop index below.
		int i = theValue.indexOf('+');
		/* is there a '+' in the value ? */
		if (i != -1)
		{
			StringBuffer replace = new StringBuffer();
			try
			{
				replace.append(""+Settings2.getPbxExchangeBusinessCode());
				replace.append(""+Settings2.getPbxInternationalAccessCode());
			}
			catch(Exception ex)
			{
				StringUtils.logException(tag, ex);
			}
			
			StringUtils.log(tag, "length of replace is ? " + replace.length(), LogLevel.INFO);
			// When neither code could be read or both are empty, "00" replaces '+', so "+4930"
			// becomes "004930".
			if (StringUtils.isEmpty(replace.toString()))
				replace.append("00");
			StringBuffer retval = new StringBuffer();
			char[] c = theValue.toCharArray();	
			// Every '+' is replaced, not only a leading one; with codes "0" and "00", "+49"
			// becomes "0049".
			for (i=0; i<c.length; i++)			
			{
				if (c[i] == '+')			
					retval.append(replace.toString());										
				else
					retval.append(c[i]);						
			}
			theValue = retval.toString();
		}
		return theValue;
	}

	@Override
	public final String getAlternateValue(String theValue)
	{
		final String dtmf_default = "DTMF_MAPPING_INBAND";
		// getValue runs first, so a '+' number never gets the exchange prefix from it and is only
		// changed by the '+' replacement.
		String s = getValueOrDefault(getValue(theValue), dtmf_default);
	
		/*
		 * with auto login the mapped number is returned as it is
		 */
		try
		{
			// If the auto-login setting cannot be read, the exception is logged and the credential
			// prefix is still added below.
			if (Settings2.isAutoLoginEnabled())
				return s;
		}
		catch(Exception ex)
		{
			StringUtils.log(tag, "NO Valid value for RalvinixAutoLogin", LogLevel.ERROR);
			StringUtils.logException(tag, ex);
		}
		// An empty or unreadable call number or PIN is left out but the separators stay; number
		// "123", empty PIN and mapped "4711" give "123*%234711".
		StringBuffer placeholder = new StringBuffer();
		
		String s1ucn="";
		try 
		{
			s1ucn = Settings2.getUserCallNumber();
			if (StringUtils.isEmpty(s1ucn))
			{
				StringUtils.log(tag, "Invalid User Call Number : " + s1ucn, LogLevel.ERROR);
			}
			else
				placeholder.append(s1ucn);			
		}
		catch(Exception ex)
		{
			StringUtils.log(tag, "Invalid User Call Number : ", LogLevel.ERROR);
			StringUtils.logException(tag, ex);
		}

		placeholder.append("*");
		String s1pin = "";
		try
		{
		s1pin = Settings2.getPin();
		if (StringUtils.isEmpty(s1pin))
		{
			StringUtils.log(tag, "Invalid Pin :" + s1pin, LogLevel.ERROR);
		}
		else
			placeholder.append(s1pin);
		}				
		catch(Exception ex)
		{
			StringUtils.log(tag, "Invalid Pin :", LogLevel.ERROR);
			StringUtils.logException(tag, ex);
		}
		placeholder.append("%23");
		return placeholder.append(s).toString();
	}
	
}
