package com.jalreto.mcclient.media;

/**
 *
 * Utility class for the audio processing library
 *
 */
public class AudioProcessing
{
	
	static {
        // The native library is loaded once, when the class loads. Every native method below
        // depends on it.
        System.loadLibrary("webrtc_audio_processing");
    }
	
	/*
	 * LIBRARY INITS
	 */
	public AudioProcessing()
	{
		// use default AEC values
		aecInit(8000, 200, 0);
	}
	
	/**
	 * Native counterpart to the aecInit call made in the constructor.
	 */
	public native int destroy();

	/*
	 * INIT ILBC
	 */
	public native int ilbcInit(int frameLengthMs, boolean isEncoder);
	
	/*
	 * INIT AEC
	 */
	public native int aecInit(int sampleRate, int totalDelayMs, int mode);
	
	/*
	 * ILBC DECODE
	 */
	public native int ilbcDecode(short[] pcmData, int offset, byte[] encodedData, int encodedSize);

	/*
	 * ILBC ENCODE
	 */
	public native int ilbcEncode(byte[] encodedData, short[] pcmData, int offset, int pcmSize);

	/*
	 * AEC FILL FAREND data from player audio device
	 */
	public native int aecFillFarend(short[] pcmData, int offset, int pcmSize);
	
	/*
	 * AEC PROCESS data from recorder audio device
	 */
	public native int aecProcess(short[] pcmData, int offset, int pcmSize);
	
}
