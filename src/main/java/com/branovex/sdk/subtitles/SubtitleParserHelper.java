/*
 * Bridges a subtitle track to a native parser and renderer: callers post format changes, sample
 * buffers, player positions, flush and dispose requests, which are queued as messages and handled
 * in order by handleMessage on the looper given to the constructor. A format message replaces the
 * current Helper, chosen by the sample MIME type, and tells the native side the subtitle type,
 * plus initialization data for the two DVB types. The text, teletext, DVB and MP4 WebVTT helpers
 * lend out one reusable input buffer that must be enqueued back before the next dequeue succeeds.
 * The CEA-608 helper lends from a pool of ten and parses queued buffers only once the player
 * position reaches their time. The native instance is created in the constructor and disposed by a
 * dispose message or by finalization.
 */
package com.branovex.sdk.subtitles;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * This class helps to work with the JNI based subtitle parser.
 */
class SubtitleParserHelper implements Handler.Callback {
  static final int TYPE_UNKNOWN = -1;
  /**
   * Compared against Format.sampleMimeType in handleFormat to pick a helper; SRT tracks are
   * recognized by the plain-text MIME type.
   */
  public static final String MIME_TYPE_VTT = "text/vtt";
  public static final String MIME_TYPE_MP4_VTT = "application/x-mp4-vtt";
  public static final String MIME_TYPE_TTML = "application/ttml+xml";
  public static final String MIME_TYPE_SRT = "text/plain";
  public static final String MIME_TYPE_CEA608 = "application/cea-608";
  public static final String MIME_TYPE_DVBTTX = "application/dvbttx";
  public static final String MIME_TYPE_DVBSUBS = "application/dvbsubs";

  /**
   * Values accepted by setRenderEdgeType.
   */
  static final int EDGE_TYPE_NONE = 0;
  static final int EDGE_TYPE_OUTLINE = 1;
  static final int EDGE_TYPE_DROP_SHADOW = 2;
  static final int EDGE_TYPE_RAISED = 3;
  static final int EDGE_TYPE_DEPRESSED = 4;

  /**
   * Values accepted by setImageScalingMode.
   */
  static final int IMAGE_SCALE_FILL = 0;
  static final int IMAGE_SCALE_WIDTH_BOTTOM = 1;
  static final int IMAGE_SCALE_WIDTH_TOP = 2;
  static final int IMAGE_SCALE_FIT = 3;

  /**
   * Type codes sent to the native parser through setType and setTypeAndData, both when a format is
   * applied and when a helper is flushed.
   */
  static final int TYPE_WEBVTT = 0;
  static final int TYPE_SRT = 1;
  static final int TYPE_TTML = 2;
  static final int TYPE_CEA608 = 3;
  static final int TYPE_MP4_WEBVTT = 4;
  static final int TYPE_IMAGE_POOL = 5;
  static final int TYPE_TTX = 6;
  static final int TYPE_DVB = 7;

  /**
   * Scaling modes.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ScalingMode {}

  /**
   * Border text effects
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface EdgeType {}

  /**
   * Null before the first format, after dispose, or after an unrecognized MIME type; while null,
   * samples, positions and flushes are ignored and dequeueInputBuffer returns null.
   */
  private Helper helper;
  private long handle;
  /**
   * Shared between threads: written by enqueueInputBuffer and read on the parser thread when a
   * text sample is parsed, so the value used is whichever was stored last.
   */
  private String baseUrl;

  private static final int MSG_FORMAT = 0;
  private static final int MSG_SAMPLE = 1;
  private static final int MSG_DISPOSE = 2;
  private static final int MSG_POSITION = 3;
  private static final int MSG_FLUSH = 4;
  private static final String TAG = "SubtitleParserHelper";

  private final Handler parserHandler;
  private final Handler rendererHandler;
  private final ImagePool imagePool;

  static {
    // Runs once when the class is initialized, before any instance reaches createInstance.
    nativeInit();
  }

  public SubtitleParserHelper(Looper renderingLooper, Handler rendererHandler) {
    this.rendererHandler = rendererHandler;

    // Handle parser messages on the given looper
    this.parserHandler = new Handler(renderingLooper, this);
    this.imagePool = new ImagePool();

    // Create a new instance on the native side
    createInstance();
  }

  /**
   * Returns the image pool held by this instance.
   */
  ImagePool imagePool() {
    return imagePool;
  }

  /**
   * Queued behind earlier messages, so pending formats and samples are handled before the helper
   * is released and the native instance disposed.
   */
  synchronized void disposeWhenReady() {
    parserHandler.obtainMessage(MSG_DISPOSE).sendToTarget();
  }

  /**
   * Fwds this to the parser thread.
   */
  void flush() {
    parserHandler.obtainMessage(MSG_FLUSH).sendToTarget();
  }

  /**
   * Delegates this call to the current helper.
   */
  SubtitleInputBuffer dequeueInputBuffer() {
    // The field is replaced on the parser thread; a local copy keeps the null check and the call
    // on the same helper.
    final Helper helper = this.helper;
    if (helper != null) {
      return helper.dequeueInputBuffer();
    } else {
      return null;
    }
  }

  /**
   * Delegates this call to the parser thread.
   */
  void enqueueInputBuffer(SubtitleInputBuffer inputBuffer, String baseUrl, boolean parse) {
    this.baseUrl = baseUrl;
    // The parse flag travels as arg1 (1 or 0) and is decoded back to a boolean in handleMessage.
    final Message msg = parserHandler.obtainMessage(MSG_SAMPLE, parse? 1:0, 0, inputBuffer);
    msg.sendToTarget();
  }

  /**
   * Delegates this call to the parser thread.
   */
  void setFormat(Format format) {
    final Message msg = parserHandler.obtainMessage(MSG_FORMAT, format);
    msg.sendToTarget();
  }

  /**
   * Delegates this call to the parser thread.
   */
  void updatePlayerPosition(final long position) {
    // The position is boxed into msg.obj and unboxed again in handlePosition.
    final Message msg = parserHandler.obtainMessage(MSG_POSITION, position);
    msg.sendToTarget();
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Unknown message codes fall through; every message is reported as handled by returning true.
    switch (msg.what) {
      case MSG_DISPOSE:
        // The helper is released before the native instance goes away.
        releaseHelper();
        disposeInstance();
        break;
      case MSG_SAMPLE:
        handleSample((SubtitleInputBuffer) msg.obj, msg.arg1 == 1);
        break;
      case MSG_FORMAT:
        handleFormat((Format) msg.obj);
        break;
      case MSG_POSITION:
        handlePosition((Long) msg.obj);
        break;
      case MSG_FLUSH:
        handleFlush();
        break;
    }
    return true;
  }

  private void releaseHelper() {
    if (this.helper != null) {
      this.helper.release();
      this.helper = null;
    }
  }

  private void handleFormat(Format format) {
    // The old helper is always released first, so a null or unrecognized format leaves no helper;
    // for example "text/vtt" yields a WebVttHelper and native type 0, while "application/dvbsubs"
    // also forwards the format's initialization data.
    releaseHelper();
    if (format != null) {
      if (MIME_TYPE_VTT.equals(format.sampleMimeType)) {
        this.helper = new WebVttHelper();
        setType(TYPE_WEBVTT);
      } else if (MIME_TYPE_MP4_VTT.equals(format.sampleMimeType)) {
        this.helper = new Mp4WebVttHelper();
        setType(TYPE_MP4_WEBVTT);
      } else if (MIME_TYPE_TTML.equals(format.sampleMimeType)) {
        this.helper = new TtmlHelper();
        setType(TYPE_TTML);
      } else if (MIME_TYPE_SRT.equals(format.sampleMimeType)) {
        this.helper = new SrtHelper();
        setType(TYPE_SRT);
      } else if (MIME_TYPE_CEA608.equals(format.sampleMimeType)) {
        this.helper = new Cea608Helper();
        setType(TYPE_CEA608);
      } else if (MIME_TYPE_DVBTTX.equals(format.sampleMimeType)) {
        this.helper = new TtxSubsHelper(format.initializationData);
        setTypeAndData(TYPE_TTX, format.initializationData);
      } else if (MIME_TYPE_DVBSUBS.equals(format.sampleMimeType)) {
        this.helper = new DvbSubsHelper(format.initializationData);
        setTypeAndData(TYPE_DVB, format.initializationData);
      } else {
        Log.e(TAG, "Unknown mime type for subtitle track: " + format.sampleMimeType);
      }
    }
  }

  /**
   * The flag is passed through unchanged; helpers parse only when it is true and otherwise just
   * take the buffer back.
   */
  private void handleSample(SubtitleInputBuffer buffer, final boolean drop) {
    if (this.helper != null) {
      this.helper.enqueueInputBuffer(buffer, drop);
    }
  }

  private void handlePosition(long position) {
    if (helper != null) {
      helper.onPlayerPositionUpdated(position);
    }
  }

  private void handleFlush() {
    if (helper != null) {
      helper.flush();
    }
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Also disposes the native instance when the object is collected.
    disposeInstance();
  }

  private native void createInstance();
  private native void disposeInstance();
  private static native void nativeInit();

  native boolean updateRenderModel(long timeUs);
  native void render(SubtitlesRenderContext brc, ImagePool imagePool);

  native void addImageSubtitle(String uuid, float x, float y, float w, float h, int rWidth, int rHeight, long duration) throws Exception;
  native void clearPool();

  native void setImageScalingMode(@ScalingMode int imageScalingMode);

  native void setType(int type);
  native void setTypeAndData(int type, List<byte[]> data);

  /**
   * Each parse entry point may throw; every caller in this class catches and discards the
   * exception.
   */
  native void parseStringSubsamples(byte[] bytes, int[] sub, long timeUs) throws Exception;
  native void parseString(String string, String baseUrl, long timeUs) throws Exception;
  native void parseByteArray(byte[] bytes, long timeUs) throws Exception;

  // Setters for render properties.
  native void setRenderFontScale(float fontScale);
  native void setRenderFontSize(int size, boolean isDefault);
  native void setRenderEdgeType(@EdgeType int edgeType);
  native void setRenderLeftMargin(int margin);
  native void setRenderRightMargin(int margin);
  native void setRenderTopMargin(int margin);
  native void setRenderBottomMargin(int margin);
  native void setRenderEdgeColor(int color, boolean isDefault);
  native void setRenderEdgeThickness(int thickness, boolean isDefault);
  native void setRenderForegroundColor(int color, boolean isDefault);
  native void setRenderWindowColor(int color, boolean isDefault);
  native void setRenderBackgroundColor(int color, boolean isDefault);
  native void setRenderEdgeBlurRadius(int radius, boolean isDefault);
  native void setRenderRegionColor(int color, boolean isDefault);

  native void enableRenderAutoFlowText(boolean enable);
  native void enableRenderDrawOnCanvasArea(boolean enable);
  native void enableDebugRendering(boolean enable);

  /**
   * The three plain text helpers differ only in the type code restored on flush.
   */
  private class SrtHelper extends BaseHelper {
    SrtHelper() {
      super(TYPE_SRT);
    }
  }

  private class TtmlHelper extends BaseHelper {
    TtmlHelper() {
      super(TYPE_TTML);
    }
  }

  private class WebVttHelper extends BaseHelper {
    WebVttHelper() {
      super(TYPE_WEBVTT);
    }
  }

  /**
   * Parses raw bytes instead of text, timestamps with timeUs only, and restores its initialization
   * data on flush.
   */
  private class TtxSubsHelper extends BaseHelper {
    private List<byte[]> initializationData;

    TtxSubsHelper(List<byte[]> initializationData) {
      super(TYPE_TTX);
      this.initializationData = initializationData;
    }

    @Override
    public void enqueueInputBuffer(SubtitleInputBuffer inputBuffer, boolean drop) {
      // Acts only if the single buffer is currently lent out; an enqueue without a prior dequeue
      // is ignored.
      if (isInputBufferDequeued) {
        if (drop) {
          long timeUs = inputBuffer.timeUs;
          try {
            // Copies only up to the buffer's limit so stale bytes past the sample are not parsed.
            final byte[] data = Arrays.copyOfRange(
                    inputBuffer.data.array(), 0,
                    inputBuffer.data.limit());
            parseByteArray(data, timeUs);
          } catch (Exception e) {
            // Parse errors are ignored
          }
        }
        // The buffer becomes available again whether parsing ran, was skipped, or threw.
        isInputBufferDequeued = false;
      }
    }

    @Override
    public void flush() {
      clearPool();
      isInputBufferDequeued = false;
      // Re-sends type and initialization data so the native parser restarts as after handleFormat.
      setTypeAndData(type, initializationData);
    }
  }

  /**
   * Same buffer handling as the teletext helper, with the DVB type code.
   */
  private class DvbSubsHelper extends BaseHelper {
    private List<byte[]> initializationData;

    DvbSubsHelper(List<byte[]> initializationData) {
      super(TYPE_DVB);
      this.initializationData = initializationData;
    }

    @Override
    public void enqueueInputBuffer(SubtitleInputBuffer inputBuffer, boolean drop) {
      if (isInputBufferDequeued) {
        if (drop) {
          long timeUs = inputBuffer.timeUs;

          try {
            final byte[] data = Arrays.copyOfRange(
                    inputBuffer.data.array(), 0,
                    inputBuffer.data.limit());
            parseByteArray(data, timeUs);
          } catch (Exception e) {
            // Parse errors are ignored
          }
        }

        isInputBufferDequeued = false;
      }
    }

    @Override
    public void flush() {
      clearPool();
      isInputBufferDequeued = false;
      setTypeAndData(type, initializationData);
    }
  }

  /**
   * Lends a single reusable buffer: dequeue sets isInputBufferDequeued and returns it, enqueue
   * clears the flag, so at most one buffer is out at a time.
   */
  private abstract class BaseHelper implements Helper {
    protected boolean isInputBufferDequeued;
    protected int type;
    protected final SubtitleInputBuffer inputBuffer;

    protected BaseHelper(int type) {
      this.inputBuffer = new SubtitleInputBuffer();
      this.type = type;
    }

    /**
     * A second dequeue before the buffer is enqueued returns null.
     */
    public synchronized SubtitleInputBuffer dequeueInputBuffer() {
      if (isInputBufferDequeued) {
        return null;
      } else {
        isInputBufferDequeued = true;
        return inputBuffer;
      }
    }

    public void enqueueInputBuffer(SubtitleInputBuffer inputBuffer, boolean drop) {
      if (isInputBufferDequeued) {
        if (drop) {
          long timeUs;
          // Long.MAX_VALUE marks an unset subsample offset; with timeUs 5000000 and no offset the
          // sample is parsed at 5000000, with an offset of 1000000 at 1000000.
          if (inputBuffer.subsampleOffsetUs == Long.MAX_VALUE) {
            timeUs = inputBuffer.timeUs;
          } else {
            timeUs = inputBuffer.subsampleOffsetUs;
          }

          try {
            // Zero or one subsample is decoded as a single string up to the limit; several are
            // handed to the native side with their subsample layout.
            if (inputBuffer.subsamples == null || inputBuffer.subsamples.length <= 1) {
              parseString(new String(inputBuffer.data.array(),
                      0, inputBuffer.data.limit()),
                      baseUrl, timeUs);
            } else {
              parseStringSubsamples(inputBuffer.data.array(), inputBuffer.subsamples, timeUs);
            }
          } catch (Exception e) {
            // Parse errors are ignored
          }
        }

        isInputBufferDequeued = false;
      }
    }

    public void release() {
    }

    /**
     * Clears the image pool, reclaims the lent buffer and resets the native parser to this
     * helper's type.
     */
    public void flush() {
      clearPool();
      isInputBufferDequeued = false;
      setType(type);
    }

    public void onPlayerPositionUpdated(long position) {
    }
  }

  /**
   * Buffer lending, sample handoff, teardown, reset and position updates that each subtitle format
   * implements.
   */
  private interface Helper {
    SubtitleInputBuffer dequeueInputBuffer();
    void enqueueInputBuffer(SubtitleInputBuffer inputBuffer, boolean drop);
    void release();
    void flush();
    void onPlayerPositionUpdated(long position);
  }

  /**
   * Keeps ten input buffers; enqueued buffers that should be parsed wait in a priority queue until
   * the player position reaches their time.
   */
  private class Cea608Helper implements Helper {
    private static final int NUM_INPUT_BUFFERS = 10;

    private final LinkedList<CeaInputBuffer> availableInputBuffers;
    private final PriorityQueue<CeaInputBuffer> queuedInputBuffers;
    private long queuedInputBufferCount;

    Cea608Helper() {
      availableInputBuffers = new LinkedList<>();
      queuedInputBuffers = new PriorityQueue<>();

      for (int i = 0; i < NUM_INPUT_BUFFERS; i++) {
        availableInputBuffers.add(new CeaInputBuffer());
      }
    }

    @Override
    public synchronized SubtitleInputBuffer dequeueInputBuffer() {
      // Returns null while all ten buffers are lent out.
      return availableInputBuffers.isEmpty() ? null : availableInputBuffers.pollFirst();
    }

    @Override
    public void enqueueInputBuffer(SubtitleInputBuffer inputBuffer, boolean drop) {
      if (inputBuffer instanceof CeaInputBuffer) {
        CeaInputBuffer ceaInputBuffer = (CeaInputBuffer) inputBuffer;
        // The receipt counter is stamped before either branch and breaks ties between buffers with
        // equal timestamps.
        ceaInputBuffer.queuedInputBufferCount = queuedInputBufferCount++;

        // Store buffer in order
        if (!drop || inputBuffer.isDecodeOnly()) {
          synchronized (this) {
            availableInputBuffers.add(ceaInputBuffer);
          }
        } else {
          queuedInputBuffers.add(ceaInputBuffer);
        }
      }
    }

    @Override
    public void release() {
    }

    @Override
    public synchronized void flush() {
      while (!queuedInputBuffers.isEmpty()) {
        CeaInputBuffer buffer = queuedInputBuffers.poll();
        availableInputBuffers.add(buffer);
      }
      queuedInputBufferCount = 0;
      clearPool();
      setType(TYPE_CEA608);
    }

    @Override
    public void onPlayerPositionUpdated(long position) {
      // Parses due buffers in order; with buffers at 1000, 2000 and 3000 and position 2500, the
      // first two are parsed and the third waits.
      while (!queuedInputBuffers.isEmpty() && queuedInputBuffers.peek().timeUs <= position) {
        CeaInputBuffer inputBuffer = queuedInputBuffers.poll();
        long timeUs = inputBuffer.timeUs;
        try {
          parseByteArray(Arrays.copyOfRange(
                  inputBuffer.data.array(), 0,
                  inputBuffer.data.limit()), timeUs);
        } catch (Exception e) {
          // We don't handle the exception right now
        }

        // The buffer goes back to the pool even if parsing threw.
        synchronized (this) {
          availableInputBuffers.add(inputBuffer);
        }
      }
    }
  }

  /**
   * Ordered end-of-stream last, then by timeUs, then by receipt order; two buffers at timeUs 1000
   * with counts 3 and 5 sort count 3 first.
   */
  private static final class CeaInputBuffer extends SubtitleInputBuffer implements Comparable<CeaInputBuffer> {
    private long queuedInputBufferCount;

    @Override
    public int compareTo(CeaInputBuffer other) {
      if (this.isEndOfStream() != other.isEndOfStream()) {
        // Sort end-of-stream buffers last.
        return this.isEndOfStream() ? 1 : -1;
      }

      // Prioritize based on time.
      long delta = this.timeUs - other.timeUs;
      if (delta == 0) {
        // If equal, fall back to ordering based on order of receipt.
        delta = this.queuedInputBufferCount - other.queuedInputBufferCount;
        if (delta == 0) {
          return 0;
        }
      }
      // Only the sign of the long difference is used, since narrowing it to int could lose the
      // sign.
      return delta > 0 ? 1 : -1;
    }
  }

  /**
   * Turns MP4-boxed WebVTT samples into WebVTT text for parseString; lends its buffer by nulling
   * the field until it is enqueued back.
   */
  private class Mp4WebVttHelper implements Helper {
    private final ParsableByteArray sampleData;
    private SubtitleInputBuffer inputBuffer;
    /**
     * A box header is a 4-byte size followed by a 4-byte type, read with two readInt calls.
     */
    private final int BOX_HEADER_SIZE = 8;
    private final int TYPE_payl;
    private final int TYPE_sttg;
    private final int TYPE_vttc;

    // WebVTT boxes
    Mp4WebVttHelper() {
      // Packs each four-character box name into an int for comparison with the type read from the
      // header.
      this.TYPE_payl = Util.getIntegerCodeForString("payl");
      this.TYPE_sttg = Util.getIntegerCodeForString("sttg");
      this.TYPE_vttc = Util.getIntegerCodeForString("vttc");
      this.inputBuffer = new SubtitleInputBuffer();
      this.sampleData = new ParsableByteArray();
    }

    @Override
    public synchronized SubtitleInputBuffer dequeueInputBuffer() {
      // The next dequeue returns null until enqueueInputBuffer stores a buffer back.
      final SubtitleInputBuffer result = inputBuffer;
      inputBuffer = null;
      return result;
    }

    @Override
    public void enqueueInputBuffer(SubtitleInputBuffer inputBuffer, boolean drop) {
      try {
        if (drop) {
          String text = parseBoxes(inputBuffer);
          long timeUs = inputBuffer.subsampleOffsetUs == Long.MAX_VALUE? inputBuffer.timeUs:inputBuffer.subsampleOffsetUs;
          // Null means the boxes were malformed, so nothing is parsed.
          if (text != null) {
            parseString(text, baseUrl, timeUs);
          }
        }
      } catch (Exception e) {
        // Parse errors are ignored
      }

      synchronized (this) {
        // Whatever buffer came back becomes the next one lent, whether or not parsing ran.
        this.inputBuffer = inputBuffer;
      }
    }

    @Override
    public void flush() {
      clearPool();
      // Does not touch the buffer field, so a buffer still lent out stays lent.
      setType(TYPE_MP4_WEBVTT);
    }

    /**
     * Example: a vttc box of 18 bytes holding a 10-byte payl box with "Hi" yields
     * "WEBVTT\n\n00:00:00.000 --> 00:01:00.000\nHi\n\n".
     */
    private String parseBoxes(SubtitleInputBuffer buffer) {
      sampleData.reset(buffer.data.array(), buffer.data.limit());
      String result = "WEBVTT\n\n";
      while (sampleData.bytesLeft() > 0) {
        // Fewer than eight bytes left cannot hold a header, so the whole sample is rejected.
        if (sampleData.bytesLeft() < BOX_HEADER_SIZE) {
          Log.e(TAG, "Invalid Mp4 WebVTT Top Level box header");
          return null;
        }
        int sampleSize = sampleData.readInt();
        int boxType = sampleData.readInt();
        if (boxType == TYPE_vttc) {
          sampleSize = sampleSize - BOX_HEADER_SIZE;
          // Every cue gets a fixed start of zero and end of one minute; the real sample time is
          // passed separately to parseString.
          result += "00:00:00.000 --> 00:01:00.000";
          while (sampleSize > 0) {
            if (sampleSize < BOX_HEADER_SIZE) {
              Log.e(TAG, "Invalid Mp4 WebVTT vtt cue box header");
              return null;
            }
            int boxSize = sampleData.readInt();
            boxType = sampleData.readInt();
            sampleSize -= BOX_HEADER_SIZE;
            boxSize -= BOX_HEADER_SIZE;
            // The box body is decoded as UTF-8 from the current read position before being
            // skipped.
            String boxData = Util.fromUtf8Bytes(sampleData.data, sampleData.getPosition(), boxSize);
            sampleData.skipBytes(boxSize);
            sampleSize -= boxSize;
            // Settings text goes on the timing line; payload text goes on the following line.
            if (boxType == TYPE_sttg) {
              result += " " + boxData.trim();
            }

            result += "\n";

            if (boxType == TYPE_payl) {
              result += boxData.trim();
            }

            // Add new lines
            if (!result.endsWith("\n\n")) {
              if (!result.endsWith("\n")) {
                result += "\n";
              }
              result += "\n";
            }
          }
        } else {
          // Non-cue top-level boxes are skipped by their body size.
          sampleData.skipBytes(sampleSize - BOX_HEADER_SIZE);
        }
      }
      return result;
    }

    @Override
    public void release() {
    }

    @Override
    public void onPlayerPositionUpdated(long position) {
    }
  }
}
