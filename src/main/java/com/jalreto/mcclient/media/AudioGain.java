/*
 * Scales 16-bit PCM samples in place, from offset for len samples, by a step chosen from a gain
 * code: 1 divides by 1.4, 2 halves, -1 and -2 amplify with clamping, and any other code leaves the
 * samples unchanged.
 */
package com.jalreto.mcclient.media;

public final class AudioGain {
	
	public static void applyGain(short[] outbuffer, int offset, int len, int gain){

    	  switch(gain)
	        {
	            case 1:
                    for(int i=0;i < len;i++)
                    {
                        // The magnitude only shrinks, so no clamp is needed; e.g. 1000 / 1.4 =
                        // 714.28 truncates to 714.
                        outbuffer[i+offset] = (short)((float)outbuffer[i+offset]/1.4);
                    }
	                break;
	            case -1:
                    for(int i=0;i < len;i++)
                    {
                        // The result is clamped to the short range before the cast, e.g. 30000 * 1.4 = 42000
                        // becomes 32767.
                        outbuffer[i+offset] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, outbuffer[i+offset] * 1.4));
                    }
	                break;
	            case 2:
	                for(int i=0;i < len;i++)
	                {
	                    // The arithmetic shift rounds toward negative infinity, e.g. -3 becomes
	                    // -2.
	                    outbuffer[i+offset] >>= 1;
	                }
	                break;
	            case -2:
	                for(int i=0;i < len;i++)
	                {
	                    // The shifted value is clamped to the short range, e.g. 20000 << 1 becomes 32767.
	                    outbuffer[i+offset] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, outbuffer[i+offset] << 1));
	                }
	                break;
	       }

    }

}
