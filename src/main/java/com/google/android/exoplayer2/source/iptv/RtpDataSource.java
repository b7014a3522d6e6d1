/*
 * Receives RTP over UDP, orders the packets by 16-bit sequence number and cycle in a slot queue,
 * and hands their payloads out as a byte stream once enough are buffered. Each read() call takes
 * in at most two accepted datagrams. It places each one relative to the last accepted packet to
 * assign its cycle, reports sequence gaps to the injection and analytics controllers, and queues
 * the packet. Packets supplied through injectMissingRtpPacket go into the same queue and can fill
 * those gaps. A 100 ms handler watchdog, re-armed on every datagram, reports when the stream
 * stalls. open() starts the controllers and meter before the socket opens, and close() stops them
 * and cancels the watchdog.
 */
package com.google.android.exoplayer2.source.iptv;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.analytics.IptvAnalyticsListener;
import com.google.android.exoplayer2.source.iptv.rtpinjection.DebugConfig;
import com.google.android.exoplayer2.source.iptv.rtpinjection.IpTvBandwidthMeter;
import com.google.android.exoplayer2.source.iptv.rtpinjection.MissingRtpPacketSequence;
import com.google.android.exoplayer2.source.iptv.rtpinjection.RtpPacket;
import com.google.android.exoplayer2.source.iptv.rtpinjection.RtpPacketAnalyticsController;
import com.google.android.exoplayer2.source.iptv.rtpinjection.RtpPacketInjectionController;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class RtpDataSource extends UdpDataSource {
    /**
     * Thresholds on the sequence difference in computeRelativePacketPosition, which writes them as
     * literals. A backward jump past 49149 means the stream wrapped into the next cycle, a forward
     * jump past 49149 means the packet belongs to the previous cycle, and a backward step smaller
     * than 16383 marks a late packet.
     */
    private static final int COMPUTE_CYCLE_THRESHOLD_MAX = 49149;
    private static final int COMPUTE_CYCLE_THRESHOLD_MIN = 16383;
    /**
     * Socket receive buffer of 2097152 bytes, passed to UdpDataSource by the constructors that
     * take no buffer size.
     */
    public static final int DEFAULT_RECEIVE_BUFFER_SIZE = 2097152;
    /**
     * Slot count of RtpDataQueue when no size is given; because slots are indexed by seq modulo
     * this size, sequence numbers 2000 apart share a slot.
     */
    public static final int DEFAULT_RTP_DATA_QUEUE_SIZE = 2000;
    /**
     * Same value as the 100 ms delay literal used to arm the watchdog in read().
     */
    public static final int DEFAULT_RTP_PACKET_TIMEOUT_MILLIS = 100;
    public static final int DEFAULT_SOCKET_TIMEOUT_MILLIS = 60000;
    public static final int MAX_PACKET_SIZE = 65507;
    /**
     * Highest sequence number; after it the sequence restarts at 0 and the cycle advances, as
     * advanceToNextIndex and checkAndRequestMissingPackets do with the literal 65535.
     */
    public static final int MAX_SEQUENCE_NUM = 65535;
    /**
     * Same value as the literal limit in read() on packets accepted per call.
     */
    public static final int READ_PER_REQUEST = 2;
    private static final String TAG = "RTPDataSource";
    /**
     * Scratch buffer sized to maxPacketSize, reused for every datagram and passed to the packet
     * builder with the byte count read.
     */
    private byte[] packetBuffer;
    private RtpDataQueue rtpDataQueue;
    /**
     * May be null; reportMissingRtpPacket checks it before use.
     */
    IptvAnalyticsListener.EventDispatcher ipTvAnalyticsEventDispatcher = null;
    private RtpPacketInjectionController rtpPacketInjectionController = null;
    private RtpPacketAnalyticsController rtpPacketAnalyticsController = null;
    private IpTvBandwidthMeter ipTvBandwidthMeter = null;
    private Handler handler = null;
    /**
     * Newest packet accepted in order, or null before the first. It is the origin for cycle
     * computation and gap detection, and what the watchdog reports.
     */
    private RtpPacket lastPacketChecked = null;
    private long lastPacketCheckedMillis = 0;
    /**
     * Set in open() and used only to timestamp debug logs.
     */
    private long rtpDataSourceOpenTimeMillis = 0;
    protected Runnable noPacketReceivedTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (DebugConfig.DEBUG) {
                StringBuilder append = new StringBuilder().append("noPacketReceivedTimeoutRunnable.run() - lastPacketChecked=").append(RtpDataSource.this.lastPacketChecked);
                append.append(" (received=").append(System.currentTimeMillis() - RtpDataSource.this.lastPacketCheckedMillis).append("ms ago)");
                Log.w(RtpDataSource.TAG, append.toString());
            }
            // read() arms the watchdog for any datagram, including ones that never become
            // lastPacketChecked, so it can fire while this is still null; then nothing is
            // dispatched.
            if (RtpDataSource.this.lastPacketChecked != null) {
                RtpDataSource rtpDataSource = RtpDataSource.this;
                rtpDataSource.dispatchNoPacketReceivedSince(rtpDataSource.lastPacketChecked, RtpDataSource.this.lastPacketCheckedMillis);
            } else if (DebugConfig.DEBUG) {
                Log.w(RtpDataSource.TAG, "No Initial Packet Received yet- Should not have happened");
            }
        }
    };

    /**
     * Reports each absent range between lastPacketChecked and the new packet as a
     * MissingRtpPacketSequence built from cycle, first missing seq and count. read() calls it only
     * for packets placed at or after the origin. A duplicate or lower seq in the same cycle
     * reports nothing but still becomes the new reference.
     */
    void checkAndRequestMissingPackets(RtpPacket newPacket) {
        if (DebugConfig.DEBUG) {
            StringBuilder append = new StringBuilder().append("checkAndRequestMissingPackets(").append(newPacket).append(") versus lastPacketChecked=");
            StringBuilder append2 = append.append(this.lastPacketChecked);
            Log.d(TAG, append2.toString());
        }
        if (this.lastPacketChecked == null) {
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "checkAndRequestMissingPackets() - First " + newPacket);
            }
        } else if (newPacket.getCycle() != this.lastPacketChecked.getCycle()) {
            // Tail count is 65535 minus the last seq, so a last seq of 65535 leaves nothing to
            // report.
            if (this.lastPacketChecked.getSeq() != 65535) {
                MissingRtpPacketSequence last = new MissingRtpPacketSequence(this.lastPacketChecked.getCycle(), this.lastPacketChecked.getSeq() + 1, 65535 - this.lastPacketChecked.getSeq());
                dispatchMissingRtpPackets(last);
            }
            if (newPacket.getSeq() != 0) {
                MissingRtpPacketSequence first = new MissingRtpPacketSequence(newPacket.getCycle(), 0, newPacket.getSeq());
                dispatchMissingRtpPackets(first);
            }
        } else if (newPacket.getSeq() - this.lastPacketChecked.getSeq() > 1) {
            MissingRtpPacketSequence missingRtpPacketSequence = new MissingRtpPacketSequence(this.lastPacketChecked.getCycle(), this.lastPacketChecked.getSeq() + 1, (newPacket.getSeq() - this.lastPacketChecked.getSeq()) - 1);
            dispatchMissingRtpPackets(missingRtpPacketSequence);
        }
        // Updated on every call, so the next gap is measured from this packet.
        this.lastPacketChecked = newPacket;
        this.lastPacketCheckedMillis = System.currentTimeMillis();
    }

    /**
     * Defaults: 2000 queue slots, 1480-byte packets, no analytics dispatcher. The three-argument
     * constructor then adds a 2097152-byte receive buffer and a 60000 ms socket timeout.
     */
    public RtpDataSource() {
        this(2000, 1480, (IptvAnalyticsListener.EventDispatcher) null);
    }

    public RtpDataSource(IptvAnalyticsListener.EventDispatcher ipTvAnalyticsEventDispatcher, int rtpDataQueueSize) {
        this(rtpDataQueueSize, 1480, ipTvAnalyticsEventDispatcher);
    }

    public RtpDataSource(int rtpDataQueueSize, int maxPacketSize, IptvAnalyticsListener.EventDispatcher ipTvAnalyticsEventDispatcher) {
        this(rtpDataQueueSize, maxPacketSize, 2097152, DEFAULT_SOCKET_TIMEOUT_MILLIS, ipTvAnalyticsEventDispatcher);
    }

    /**
     * This form has no analytics dispatcher, so reportMissingRtpPacket does nothing beyond
     * logging.
     */
    public RtpDataSource(int maxPacketSize, int receiveBufferSize) {
        this(2000, maxPacketSize, receiveBufferSize, DEFAULT_SOCKET_TIMEOUT_MILLIS, null);
    }

    public RtpDataSource(int rtpDataQueueSize, int maxPacketSize, int receiveBufferSize, int socketTimeoutMillis, IptvAnalyticsListener.EventDispatcher ipTvAnalyticsEventDispatcher) {
        super(maxPacketSize, receiveBufferSize, socketTimeoutMillis);
        this.packetBuffer = new byte[maxPacketSize];
        Log.d(TAG, "RTP Queue Size = " + rtpDataQueueSize);
        this.rtpDataQueue = new RtpDataQueue(rtpDataQueueSize);
        this.ipTvAnalyticsEventDispatcher = ipTvAnalyticsEventDispatcher;
        // The controllers and the bandwidth meter come from static getInstance() accessors, not
        // from constructor arguments.
        this.rtpPacketInjectionController = RtpPacketInjectionController.getInstance();
        this.rtpPacketAnalyticsController = RtpPacketAnalyticsController.getInstance();
        this.ipTvBandwidthMeter = IpTvBandwidthMeter.getInstance();
        this.lastPacketChecked = null;
        this.lastPacketCheckedMillis = 0L;
        // The watchdog runnable executes on this looper: the constructing thread's, or the main
        // looper if that thread has none.
        this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.rtpDataSourceOpenTimeMillis = System.currentTimeMillis();
        // The controllers and meter are notified before super.open, so they have already been
        // started if opening the socket then throws.
        this.rtpPacketInjectionController.dispatchStart();
        this.rtpPacketInjectionController.setRtpDataSource(this);
        this.rtpPacketAnalyticsController.dispatchTransferStart(dataSpec.uri);
        this.ipTvBandwidthMeter.onTransferStart();
        return super.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns at once without reading a datagram or touching the queue.
        if (readLength == 0) {
            return 0;
        }
        int packetRead = 0;
        // Intake stops when the queue is full or two packets were accepted. Skipped or empty
        // packets don't count, so more than two datagrams can be read while such packets keep
        // arriving.
        while (!this.rtpDataQueue.isQueueFull() && packetRead < 2) {
            int udpBytesRead = super.read(this.packetBuffer, 0, this.packetBuffer.length);
            // The meter gets the count before the check below, so it also sees zero or negative
            // results.
            this.ipTvBandwidthMeter.onBytesTransferred(udpBytesRead);
            // A non-positive result ends intake; bytes already queued are still served below.
            if (udpBytesRead <= 0) {
                break;
            }
            // Each packet received re-arms the 100 ms watchdog, so the runnable fires only after
            // 100 ms with no datagram. The handler is created by every constructor.
            this.handler.removeCallbacks(this.noPacketReceivedTimeoutRunnable);
            this.handler.postDelayed(this.noPacketReceivedTimeoutRunnable, 100L);
            // A new builder per datagram. Its sequence number is read before build() so the cycle
            // can be set relative to lastPacketChecked.
            RtpPacket.RtpPacketBuilder rtpPacketBuilder = new RtpPacket.RtpPacketBuilder(this.ipTvAnalyticsEventDispatcher, this.rtpPacketAnalyticsController, getUri());
            rtpPacketBuilder.processPayload(this.packetBuffer, udpBytesRead);
            RelativePacketPosition packetPosition = computeRelativePacketPosition(rtpPacketBuilder.getSequenceNumber(), this.lastPacketChecked);
            RtpPacket rtpPacket = rtpPacketBuilder.build(packetPosition.packetSeqCycle);
            // Only packets placed at or after the origin enter the queue here. Late ones are
            // reported to analytics and dropped.
            if (packetPosition.after) {
                // Null or empty-payload packets are neither queued nor counted toward the
                // two-packet limit, and leave lastPacketChecked unchanged.
                if (rtpPacket != null && rtpPacket.getPayLoadLength() > 0) {
                    // The gap check runs before queueing, so the controllers hear of the missing
                    // range as soon as the packet that reveals it arrives.
                    checkAndRequestMissingPackets(rtpPacket);
                    this.rtpPacketAnalyticsController.dispatchTransferReceived(rtpPacket);
                    if (DebugConfig.DEBUG) {
                        Log.v(TAG, "Add RTP Packet " + rtpPacket + " " + (System.currentTimeMillis() - this.rtpDataSourceOpenTimeMillis) + "ms");
                    }
                    this.rtpDataQueue.addRtpPacket(rtpPacket);
                    packetRead++;
                } else if (DebugConfig.DEBUG) {
                    Log.w(TAG, "caught in deadly while loop");
                }
            } else {
                if (DebugConfig.DEBUG) {
                    StringBuilder append = new StringBuilder().append("SKIP RTP Packet ").append(rtpPacket).append(" as considered as before");
                    append.append(" (lastPacketChecked=").append(this.lastPacketChecked).append(")");
                    Log.w(TAG, append.toString());
                }
                this.rtpPacketAnalyticsController.dispatchPacketConsiderateAsBefore(rtpPacket);
            }
        }
        // Bytes come from the queue, not directly from this call's datagrams, and the result is 0
        // while the queue holds 500 or fewer packets.
        return this.rtpDataQueue.getRtpPayload(buffer, offset, readLength);
    }

    // Places the sequence number relative to the origin packet, handling 16-bit sequence wrap-around across cycles.
    private static RelativePacketPosition computeRelativePacketPosition(int targetpacketSeqNumber, RtpPacket originPacket) {
        // after is only ever set to false below; in other branches it keeps the value
        // RelativePacketPosition starts with.
        RelativePacketPosition rp = new RelativePacketPosition();
        // With no origin yet, the first packet opens cycle 0.
        if (originPacket == null) {
            rp.packetSeqCycle = 0L;
        } else {
            // With 16-bit sequence numbers diff lies between -65535 and 65535.
            int diff = targetpacketSeqNumber - originPacket.getSeq();
            if (DebugConfig.DEBUG) {
                StringBuilder append = new StringBuilder().append("computeRelativePacketPosition(currentPacketSeqNumber=").append(targetpacketSeqNumber);
                StringBuilder append2 = append.append(", originPacket=").append(originPacket).append(") - ").append(diff).append(" vs ");
                Log.d(TAG, append2.append(COMPUTE_CYCLE_THRESHOLD_MAX).toString());
            }
            rp.packetSeqCycle = originPacket.getCycle();
            // Cases by diff: 0 to 49149 means same cycle, moving forward. -16382 to -1 means a
            // late packet in the same cycle. -49149 to -16383 means same cycle, after left as is.
            // Below -49149 means the next cycle. Above 49149 means the previous cycle.
            if (diff >= 0 || diff <= -16383) {
                if (diff < -49149) {
                    // Example: origin 65530, target 3 gives diff -65527, so the target is in the
                    // following cycle; Long.MAX_VALUE wraps to 0.
                    rp.packetSeqCycle = originPacket.getCycle() != Long.MAX_VALUE ? 1 + originPacket.getCycle() : 0L;
                } else if (diff > 49149) {
                    // Example: origin 2, target 65534 gives diff 65532, so the packet belongs to
                    // the previous cycle and is not after; cycle 0 wraps to Long.MAX_VALUE.
                    rp.after = false;
                    rp.packetSeqCycle = originPacket.getCycle() != 0 ? originPacket.getCycle() - 1 : Long.MAX_VALUE;
                }
            } else {
                // Example: origin 100, target 90 gives diff -10, so the same cycle is kept but the
                // packet counts as arriving out of order, behind the origin.
                rp.after = false;
            }
        }
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "computeRelativePacketPosition() = " + rp);
        }
        return rp;
    }

    @Override
    public void close() {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "close()");
        }
        this.ipTvBandwidthMeter.onTransferClose();
        this.rtpPacketInjectionController.dispatchStop();
        this.rtpPacketAnalyticsController.dispatchTransferClose();
        this.handler.removeCallbacks(this.noPacketReceivedTimeoutRunnable);
        super.close();
    }

    /**
     * Each gap goes to the injection controller and, as a pre-treatment event, to analytics.
     */
    private void dispatchMissingRtpPackets(MissingRtpPacketSequence missingRtpPacketSequence) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "dispatchMissingRtpPackets(" + missingRtpPacketSequence.toString() + ")");
        }
        this.rtpPacketInjectionController.dispatchMissingRtpPackets(missingRtpPacketSequence);
        this.rtpPacketAnalyticsController.dispatchPreTreatmentMissingRtpPackets(missingRtpPacketSequence);
    }

    /**
     * Reached only from the watchdog, carrying the last accepted packet and when it was accepted.
     */
    private void dispatchNoPacketReceivedSince(RtpPacket lastPacketReceived, long lastPacketReceivalMillis) {
        if (DebugConfig.DEBUG) {
            StringBuilder append = new StringBuilder().append("dispatchNoPacketReceivedSince(lastPacket = ").append(lastPacketReceived).append(", lastPacketReceivalMillis = ");
            StringBuilder append2 = append.append(System.currentTimeMillis() - lastPacketReceivalMillis).append("ms ago");
            Log.d(TAG, append2.toString());
        }
        this.rtpPacketInjectionController.dispatchNoPacketReceivedSince(lastPacketReceived, lastPacketReceivalMillis);
        this.rtpPacketAnalyticsController.dispatchNoPacketReceivedSince(lastPacketReceived, lastPacketReceivalMillis);
    }

    /**
     * The queue decides whether the packet is used. The log reads its payload length, so the
     * payload must be non-null.
     */
    public void injectMissingRtpPacket(RtpPacket packetReceived) {
        Log.d(TAG, "injectMissingRtpPacket() - [seqNumber=" + packetReceived.getSeq() + "] => payload (size=" + packetReceived.getPayLoad().length + ")");
        this.rtpDataQueue.injectRtpPacket(packetReceived);
    }

    public IptvAnalyticsListener.EventDispatcher getIpTvAnalyticsEventDispatcher() {
        return this.ipTvAnalyticsEventDispatcher;
    }

    public RtpPacketAnalyticsController getRtpPacketAnalyticsController() {
        return this.rtpPacketAnalyticsController;
    }

    /**
     * Only the sequence number reaches the dispatcher; the cycle is used only in the debug log.
     */
    private void reportMissingRtpPacket(int seqNumber, long cycleNumber) {
        if (DebugConfig.DEBUG) {
            Log.v(TAG, "reportMissingRtpPacket(" + seqNumber + ", " + cycleNumber + ")");
        }
        IptvAnalyticsListener.EventDispatcher eventDispatcher = this.ipTvAnalyticsEventDispatcher;
        if (eventDispatcher != null) {
            eventDispatcher.onMissingRtpPacket(seqNumber);
        }
    }

    /**
     * This is a reorder buffer indexed by seq modulo capacity. A packet with the same slot
     * overwrites the older one, and queueCount counts filled slots only. Consumption
     * follows nextPacketToConsumeSeq/Cycle. Public methods that touch the queue are synchronized
     * because injection can come from another thread.
     */
    class RtpDataQueue {
        /**
         * After 100 consecutive empty slots have been skipped, the next empty slot at the read
         * point resets the whole queue.
         */
        public static final int MISS_COUNT_RESET_THRESHOLD = 100;
        /**
         * Bytes are served only while more than 500 slots are filled; getRtpPayload returns 0
         * whenever the count is 500 or lower.
         */
        private final int QUEUE_THRESHOLD = 500;
        private String TAG = "RtpDataQueue";
        /**
         * Consecutive empty slots met at the read point; cleared by every successful copy and by a
         * reset.
         */
        private int missCount;
        /**
         * Sequence and cycle of the packet to serve next; a seq of -1 means there is no read point
         * until addRtpPacket sets one.
         */
        private int nextPacketToConsumeSeq;
        private long nextPacketToConsumeCycle;
        private int queueCount = 0;
        private RtpPacket[] queueRef;
        /**
         * Bytes of the packet at the read point already copied, so one packet can span several
         * read calls.
         */
        private int lastCopyLen = 0;
        /**
         * Where the last reset happened; -1 means no pending report for addRtpPacket.
         */
        private int resetQueueFromMissingPacketSeq = -1;
        private long resetQueueFromMissingPacketCycle = -1;
        /**
         * Written by addRtpPacket and read only by debug logging.
         */
        private int lastPacketAddedSeq = 0;
        private long lastPacketAddedCycle = 0;
        /**
         * True once queueCount reaches capacity; read() takes no datagrams while it holds, and
         * consuming or resetting clears it.
         */
        private boolean isQueueFull = false;

        /**
         * The cycle starts at -1, so before the first addRtpPacket any injected packet with a
         * cycle of 0 or more takes the newer-cycle branch and is inserted.
         */
        public RtpDataQueue(int rtpDataQueueSize) {
            this.missCount = 0;
            this.nextPacketToConsumeSeq = -1;
            this.nextPacketToConsumeCycle = -1;
            this.queueCount = 0;
            this.lastCopyLen = 0;
            this.isQueueFull = false;
            this.missCount = 0;
            this.queueRef = new RtpPacket[rtpDataQueueSize];
        }

        public boolean isQueueFull() {
            return this.isQueueFull;
        }

        public synchronized void injectRtpPacket(RtpPacket rtpPacket) {
            if (DebugConfig.DEBUG) {
                int i = this.nextPacketToConsumeSeq;
                long j = this.nextPacketToConsumeCycle;
                int i2 = this.lastPacketAddedSeq;
                Log.v(this.TAG, "injectRtpPacket(" + rtpPacket + ") - nextPacketToConsumeSeq=" + i + "(cycle=" + j + ") lastPacketAddedSeq=" + i2 + "(cycle=" + this.lastPacketAddedCycle + ")");
            }
            // Same cycle as the read point: accepted only if ahead of it. Older cycle: rejected.
            // Newer cycle: accepted.
            if (rtpPacket.getCycle() == this.nextPacketToConsumeCycle) {
                // Strictly greater, so a packet whose seq equals the read point is reported
                // unused.
                if (rtpPacket.getSeq() > this.nextPacketToConsumeSeq) {
                    if (DebugConfig.DEBUG) {
                        Log.d(this.TAG, "injectRtpPacket() - inject rtpPacket " + rtpPacket.getSeq());
                    }
                    RtpDataSource.this.rtpPacketAnalyticsController.dispatchInjectRtpPacket(rtpPacket);
                    insertInQueue(rtpPacket);
                } else {
                    if (DebugConfig.DEBUG) {
                        Log.w(this.TAG, "injectRtpPacket() - unused rtpPacket " + rtpPacket.getSeq() + " (< " + this.nextPacketToConsumeSeq + ")");
                    }
                    RtpDataSource.this.rtpPacketAnalyticsController.dispatchUnusedInjectedRtpPacket(rtpPacket);
                }
            } else if (rtpPacket.getCycle() < this.nextPacketToConsumeCycle) {
                if (DebugConfig.DEBUG) {
                    Log.w(this.TAG, "injectRtpPacket() - unused rtpPacket " + rtpPacket.getSeq() + " not of same cycle");
                }
                RtpDataSource.this.rtpPacketAnalyticsController.dispatchUnusedInjectedRtpPacket(rtpPacket);
            } else {
                if (DebugConfig.DEBUG) {
                    Log.d(this.TAG, "injectRtpPacket() - inject rtpPacket " + rtpPacket.getSeq());
                }
                RtpDataSource.this.rtpPacketAnalyticsController.dispatchInjectRtpPacket(rtpPacket);
                insertInQueue(rtpPacket);
            }
        }

        public synchronized void addRtpPacket(RtpPacket rtpPacket) {
            // No read point: either the first packet since construction or the first since
            // resetQueueFrom.
            if (this.nextPacketToConsumeSeq == -1) {
                if (this.resetQueueFromMissingPacketSeq != -1) {
                    // Reports the span lost to the reset, from where it happened to where
                    // consumption restarts, then clears the marker.
                    RtpDataSource.this.rtpPacketAnalyticsController.dispatchPostTreatmentMissingRtpPacket(this.resetQueueFromMissingPacketSeq, this.resetQueueFromMissingPacketCycle, rtpPacket.getSeq(), rtpPacket.getCycle());
                    this.resetQueueFromMissingPacketSeq = -1;
                    this.resetQueueFromMissingPacketCycle = -1L;
                }
                this.nextPacketToConsumeSeq = rtpPacket.getSeq();
                this.nextPacketToConsumeCycle = rtpPacket.getCycle();
                this.lastPacketAddedSeq = rtpPacket.getSeq();
                this.lastPacketAddedCycle = rtpPacket.getCycle();
            }
            // Inserted whatever its position relative to the read point.
            insertInQueue(rtpPacket);
            this.lastPacketAddedSeq = rtpPacket.getSeq();
            this.lastPacketAddedCycle = rtpPacket.getCycle();
        }

        private void insertInQueue(RtpPacket rtpPacket) {
            // Example: with 2000 slots, seq 4005 goes to slot 5, which it shares with seq 5 and
            // 2005.
            int position = rtpPacket.getSeq() % this.queueRef.length;
            if (DebugConfig.DEBUG) {
                Log.v(this.TAG, "insertInQueue()- [" + position + "] seq=" + rtpPacket.getSeq() + " (cycle=" + rtpPacket.getCycle() + ") queueCount=" + this.queueCount);
            }
            // Overwriting a filled slot leaves the count unchanged, so queueCount stays the number
            // of non-null slots, capped at capacity.
            boolean slotWasEmpty = this.queueRef[position] == null;
            this.queueRef[position] = rtpPacket;
            if (slotWasEmpty && this.queueCount < this.queueRef.length) {
                this.queueCount++;
                if (this.queueCount == this.queueRef.length) {
                    this.isQueueFull = true;
                }
            }
        }

        public synchronized int getRtpPayload(byte[] buffer, int offset, int readLength) {
            ArrayList<Integer> consumedSequences = new ArrayList<>();
            // Buffering gate: nothing is served until more than 500 slots are filled.
            if (this.queueCount > QUEUE_THRESHOLD) {
                if (DebugConfig.DEBUG) {
                    Log.v(this.TAG, "getRtpPayload() - nextPacketToConsumeSeq=" + this.nextPacketToConsumeSeq + " (index=" + (this.nextPacketToConsumeSeq % this.queueRef.length) + ") queueCount=" + this.queueCount + " (> 500)");
                }
                int remaining = readLength;
                int bytesRead = 0;
                // At most one full pass of slots per call, empty ones included; the loop also ends
                // once the queue is empty.
                for (int iteration = 0; iteration < this.queueRef.length && this.queueCount > 0; iteration++) {
                    // The check sits at the top, so a packet that ends exactly at readLength has
                    // already been freed and advanced past before returning.
                    if (remaining <= 0) {
                        if (DebugConfig.DEBUG) {
                            Log.v(this.TAG, "getRtpPayload() - read " + bytesRead + " bytes (as requested)");
                        }
                        if (DebugConfig.DEBUG) {
                            Log.v(this.TAG, "getRtpPayload() - consumed sequences" + Arrays.toString(consumedSequences.toArray()));
                        }
                        return bytesRead;
                    }
                    int index = this.nextPacketToConsumeSeq % this.queueRef.length;
                    RtpPacket rtpPacket = this.queueRef[index];
                    if (rtpPacket != null && rtpPacket.getPayLoad().length > 0) {
                        this.missCount = 0;
                        consumedSequences.add(rtpPacket.getSeq());
                        // Example: 1316-byte payload, nothing copied yet, 1000 requested: 1000
                        // bytes are copied and lastCopyLen becomes 1000. The next call copies the
                        // remaining 316 from offset 1000.
                        int copyLength = Math.min(rtpPacket.getPayLoad().length - this.lastCopyLen, remaining);
                        System.arraycopy(rtpPacket.getPayLoad(), this.lastCopyLen, buffer, offset + bytesRead, copyLength);
                        // Fully copied: the slot is freed, the partial offset cleared and the read
                        // point advanced.
                        if (this.lastCopyLen + copyLength == rtpPacket.getPayLoad().length) {
                            this.lastCopyLen = 0;
                            this.queueRef[index] = null;
                            this.queueCount--;
                            this.isQueueFull = false;
                            advanceToNextIndex();
                        } else {
                            // Packet only partially copied; remember how far we got for the next call.
                            this.lastCopyLen += copyLength;
                        }
                        remaining -= copyLength;
                        bytesRead += copyLength;
                    } else {
                        if (DebugConfig.DEBUG) {
                            Log.d(this.TAG, "getRtpPayload() - Missing seq:" + this.nextPacketToConsumeSeq + " (missCount=" + this.missCount + ")");
                        }
                        RtpDataSource.this.rtpPacketAnalyticsController.dispatchPostTreatmentMissingRtpPacket(this.nextPacketToConsumeSeq, this.nextPacketToConsumeCycle);
                        RtpDataSource.this.reportMissingRtpPacket(this.nextPacketToConsumeSeq, this.nextPacketToConsumeCycle);
                        if (this.missCount < MISS_COUNT_RESET_THRESHOLD) {
                            this.missCount++;
                            advanceToNextIndex();
                        } else {
                            if (DebugConfig.DEBUG) {
                                Log.w(this.TAG, "getRtpPayload() - Too many missing packet: 100");
                            }
                            // The reset empties the queue, so queueCount drops to 0 and the loop
                            // ends; the next addRtpPacket sets a new read point.
                            resetQueueFrom(this.nextPacketToConsumeSeq, this.nextPacketToConsumeCycle);
                        }
                    }
                }
                if (DebugConfig.DEBUG) {
                    Log.v(this.TAG, "getRtpPayload() - read " + bytesRead + " bytes (where " + readLength + " requested)");
                }
                if (DebugConfig.DEBUG) {
                    Log.v(this.TAG, "getRtpPayload() - consumed sequences" + Arrays.toString(consumedSequences.toArray()));
                }
                // May be fewer than readLength when the pass limit is hit or the queue runs empty.
                return bytesRead;
            }
            if (DebugConfig.DEBUG) {
                Log.v(this.TAG, "getRtpPayload() - buffering as queueCount=" + this.queueCount + " <= 500");
            }
            return 0;
        }

        /**
         * Dropping everything and clearing the read point makes the next added packet restart
         * consumption. The start seq/cycle are stored so addRtpPacket can report the span lost.
         * The cycle is left as it is.
         */
        private void resetQueueFrom(int missingPacketSeq, long missingPacketCycle) {
            this.resetQueueFromMissingPacketSeq = missingPacketSeq;
            this.resetQueueFromMissingPacketCycle = missingPacketCycle;
            this.missCount = 0;
            this.nextPacketToConsumeSeq = -1;
            this.queueCount = 0;
            this.isQueueFull = false;
            for (int i = 0; i < this.queueRef.length; i++) {
                this.queueRef[i] = null;
            }
        }

        /**
         * Example: seq 65535 in cycle 3 moves to seq 0 in cycle 4, the same numbering that
         * checkAndRequestMissingPackets uses.
         */
        private void advanceToNextIndex() {
            if (this.nextPacketToConsumeSeq == 65535) {
                this.nextPacketToConsumeSeq = 0;
                this.nextPacketToConsumeCycle++;
                return;
            }
            this.nextPacketToConsumeSeq++;
        }
    }
}
