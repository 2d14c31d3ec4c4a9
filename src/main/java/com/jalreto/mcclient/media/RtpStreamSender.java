/*
 * Sends outgoing audio as RTP packets from its own thread. initStream, or configure when
 * rtpSession already exists, records the payload type and packet time, derives frames per packet,
 * creates a PCM or AMR RtpSession and allocates the packet buffers. run then drains whole frames
 * from the audio queue of outputStream and gathers them in frameBuffer until a packet's worth is
 * ready. It builds a packet, a queued DTMF event first and audio otherwise, sends it through the
 * session and sleeps to pace sends to packetInterval. Every packet build updates the shared
 * timestamp, drift and marker fields, and stopSending ends the loop, after which an open recording
 * is flushed and closed.
 */
package com.jalreto.mcclient.media;

import com.jalreto.mcclient.media.rtp.AmrRtpSession;
import com.jalreto.mcclient.media.rtp.AudioFrame;
import com.jalreto.mcclient.media.rtp.PcmRtpSession;
import com.jalreto.mcclient.media.rtp.RtpException;
import com.jalreto.mcclient.media.rtp.RtpSession;
import com.jalreto.platform.storage.file.record.connection.RecordConnection;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public abstract class RtpStreamSender
  extends Thread
{
  public static final float LOW_WATER_FACTOR = 1.6F;
  public static final float HIGH_WATER_FACTOR = 8.0F;
  public static final float BUFFER_RATIO = 1.6666666F;
  public static final int HASH_MULTIPLIER = 31;
  public static final int BYTES_PER_WORD = 32;
  /**
   * Payload type numbers this class branches on; getNumFramesPerPacket accepts only 0, 96 and 97.
   */
  public static final int PAYLOAD_PCMU = 0;
  public static final int PAYLOAD_L16 = 10;
  public static final int PAYLOAD_DYNAMIC_A = 96;
  public static final int PAYLOAD_DYNAMIC_B = 97;
  public static final int PAYLOAD_DTMF = 101;
  protected static final int SAMPLE_RATE = 8000;
  public static final int MIN_BUFFER = 32;
  /**
   * 160 samples is 20 ms at SAMPLE_RATE 8000, and bytesPerFrame defaults to the same 160.
   */
  public static final int FRAME_SIZE_NB = 160;
  public static final int QUEUE_LIMIT = 50;
  public static final int RTP_HEADER_SIZE = 12;
  /**
   * Same value as the default pcmBufferSize, which is 12 frames of 160 bytes.
   */
  public static final int MAX_PACKET_BYTES = 1920;
  public static final int PTIME_DEFAULT_MS = 20;
  public static final int PTIME_MS = 20;
  /**
   * Divisor used for payload type 97 in getNumFramesPerPacket, where the other types divide by
   * PTIME_MS.
   */
  public static final int PTIME_AMR_MS = 30;
  protected static String TAG = RtpStreamSender.class.getSimpleName();
  private boolean amrMode;
  protected RecorderOutputStream outputStream = null;
  protected byte[] pcmBuffer;
  protected byte[] frameBuffer;
  /**
   * Holds one read from the shared queue; run reads every whole frame available into it at once.
   */
  protected int pcmBufferSize = 1920;
  /**
   * Write position in frameBuffer; it grows by bytesPerFrame per copied frame and returns to 0
   * after each packet is sent.
   */
  protected int bufferOffset = 0;
  protected AudioSampleQueue sharedBuffer;
  protected volatile boolean running = false;
  protected int payloadType = 0;
  private SessionParams streamParams;
  private AudioFrameSource codec;
  protected RtpSession rtpSession;
  protected AudioFrame audioPacket;
  protected AudioFrame dtmfPacket;
  protected byte[] headerBytes = new byte[2];
  protected int packetTimeMs = 20;
  protected int samplesPerFrame = 160;
  protected int bytesPerFrame = 160;
  /**
   * Running RTP timestamp in samples; 0 means no packet has been built yet, which is when
   * startTimeMs is taken.
   */
  private long timestamp = 0L;
  protected long startTimeMs = 0L;
  protected long expectedMs = 0L;
  protected long elapsedMs = 0L;
  /**
   * elapsedMs minus expectedMs; above 500 ms the packet builders skip ahead so the stream catches
   * up with the wall clock.
   */
  protected long driftMs = 0L;
  protected int skippedFrames = 0;
  protected int streamMode = 2;
  private RecordConnection recordConn = null;
  private DataOutputStream recordStream = null;
  /**
   * Cleared at the start of each DTMF digit and when a digit finishes, so the next packet built
   * after either carries marker bit 1.
   */
  private boolean markerSent = false;
  /**
   * Milliseconds per packet as given by the caller; also the target sleep between sends.
   */
  protected int packetInterval = -1;
  protected int framesPerPacket = -1;
  private long ssrc = 1L;
  /**
   * FIFO of PacketCounter entries, one per digit; the head is sent until its counter reaches its
   * limit.
   */
  private Vector dtmfQueue = new Vector();
  /**
   * Four-byte DTMF payload rebuilt for every DTMF packet: digit value, a flag byte chosen by
   * isFour, then a 16-bit big-endian duration.
   */
  private byte[] dtmfHeader = new byte[4];
  /**
   * Count of whole-frame bytes taken into pcmBuffer on the current pass; run resets it to 0 after
   * walking those frames.
   */
  protected int snapshotEnd = 0;
  /**
   * Measured in frames: the lagging thresholds multiply it by bytesPerFrame.
   */
  protected int jitterBufferDepth = 2;
  /**
   * Hysteresis flag for pacing: while set, each send is followed by only half a packet interval of
   * sleep.
   */
  protected boolean lagging = false;
  
  /**
   * Sets up a ready-to-run sender in one step by delegating every argument to initStream.
   */
  private RtpStreamSender(int stream_mode, int local_port, String remote_host, int remote_port, int payload_type, int packet_time, AudioFrameSource codec, boolean amr_mode, SessionParams session_params, long ssrc)
    throws IOException
  {
    super("RtpStreamSender");
    initStream(stream_mode, local_port, remote_host, remote_port, payload_type, packet_time, codec, amr_mode, session_params, ssrc);
  }
  
  /**
   * Leaves the sender unconfigured; initStream, or configure plus an existing rtpSession, must run
   * before the thread starts, since run needs sharedBuffer and frameBuffer.
   */
  public RtpStreamSender(String name)
  {
    super(name);
  }
  
  /**
   * Computes (seed + 1) + 31 * seed, that is 32 * seed + 1; for seed 2 that is 3 + 62 = 65.
   */
  public static int hashCombine(int seed)
  {
    return increment(seed) + hashMultiply(seed);
  }
  
  /**
   * Integer division truncates, so 50 ms of PCMU gives 2 frames and 60 ms of type 97 gives 60 / 30
   * = 2; every other payload type, L16 included, throws IllegalArgumentException.
   */
  public static int getNumFramesPerPacket(int packet_time, int payload_type)
  {
    int frames_per_packet = -1;
    if (payload_type == PAYLOAD_PCMU) {
      frames_per_packet = packet_time / PTIME_MS;
    } else if (payload_type == PAYLOAD_DYNAMIC_A) {
      frames_per_packet = packet_time / PTIME_MS;
    } else if (payload_type == PAYLOAD_DYNAMIC_B) {
      frames_per_packet = packet_time / PTIME_AMR_MS;
    } else {
      throw new IllegalArgumentException("getNumFramesPerPacket(): Unknown payload type");
    }
    return frames_per_packet;
  }
  
  /**
   * Builds the session the same way initStream does, choosing the AMR or PCM class by amrMode and
   * sizing it with computePayloadSize, so framesPerPacket and payloadType must already be set.
   */
  private void createSession(int streamMode, int localPort, String destinationIp, int destinationPort)
    throws IOException
  {
    int payloadSize = computePayloadSize(this.framesPerPacket, this.payloadType);
    if (this.amrMode) {
      this.rtpSession = new AmrRtpSession(streamMode, localPort, destinationIp, destinationPort, payloadSize, this.codec, this.streamParams, this.packetInterval, this.payloadType);
    } else {
      this.rtpSession = new PcmRtpSession(streamMode, localPort, destinationIp, destinationPort, payloadSize, this.codec, this.streamParams, this.packetInterval, this.payloadType);
    }
  }
  
  /**
   * Applies the same pacing rule as the send step in run: with jitterBufferDepth 2 and 160-byte
   * frames, more than 640 queued bytes sets lagging and fewer than 320 clears it. Otherwise the
   * sleep is packetInterval minus the time already spent, floored at 0.
   */
  private void throttleSleep(long timeStart, long nBytes)
  {
    long duration = System.currentTimeMillis() - timeStart;
    if (nBytes > (2 + this.jitterBufferDepth) * this.bytesPerFrame) {
      this.lagging = true;
    } else if ((this.lagging) && ((nBytes < this.jitterBufferDepth * this.bytesPerFrame) || (nBytes < this.bytesPerFrame))) {
      this.lagging = false;
    }
    long sleep;
    if (this.lagging) {
      sleep = this.packetInterval / 2;
    } else {
      sleep = this.packetInterval - duration;
    }
    if (sleep < 0L) {
      sleep = 0L;
    }
    try
    {
      // An interrupt only cuts this pause short and is logged; the interrupt is not passed on.
      Thread.sleep(sleep);
    }
    catch (InterruptedException sleepEx)
    {
      if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
        StringUtils.getLogger().log(4, "Exception in " + getClass().getName() + " while trying to sleep: " + sleepEx.toString());
      }
    }
  }
  
  private void sendPacket2(AudioFrame rtpPacket)
    throws RtpException, IOException
  {
    this.rtpSession.sendPacket(rtpPacket);
  }
  
  /**
   * For type 96 the size is 12 plus hashCombine(frames), so 2 frames give 12 + 65 = 77. PCMU gives
   * 172, RTP_HEADER_SIZE plus one 160-byte frame, whatever the frame count; 97 gives 62 and any
   * other type gives 0.
   */
  public static int computePayloadSize(int frames_per_packet, int payload_type)
  {
    int payload_size = 0;
    if (payload_type == PAYLOAD_DYNAMIC_A) {
      payload_size = 12 + hashCombine(frames_per_packet);
    } else if (payload_type == PAYLOAD_PCMU) {
      payload_size = 172;
    } else if (payload_type == PAYLOAD_DYNAMIC_B) {
      payload_size = 62;
    }
    return payload_size;
  }
  
  private static int hashMultiply(int x)
  {
    return 31 * x;
  }
  
  private static int increment(int x)
  {
    return 1 + x;
  }
  
  /**
   * Shares the queue of outputStream with the writer side; when outputStream is null neither
   * sharedBuffer nor pcmBuffer is set, and run would then fail on sharedBuffer.reset().
   */
  private void initSharedBuffer()
  {
    if (this.outputStream != null)
    {
      this.sharedBuffer = this.outputStream.getAudioQueue();
      this.pcmBuffer = new byte[this.pcmBufferSize];
    }
  }
  
  /**
   * Sized to exactly one packet of audio, for example 2 frames of 160 bytes make 320 bytes.
   */
  private void allocateFrameBuffer()
  {
    this.frameBuffer = new byte[this.framesPerPacket * this.bytesPerFrame];
    // the new buffer starts empty
    this.bufferOffset = 0;
  }
  
  private static void noOp() {}
  
  /**
   * 16 bytes is RTP_HEADER_SIZE 12 plus the four-byte dtmfHeader payload.
   */
  private static int dtmfPacketSize()
  {
    return 16;
  }
  
  /**
   * Appends the whole current frameBuffer for payload types 0, 10, 96 and 97 and writes nothing
   * for any other type; a failed write is logged and swallowed so sending goes on. It needs
   * recordStream set whenever recordConn is.
   */
  private void writeRecording()
  {
    if (this.recordConn != null) {
      try
      {
        if (this.payloadType == PAYLOAD_PCMU) {
          this.recordStream.write(this.frameBuffer);
        } else if (this.payloadType == PAYLOAD_L16) {
          this.recordStream.write(this.frameBuffer);
        } else if (this.payloadType == PAYLOAD_DYNAMIC_A) {
          this.recordStream.write(this.frameBuffer);
        } else if (this.payloadType == PAYLOAD_DYNAMIC_B) {
          this.recordStream.write(this.frameBuffer);
        }
      }
      catch (Exception writeEx)
      {
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
          StringUtils.getLogger().log(4, "Failed to write outgoing audio buffer to recording file: " + writeEx.toString());
        }
      }
    }
  }
  
  /**
   * The stream and the connection are closed in separate try blocks, so a failure closing the
   * stream still lets the connection close.
   */
  private void closeRecording()
  {
    if (this.recordConn != null)
    {
      try
      {
        this.recordStream.flush();
        this.recordStream.close();
      }
      catch (Exception closeEx)
      {
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
          StringUtils.getLogger().log(4, "Failed to close fileRecordStream: " + closeEx.toString());
        }
      }
      try
      {
        this.recordConn.close();
      }
      catch (Exception closeEx)
      {
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
          StringUtils.getLogger().log(4, "Failed to close fileRecordConn: " + closeEx.toString());
        }
      }
    }
  }
  
  /**
   * Called once per full frameBuffer. Any queued DTMF digit takes the slot first, and the audio
   * gathered for that slot is not sent, since run resets bufferOffset after the send either way.
   */
  private AudioFrame buildNextPacket()
  {
    if (!this.dtmfQueue.isEmpty())
    {
      this.dtmfPacket.reset();
      if (this.timestamp == 0L) {
        this.startTimeMs = System.currentTimeMillis();
      }
      // One packet's worth of samples; it is also the amount added to the digit's duration
      // counter.
      int deltaTimestamp = this.samplesPerFrame * this.framesPerPacket;
      this.timestamp += deltaTimestamp;
      // Converts samples back to milliseconds: with 160 samples per frame and 20 ms frames, a
      // timestamp of 8000 gives 8000 / 160 * 20 = 1000 ms.
      this.expectedMs = (this.timestamp / this.samplesPerFrame * this.packetTimeMs);
      this.elapsedMs = (System.currentTimeMillis() - this.startTimeMs);
      this.driftMs = (this.elapsedMs - this.expectedMs);
      // more than 500 ms behind the wall clock: skip ahead
      if (this.driftMs > 500L)
      {
        // With one frame per packet and 20 ms frames, a drift of 700 ms skips 700 / 20 = 35
        // packets, adding 35 * 160 = 5600 to the timestamp and to this packet's delta.
        this.skippedFrames = ((int)(this.driftMs / (this.framesPerPacket * this.packetTimeMs)));
        deltaTimestamp += this.samplesPerFrame * this.framesPerPacket * this.skippedFrames;
        this.timestamp += this.samplesPerFrame * this.framesPerPacket * this.skippedFrames;
        AudioFrame.skipSequenceNumbers(this.skippedFrames);
      }
      PacketCounter head = (PacketCounter)this.dtmfQueue.firstElement();
      boolean isNewDigit = false;
      // A head with no count yet marks the first packet of a new digit, which gets the marker bit
      // and a fresh timestamp.
      if (!head.hasCount())
      {
        isNewDigit = true;
        this.markerSent = false;
      }
      this.dtmfPacket.setPayloadType(PAYLOAD_DTMF);
      this.dtmfHeader[0] = head.getPayloadType();
      if (head.isFour()) {
        this.dtmfHeader[1] = -121;
      } else {
        this.dtmfHeader[1] = 7;
      }
      // The duration written is the counter's sum before this packet's delta is added.
      int total = head.getSum();
      this.dtmfHeader[2] = ((byte)(total >> 8 & 0xFF));
      this.dtmfHeader[3] = ((byte)(total & 0xFF));
      head.add(deltaTimestamp);
      this.dtmfPacket.setPayload(this.dtmfHeader, this.dtmfHeader.length);
      this.dtmfPacket.setSequenceNumber(AudioFrame.sequenceNumber);
      this.dtmfPacket.setVersion();
      this.dtmfPacket.setPadding();
      this.dtmfPacket.setExtension();
      this.dtmfPacket.setCsrcCount();
      if (!this.markerSent)
      {
        this.dtmfPacket.setMarker(1);
        this.markerSent = true;
      }
      else
      {
        this.dtmfPacket.setMarker(0);
      }
      if (isNewDigit) {
        // Only the first packet of a digit sets the timestamp, so the following packets of that
        // digit are not stamped with the advancing timestamp.
        this.dtmfPacket.setTimestamp(this.timestamp);
      }
      this.dtmfPacket.setSsrc(this.ssrc);
      // Once the counter reaches its limit the digit is dropped, and clearing markerSent gives the
      // next packet, audio or digit, the marker bit.
      head.increment();
      if (head.isAtLimit())
      {
        this.dtmfQueue.removeElementAt(0);
        this.markerSent = false;
      }
      return this.dtmfPacket;
    }
    // Audio path: the same timestamp, drift and skip steps as the DTMF branch, without the
    // duration counter.
    this.audioPacket.reset();
    if (this.timestamp == 0L) {
      this.startTimeMs = System.currentTimeMillis();
    }
    this.timestamp += this.samplesPerFrame * this.framesPerPacket;
    this.expectedMs = (this.timestamp / this.samplesPerFrame * this.packetTimeMs);
    this.elapsedMs = (System.currentTimeMillis() - this.startTimeMs);
    this.driftMs = (this.elapsedMs - this.expectedMs);
    if (this.driftMs > 500L)
    {
      this.skippedFrames = ((int)(this.driftMs / (this.framesPerPacket * this.packetTimeMs)));
      this.timestamp += this.samplesPerFrame * this.framesPerPacket * this.skippedFrames;
      AudioFrame.skipSequenceNumbers(this.skippedFrames);
    }
    // Takes the current value of AudioFrame's static sequenceNumber, which every sender instance
    // shares.
    this.audioPacket.setSequenceNumber(AudioFrame.sequenceNumber);
    this.audioPacket.setVersion();
    this.audioPacket.setPadding();
    this.audioPacket.setExtension();
    this.audioPacket.setCsrcCount();
    if (!this.markerSent)
    {
      this.audioPacket.setMarker(1);
      this.markerSent = true;
    }
    else
    {
      this.audioPacket.setMarker(0);
    }
    this.audioPacket.setPayloadType(this.payloadType);
    this.audioPacket.setTimestamp(this.timestamp);
    this.audioPacket.setSsrc(this.ssrc);
    if (this.payloadType == PAYLOAD_PCMU) {
      this.audioPacket.setPayload(this.frameBuffer, this.frameBuffer.length);
    } else if (this.payloadType == PAYLOAD_L16) {
      this.audioPacket.setPayload(this.frameBuffer, this.frameBuffer.length);
    } else if (this.payloadType == PAYLOAD_DYNAMIC_A) {
      this.audioPacket.setPayload(this.frameBuffer, this.frameBuffer.length);
    } else if (this.payloadType == PAYLOAD_DYNAMIC_B) {
      this.audioPacket.setPayload(this.frameBuffer, this.frameBuffer.length);
    }
    return this.audioPacket;
  }
  
  /**
   * Produces the audio packet exactly as the audio branch of buildNextPacket does, with the same
   * updates to timestamp, drift and markerSent.
   */
  private AudioFrame buildAudioPacket()
  {
    this.audioPacket.reset();
    if (this.timestamp == 0L) {
      this.startTimeMs = System.currentTimeMillis();
    }
    this.timestamp += this.samplesPerFrame * this.framesPerPacket;
    this.expectedMs = (this.timestamp / this.samplesPerFrame * this.packetTimeMs);
    this.elapsedMs = (System.currentTimeMillis() - this.startTimeMs);
    this.driftMs = (this.elapsedMs - this.expectedMs);
    if (this.driftMs > 500L)
    {
      this.skippedFrames = ((int)(this.driftMs / (this.framesPerPacket * this.packetTimeMs)));
      this.timestamp += this.samplesPerFrame * this.framesPerPacket * this.skippedFrames;
      AudioFrame.skipSequenceNumbers(this.skippedFrames);
    }
    this.audioPacket.setSequenceNumber(AudioFrame.sequenceNumber);
    this.audioPacket.setVersion();
    this.audioPacket.setPadding();
    this.audioPacket.setExtension();
    this.audioPacket.setCsrcCount();
    if (!this.markerSent)
    {
      this.audioPacket.setMarker(1);
      this.markerSent = true;
    }
    else
    {
      this.audioPacket.setMarker(0);
    }
    this.audioPacket.setPayloadType(this.payloadType);
    this.audioPacket.setTimestamp(this.timestamp);
    this.audioPacket.setSsrc(this.ssrc);
    if (this.payloadType == PAYLOAD_PCMU) {
      this.audioPacket.setPayload(this.frameBuffer, this.frameBuffer.length);
    } else if (this.payloadType == PAYLOAD_L16) {
      this.audioPacket.setPayload(this.frameBuffer, this.frameBuffer.length);
    } else if (this.payloadType == PAYLOAD_DYNAMIC_A) {
      this.audioPacket.setPayload(this.frameBuffer, this.frameBuffer.length);
    } else if (this.payloadType == PAYLOAD_DYNAMIC_B) {
      this.audioPacket.setPayload(this.frameBuffer, this.frameBuffer.length);
    }
    return this.audioPacket;
  }
  
  /**
   * Produces the next DTMF packet exactly as the DTMF branch of buildNextPacket does; dtmfQueue
   * must not be empty, since firstElement is read without a check.
   */
  private AudioFrame buildDtmfPacket()
  {
    this.dtmfPacket.reset();
    if (this.timestamp == 0L) {
      this.startTimeMs = System.currentTimeMillis();
    }
    int deltaTimestamp = this.samplesPerFrame * this.framesPerPacket;
    this.timestamp += deltaTimestamp;
    this.expectedMs = (this.timestamp / this.samplesPerFrame * this.packetTimeMs);
    this.elapsedMs = (System.currentTimeMillis() - this.startTimeMs);
    this.driftMs = (this.elapsedMs - this.expectedMs);
    if (this.driftMs > 500L)
    {
      this.skippedFrames = ((int)(this.driftMs / (this.framesPerPacket * this.packetTimeMs)));
      deltaTimestamp += this.samplesPerFrame * this.framesPerPacket * this.skippedFrames;
      this.timestamp += this.samplesPerFrame * this.framesPerPacket * this.skippedFrames;
      AudioFrame.skipSequenceNumbers(this.skippedFrames);
    }
    PacketCounter head = (PacketCounter)this.dtmfQueue.firstElement();
    boolean isNewDigit = false;
    if (!head.hasCount())
    {
      isNewDigit = true;
      this.markerSent = false;
    }
    this.dtmfPacket.setPayloadType(PAYLOAD_DTMF);
    this.dtmfHeader[0] = head.getPayloadType();
    if (head.isFour()) {
      this.dtmfHeader[1] = -121;
    } else {
      this.dtmfHeader[1] = 7;
    }
    int total = head.getSum();
    this.dtmfHeader[2] = ((byte)(total >> 8 & 0xFF));
    this.dtmfHeader[3] = ((byte)(total & 0xFF));
    head.add(deltaTimestamp);
    this.dtmfPacket.setPayload(this.dtmfHeader, this.dtmfHeader.length);
    this.dtmfPacket.setSequenceNumber(AudioFrame.sequenceNumber);
    this.dtmfPacket.setVersion();
    this.dtmfPacket.setPadding();
    this.dtmfPacket.setExtension();
    this.dtmfPacket.setCsrcCount();
    if (!this.markerSent)
    {
      this.dtmfPacket.setMarker(1);
      this.markerSent = true;
    }
    else
    {
      this.dtmfPacket.setMarker(0);
    }
    if (isNewDigit) {
      this.dtmfPacket.setTimestamp(this.timestamp);
    }
    this.dtmfPacket.setSsrc(this.ssrc);
    head.increment();
    if (head.isAtLimit())
    {
      this.dtmfQueue.removeElementAt(0);
      this.markerSent = false;
    }
    return this.dtmfPacket;
  }
  
  /**
   * Only clears the volatile flag; run stops at its next check, between frames or between passes,
   * and then closes any recording.
   */
  public final void stopSending()
  {
    this.running = false;
  }
  
  /**
   * Reconfigures codec and timing without creating a session: it forces amrMode off, keeps the
   * current ssrc and reads rtpSession.getPacketSize(), so rtpSession must already be set or this
   * throws NullPointerException.
   */
  public final void configure(int streamMode, int payload_type, int packet_time, AudioFrameSource codec, boolean enable_vad, SessionParams session_params)
  {
    this.streamMode = streamMode;
    this.payloadType = payload_type;
    this.packetInterval = packet_time;
    this.codec = codec;
    this.amrMode = false;
    this.framesPerPacket = getNumFramesPerPacket(this.packetInterval, this.payloadType);
    this.streamParams = session_params;
    allocateFrameBuffer();
    this.audioPacket = new AudioFrame(this.rtpSession.getPacketSize());
    this.dtmfPacket = new AudioFrame(dtmfPacketSize());
    initSharedBuffer();
  }
  
  /**
   * Runs the setup in dependency order: framesPerPacket must exist before the payload size and
   * frameBuffer are computed, and the session must exist before audioPacket is sized from it.
   * Setting running here lets run enter its loop once the thread starts.
   */
  protected final void initStream(int stream_mode, int local_port, String remote_host, int remote_port, int payload_type, int packet_time, AudioFrameSource codec, boolean amr_mode, SessionParams session_params, long ssrc)
    throws IOException
  {
    this.payloadType = payload_type;
    this.packetInterval = packet_time;
    this.streamMode = stream_mode;
    this.codec = codec;
    this.amrMode = amr_mode;
    this.framesPerPacket = getNumFramesPerPacket(this.packetInterval, this.payloadType);
    this.streamParams = session_params;
    this.ssrc = ssrc;
    int payload_size = computePayloadSize(this.framesPerPacket, this.payloadType);
    if (this.amrMode) {
      this.rtpSession = new AmrRtpSession(stream_mode, local_port, remote_host, remote_port, payload_size, this.codec, this.streamParams, this.packetInterval, this.payloadType);
    } else {
      this.rtpSession = new PcmRtpSession(stream_mode, local_port, remote_host, remote_port, payload_size, this.codec, this.streamParams, this.packetInterval, this.payloadType);
    }
    allocateFrameBuffer();
    this.running = true;
    if (this.rtpSession == null) {
      throw new RuntimeException("RtpStreamSender cannot create rtp packet because RtpSession is null");
    }
    this.audioPacket = new AudioFrame(this.rtpSession.getPacketSize());
    this.dtmfPacket = new AudioFrame(dtmfPacketSize());
    initSharedBuffer();
  }
  
  /**
   * Maps '0'-'9' to 0-9, '*' to 10, '#' to 11 and A-D in either case to 12-15, then queues one
   * PacketCounter. Any other character is logged and rejected with false, and nothing is queued.
   */
  public final boolean addDtmfDigit(char digit)
  {
    byte value = 10;
    if (Character.isDigit(digit))
    {
      value = (byte)Character.digit(digit, 10);
    }
    else
    {
      switch (digit)
      {
      case 'a': 
      case 'A': 
        value = 12;
        break;
      case 'b': 
      case 'B': 
        value = 13;
        break;
      case 'c': 
      case 'C': 
        value = 14;
        break;
      case 'd': 
      case 'D': 
        value = 15;
        break;
      case '*': 
        value = 10;
        break;
      case '#': 
        value = 11;
        break;
      default: 
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
          StringUtils.getLogger().log(2, "Warning: Invalid RFC2833 DTMF value " + digit + " detected, not adding to queue!");
        }
        return false;
      }
    }
    this.dtmfQueue.addElement(new PacketCounter(value));
    return true;
  }
  
  public final RtpSession getRtpSession()
  {
    return this.rtpSession;
  }
  
  /**
   * Sets the frame count used by the lagging thresholds in run and throttleSleep.
   */
  public final void setJitterBufferDepth(int packetCount)
  {
    this.jitterBufferDepth = packetCount;
  }
  
  /**
   * These delegate to outputStream and throw NullPointerException if it was never set.
   */
  public final void startBuffering()
  {
    this.outputStream.pause();
  }
  
  public final void stopBuffering()
  {
    this.outputStream.resume();
  }
  
  public final boolean isBuffering()
  {
    return this.outputStream.isPaused();
  }
  
  public final OutputStream getOutputStream()
  {
    return this.outputStream;
  }
  
  @Override
  public void run()
  {
    AudioFrame packet = null;
    // -19 matches Android's Process.THREAD_PRIORITY_URGENT_AUDIO level.
    android.os.Process.setThreadPriority(-19);
    // Clears whatever accumulated in the queue before sending starts.
    this.sharedBuffer.reset();
    while (this.running) {
      try
      {
        boolean bytesAvailable = false;
        int nBytes = 0;
        int extracted = 0;
        // Reading under the queue's lock gives a consistent available count and read for the
        // writer that shares it.
        synchronized (this.sharedBuffer)
        {
          nBytes = this.sharedBuffer.available();
          if (nBytes >= this.bytesPerFrame)
          {
            // take only whole frames
            extracted = nBytes - nBytes % this.bytesPerFrame;
            this.sharedBuffer.read(this.pcmBuffer, extracted);
            this.snapshotEnd += extracted;
            bytesAvailable = true;
          }
        }
        if (!bytesAvailable)
        {
          if (com.jalreto.stack.api.sip.core.connection.DebugFlags.trace) {
            StringUtils.getLogger().trace("PcmRtpStreamSender.run() there was nothing available from the shared buffer, sleeping 10ms before rechecking.");
          }
          // Nothing sent this pass; a short pause avoids spinning on the empty queue.
          sleep(1L);
        }
        else
        {
          if (com.jalreto.stack.api.sip.core.connection.DebugFlags.trace) {
            StringUtils.getLogger().trace("PcmRtpStreamSender.run() there are " + nBytes + " bytes in shared buffer, extracted " + extracted);
          }
          if ((this.snapshotEnd % this.bytesPerFrame != 0) && 
            (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled)) {
            StringUtils.getLogger().log(2, "WARNING: buffer_snapshot_end is " + this.snapshotEnd + " which is not a multiple of " + this.bytesPerFrame);
          }
          // Walks each frame taken this pass, copying it into frameBuffer and sending once a
          // packet is full; frames left in frameBuffer carry over to the next pass through
          // bufferOffset.
          for (int i = 0; i < this.snapshotEnd; i += this.bytesPerFrame)
          {
            if (!this.running) {
              break;
            }
            if (i + this.bytesPerFrame > this.snapshotEnd)
            {
              if (!com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                break;
              }
              StringUtils.getLogger().log(0, i + " + " + this.bytesPerFrame + " > " + this.snapshotEnd + ", break out of loop");
              break;
            }
            System.arraycopy(this.pcmBuffer, i, this.frameBuffer, this.bufferOffset, this.bytesPerFrame);
            this.bufferOffset += this.bytesPerFrame;
            // Frames are collected in frameBuffer until it holds a whole packet (framesPerPacket
            // frames); bufferOffset is reset after every send.
            if (this.bufferOffset >= this.frameBuffer.length)
            {
              packet = buildNextPacket();
              long timeStart = System.currentTimeMillis();
              try
              {
                if (com.jalreto.stack.api.sip.core.connection.DebugFlags.trace) {
                  StringUtils.getLogger().trace("PcmRtpStreamSender.run() calling sendPacket()");
                }
                sendPacket2(packet);
              }
              catch (Exception sendEx)
              {
                if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                  StringUtils.getLogger().log(4, "Failed to send rtp packet in " + getClass().getName() + " run loop: " + sendEx.toString());
                }
              }
              // Bytes still queued after this frame, based on the count seen before the read; this
              // drives the lagging hysteresis described at throttleSleep.
              long remaining = nBytes - (i + this.bytesPerFrame);
              long duration = System.currentTimeMillis() - timeStart;
              if (remaining > (2 + this.jitterBufferDepth) * this.bytesPerFrame) {
                this.lagging = true;
              } else if ((this.lagging) && ((remaining < this.jitterBufferDepth * this.bytesPerFrame) || (remaining < this.bytesPerFrame))) {
                this.lagging = false;
              }
              long sleep;
              if (this.lagging) {
                sleep = this.packetInterval / 2;
              } else {
                sleep = this.packetInterval - duration;
              }
              if (sleep < 0L) {
                sleep = 0L;
              }
              try
              {
                Thread.sleep(sleep);
              }
              catch (InterruptedException sleepEx)
              {
                if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                  StringUtils.getLogger().log(4, "Exception in " + getClass().getName() + " while trying to sleep: " + sleepEx.toString());
                }
              }
              // The slot is reset even when the send failed, so a failed packet is dropped and not
              // retried.
              this.bufferOffset = 0;
            }
          }
          this.snapshotEnd = 0;
        }
      }
      catch (Exception e)
      {
        // Any other failure in a pass is logged and the loop continues while running stays true.
        StringUtils.logException(TAG, "Exception in run loop: ", e);
      }
    }
    if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
      StringUtils.getLogger().log(1, getClass().getName() + " shutting down.");
    }
    // Same shutdown steps as closeRecording: flush and close the stream, then close the
    // connection, each failure logged on its own.
    if (this.recordConn != null) {
      try
      {
        this.recordStream.flush();
        this.recordStream.close();
      }
      catch (Exception closeEx)
      {
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
          StringUtils.getLogger().log(4, "Failed to close fileRecordStream: " + closeEx.toString());
        }
      }
      try
      {
        this.recordConn.close();
      }
      catch (Exception closeEx)
      {
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
          StringUtils.getLogger().log(4, "Failed to close fileRecordConn: " + closeEx.toString());
        }
      }
    }
  }
}
