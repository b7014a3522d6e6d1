/*
 * Parses an RTP datagram's fixed header, CSRC list, optional header extension and padding, and
 * keeps the sequence number and the payload left after stripping them. RtpPacketBuilder does the
 * parsing in processPayload, and build wraps the builder's sequence number and payload, plus a
 * caller-given cycle value, in an RtpPacket. Some datagrams are bad: a wrong version, or too short
 * for their declared header, extension or padding. For these, processPayload reports to the
 * analytics dispatcher, if set, and to the controller. It then sets an empty payload and returns
 * early, leaving the sequence number as it was. Header offsets are added to rather than reset, so
 * each datagram needs a fresh builder.
 */
package com.google.android.exoplayer2.source.iptv.rtpinjection;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.analytics.IptvAnalyticsListener;

public class RtpPacket {

    /**
     * Taken as given from build's caller; only returned by getCycle and shown by toString.
     */
    long cycle;
    int sequenceNumber;
    byte[] payLoad;

    /**
     * Shares the builder's payload array rather than copying it.
     */
    public RtpPacket(RtpPacketBuilder rtpPacketBuilder, long cycle) {
        this.cycle = cycle;
        this.sequenceNumber = rtpPacketBuilder.sequenceNumber;
        this.payLoad = rtpPacketBuilder.rtpPayLoad;
    }

    public byte[] getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(byte[] payLoad) {
        this.payLoad = payLoad;
    }

    /**
     * Throws NullPointerException if setPayLoad was given null.
     */
    public int getPayLoadLength() {
        return payLoad.length;
    }

    public int getSeq() {
        return sequenceNumber;
    }

    public long getCycle() {
        return cycle;
    }

    @Override
    public String toString() {
        return "RtpPacket{"
                + "cycle=" + cycle
                + ", sequenceNumber=" + sequenceNumber
                + ", payLoad=" + payLoad.length
                + '}';
    }


    public static class RtpPacketBuilder {

        private final static int RTP_VERSION = 0x02;

        private final static int RTP_HDR_SIZE = 12; // Min size of RTP header
        private final static int CSRC_SIZE = 4;     // Size of CSRC values
        private final static int RTP_XTHDR_SIZE = 4;// Min size of RTP ext. header
        private final static int RTP_MAX_HDR_SIZE = 76;
        /**
         * Datagrams of these two payload types get 4 more bytes skipped after the header in
         * processPayload.
         */
        private final static int RTP_MPV_TYPE = 32;  // MPEG-2 video
        private final static int RTP_MPA_TYPE = 14;  // MPEG-2 audio
        private final static int RTP_MIN_SIZE = 4;
        private static final int RTP_PAYLOAD_MAX = 127;
        private Uri uri;
        private String TAG = "RtpPacketBuilder";
        private IptvAnalyticsListener.EventDispatcher ipTvAnalyticsEventDispatcher;
        private RtpPacketAnalyticsController rtpPacketAnalyticsController;

        private int sequenceNumber;
        private boolean marker;

        private int padLen = 0;
        private int headLen = 0;    // RTP header length
        private int csrcLen = 0;    // CSRC length
        private int extLen = 0;    // Header extension length
        private int frontSkip = 0;  // # of octets to skip in front of pkt
        private int backSkip = 0;   // # of octets to skip in back of pkt


        private int version = -1;
        private int csrcCount = 0;
        private boolean padding;
        private long[] csrc;
        private boolean extension;
        private long timestamp;
        private long ssrc;
        private byte[] hdrExtension;
        private byte[] rtpPayLoad;
        private int payloadLen = 0;

        public RtpPacketBuilder(IptvAnalyticsListener.EventDispatcher ipTvAnalyticsEventDispatcher, RtpPacketAnalyticsController rtpPacketAnalyticsController, Uri uri) {
            this.ipTvAnalyticsEventDispatcher = ipTvAnalyticsEventDispatcher;
            this.rtpPacketAnalyticsController = rtpPacketAnalyticsController;
            //Initialize header to zeros
            this.uri = uri;
            padLen = 0;
            headLen = 0;
            csrcLen = 0;
            extLen = 0;
            frontSkip = 0;      // # of octets to skip in front of pkt
            backSkip = 0;       // # of octets to skip in back of pkt
            version = 0;
            csrcCount = 0;
            // -1 marks that no sequence number has been parsed yet; getSequenceNumber warns on it.
            sequenceNumber = -1;
            padding = false;
            extension = false;
            marker = false;
            ssrc = 0;
            timestamp = 0;
            payloadLen = 0;

        }

        public RtpPacketBuilder processPayload(byte[] payload, int payloadLength) {
            final int RTP_VERSION_MASK = 0xC0;
            final int RTP_PADDING_MASK = 0x20;
            final int RTP_EXTENSION_MASK = 0x10;
            final int RTP_INDEX_0 = 0;
            final int RTP_INDEX_1 = 1;
            final int RTP_INDEX_2 = 2;
            final int RTP_INDEX_3 = 3;
            final int RTP_INDEX_4 = 4;
            final int RTP_INDEX_5 = 5;
            final int RTP_INDEX_6 = 6;
            final int RTP_INDEX_7 = 7;
            final int RTP_INDEX_8 = 8;
            final int RTP_INDEX_9 = 9;
            final int RTP_INDEX_10 = 10;
            final int RTP_INDEX_11 = 11;
            final int RTP_INDEX_12 = 12;
            final int RTP_INDEX_13 = 13;
            final int CSRC_COUNT_MASK1 = 0xF;
            final int RTP_MARKER_MASK = 0x80;
            final int RTP_PAYLOADTYPE_MASK = 0x7F;
            // Version is the top two bits of byte 0: 0x80 gives (0x80 & 0xC0) >> 6 = 2 and is
            // accepted, while 0x40 gives 1 and is rejected.
            version = (payload[RTP_INDEX_0] & RTP_VERSION_MASK) >> 6;
            if (RTP_VERSION != version) {
                reportCorruptedRTPDatagram("RTP_Version Unknown");
                rtpPacketAnalyticsController.dispatchRtpPacketProcessFailure(RtpPacketProcessFailureType.BAD_RTP_VERSION);
                if (DebugConfig.DEBUG) {
                    Log.w(TAG,"RTP_Version Unknown "+ version);
                }
                rtpPayLoad = new byte[]{};
                return this;
            }
            padding = ((payload[RTP_INDEX_0] & RTP_PADDING_MASK) >> 5) == 1;
            extension = ((payload[RTP_INDEX_0] & RTP_EXTENSION_MASK) >> 4) == 1;
            // The low four bits give 0 to 15 CSRC entries of 4 bytes each, so headLen is 12 to 72
            // bytes before the payload type check adds its 4.
            csrcCount = payload[RTP_INDEX_0] & CSRC_COUNT_MASK1;
            csrcLen = csrcCount * 4;
            headLen += RTP_HDR_SIZE + csrcLen;

            marker = ((payload[RTP_INDEX_1] & RTP_MARKER_MASK) >> 7) == 1;
            // Byte 1 holds the marker in its top bit and the payload type in the low seven bits.
            int rtpPayLoadType = payload[RTP_INDEX_1] & RTP_PAYLOADTYPE_MASK;

            if ((RTP_MPV_TYPE == rtpPayLoadType) || (RTP_MPA_TYPE == rtpPayLoadType)) {
                headLen += 4;
            }

            frontSkip += headLen;
            if (padding) {
                // The last byte of the datagram gives the padding count, read unsigned as 0 to
                // 255.
                padLen = (payload[payloadLength - 1] & 0xFF);
                backSkip += padLen;
            }
            // Take a 12-byte header with padding and a last byte of 4: frontSkip is 12 and
            // backSkip is 4. A 20-byte datagram then keeps 4 payload bytes, while a 14-byte one is
            // rejected because 14 < 16.
            if (payloadLength < (backSkip + frontSkip)) {
                if (DebugConfig.DEBUG) {
                    Log.w(TAG,"RTP_packetLength too short");
                }
                reportCorruptedRTPDatagram("RTP_packetLength too short");
                rtpPacketAnalyticsController.dispatchRtpPacketProcessFailure(RtpPacketProcessFailureType.PACKET_LENGTH_TOO_SHORT);
                rtpPayLoad = new byte[]{};
                return this;
            }
            // Get the extension length, if required
            if (extension) {
                // Don't have enough data for extension length
                if (payloadLength < RTP_HDR_SIZE + RTP_XTHDR_SIZE + csrcLen) {
                    reportCorruptedRTPDatagram("RTP_packetLength with extension too short");
                    rtpPacketAnalyticsController.dispatchRtpPacketProcessFailure(RtpPacketProcessFailureType.PACKET_LENGTH_WITH_EXTENSION_TOO_SHORT);
                    if (DebugConfig.DEBUG) {
                        Log.w(TAG,"RTP_packetLength with extension too short");
                    }
                    rtpPayLoad = new byte[]{};
                    return this;
                }
                // Length is in 32bit words, plus the extension header itself
                extLen = ((payload[RTP_HDR_SIZE + csrcLen + 2] & 0xFF) * 256
                        + (payload[RTP_HDR_SIZE + csrcLen + 3] & 0xFF)) * 4 + RTP_XTHDR_SIZE;
                // Length bytes 0x00 0x02 give (0 * 256 + 2) * 4 + 4 = 12 extension bytes, which
                // the payload start moves past on top of headLen.
                frontSkip += extLen;
                if (payloadLength < (backSkip + frontSkip)) {
                    reportCorruptedRTPDatagram("RTP_packetLength with extension too short");
                    rtpPacketAnalyticsController.dispatchRtpPacketProcessFailure(RtpPacketProcessFailureType.PACKET_LENGTH_WITH_EXTENSION_TOO_SHORT);
                    if (DebugConfig.DEBUG) {
                        Log.w(TAG,"RTP_packetLength with extension too short");
                    }
                    rtpPayLoad = new byte[]{};
                    return this;
                }
            }
            // Sequence Number (16 bits)
            sequenceNumber =  ((payload[RTP_INDEX_2] & 0xFF) << 8) | ((payload[RTP_INDEX_3] & 0xFF));

            // TimeStamp (32 bits)
            timestamp =  (payload[RTP_INDEX_7] & 0xFFL)
                    | ((payload[RTP_INDEX_6] & 0xFFL) << 8)
                    | ((payload[RTP_INDEX_5] & 0xFFL) << 16)
                    | ((payload[RTP_INDEX_4] & 0xFFL) << 24);

            // SSRC (32 bits)
            ssrc=  (payload[RTP_INDEX_11]& 0xFFL)
                    | ((payload[RTP_INDEX_10] & 0xFFL) << 8)
                    | ((payload[RTP_INDEX_9] & 0xFFL) << 16)
                    | ((payload[RTP_INDEX_8] & 0xFFL) << 24);

            // CSRC, if any (32 bits each)
            if (csrcCount > 0) {
                // Entry i is read big-endian from bytes 12 + 4i to 15 + 4i and masked with 0xFFL,
                // so each stays an unsigned 32-bit value in a long.
                csrc = new long[csrcCount];
                int index = 0;
                for (int i = 0; i < csrcCount; i++) {
                    csrc[i] =  (payload[RTP_INDEX_12 + index] & 0xFFL) << 24
                            | (payload[RTP_INDEX_13 + index] & 0xFFL) << 16
                            | (payload[RTP_INDEX_12 + 2 + index] & 0xFFL) << 8
                            |  (payload[RTP_INDEX_12 + 3 + index] & 0xFFL);
                    index += 4;
                }
            } else {
                // An empty array rather than null when the header lists no CSRCs.
                csrc = new long[0];
            }

            // Header extension, if required
            hdrExtension = new byte[extLen];
            if (extension) {
                // Copies extLen bytes starting right after the CSRC list, so the copy includes the
                // 4-byte extension header itself.
                System.arraycopy(payload, RTP_HDR_SIZE + csrcLen, hdrExtension, 0, extLen);
            }

            // The payload is everything between frontSkip and the trailing padding; with frontSkip
            // 12, backSkip 4 and a 20-byte datagram, it is bytes 12 to 15.
            payloadLen = payloadLength - frontSkip - backSkip;
            rtpPayLoad = new byte[payloadLen];
            System.arraycopy(payload, frontSkip, rtpPayLoad, 0, payloadLen);
            return this;
        }

        /**
         * Also works after a failed parse, giving an empty payload and the builder's earlier
         * sequence number.
         */
        public RtpPacket build(Long cycle) {
            return new RtpPacket(this, cycle);
        }

        /**
         * Only the dispatcher is null-checked; the controller calls beside each report need a
         * non-null controller.
         */
        private void reportCorruptedRTPDatagram(String errorMessage){

            if ( ipTvAnalyticsEventDispatcher != null) {
                ipTvAnalyticsEventDispatcher.onCorruptedRtpPacket(errorMessage, uri);
            }
        }

        /**
         * Returns -1 on a fresh builder that never parsed or whose parse failed before reading the
         * sequence number; the warning is logged only in debug builds.
         */
        public int getSequenceNumber() {
            if (sequenceNumber < 0) {
                if (DebugConfig.DEBUG) {
                    Log.w(TAG,"sequenceNumber shall be initialized with processPayload");
                }
            }
            return sequenceNumber;
        }
    }
}
