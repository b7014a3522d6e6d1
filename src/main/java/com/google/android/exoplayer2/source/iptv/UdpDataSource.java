/*
 * Receives UDP datagrams from the host and port in a DataSpec uri, either unicast or by joining a
 * multicast group, and serves their bytes through read. open resolves the host, binds a socket,
 * and sets its timeout and receive buffer. It then reports the transfer as started, with an
 * unknown length. read hands out one datagram at a time from a single shared packet buffer and
 * receives the next datagram only once the current one is used up. close leaves any group, closes
 * the socket and resets the read state, so open must come before read.
 */
package com.google.android.exoplayer2.source.iptv;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;

public class UdpDataSource extends BaseDataSource {

    public static final int DEFAULT_RECEIVE_BUFFER_SIZE = 2 * 1024 * 1024;
    public static final int DEFAULT_PACKET_SIZE = 1480;
    public static final int MAX_PACKET_SIZE = 65507;
    public static final int DEFAULT_SOCKET_TIMEOUT_MILLIS = 8_000;

    private final int receiveBufferSize;
    /**
     * Wraps packetBuffer, so each receive overwrites the bytes still being handed out, and
     * DatagramPacket truncates any datagram longer than maxPacketSize.
     */
    private final DatagramPacket packet;
    private final int socketTimeoutMillis;
    protected Uri uri;
    DatagramSocket socket;
    private MulticastSocket multicastSocket;
    private final byte[] packetBuffer;
    private InetAddress address;
    private InetSocketAddress socketAddress;
    private boolean opened;

    /**
     * Counts the bytes of the current datagram not yet returned by read; zero means the next read
     * blocks on a new receive.
     */
    private int packetRemaining;

    public UdpDataSource() {
        this(DEFAULT_PACKET_SIZE);
    }

    public UdpDataSource(int maxPacketSize) {
        this(maxPacketSize, DEFAULT_RECEIVE_BUFFER_SIZE, DEFAULT_SOCKET_TIMEOUT_MILLIS);
    }


    public UdpDataSource(int maxPacketSize, int receiveBufferSize) {
        this(maxPacketSize, receiveBufferSize, DEFAULT_SOCKET_TIMEOUT_MILLIS);
    }

    public UdpDataSource(int maxPacketSize, int receiveBufferSize, int socketTimeoutMillis) {
        super(true);
        this.receiveBufferSize = receiveBufferSize;
        this.socketTimeoutMillis = socketTimeoutMillis;
        packetBuffer = new byte[maxPacketSize];
        packet = new DatagramPacket(packetBuffer, 0, maxPacketSize);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String host = uri.getHost();
        // getPort returns -1 when the uri has no port, and InetSocketAddress rejects that with an
        // IllegalArgumentException below.
        int port = uri.getPort();
        transferInitializing(dataSpec);

        address = InetAddress.getByName(host);
        socketAddress = new InetSocketAddress(address, port);
        if (address.isMulticastAddress()) {
            multicastSocket = new MulticastSocket(socketAddress);
            socket = multicastSocket;
            // Flag 128 selects the eth0 interface for joining the group
            if (dataSpec.isFlagSet(128)) {
                Log.d("UDPDataSource","Using eth0 for multicast Timeout = "+ socketTimeoutMillis+" recv buf size = "+ receiveBufferSize);
                multicastSocket.joinGroup(socketAddress, NetworkInterface.getByName("eth0"));
            } else {
                Log.d("UDPDataSource","Using WIFI default network for multicast");
                multicastSocket.joinGroup(address);
            }
        } else {
            socket = new DatagramSocket(socketAddress);
        }

        // If no datagram arrives within socketTimeoutMillis, receive throws
        // SocketTimeoutException, which reaches the caller of read as an IOException.
        socket.setSoTimeout(socketTimeoutMillis);
        socket.setReceiveBufferSize(receiveBufferSize);

        opened = true;
        transferStarted(dataSpec);
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }  else {
            if (packetRemaining == 0) {
                socket.receive(packet);
                packetRemaining = packet.getLength();
                // Transfer progress is counted per datagram at receive time, not per read call.
                bytesTransferred(packetRemaining);
            }
        }
        // Offset where the unread part of the datagram begins. For a 1316-byte datagram read with
        // length 1000, the first call copies bytes 0 to 999 and leaves 316. The second copies 316
        // bytes from offset 1000 and leaves zero, and the third receives a new datagram.
        int packetOffset = packet.getLength() - packetRemaining;
        int bytesToRead = Math.min(packetRemaining, length);
        System.arraycopy(packetBuffer, packetOffset, buffer, offset, bytesToRead);
        packetRemaining -= bytesToRead;
        return bytesToRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        uri = null;
        if (multicastSocket != null) {
            try {
                // Failures here and in leaveGroup are only logged, so close always goes on to
                // close the socket and clear state.
                multicastSocket.setSoTimeout(5);
            } catch (SocketException e) {
                Log.d("UdpDataSource","Socket Exception when setting SOTimeout to 5 ms at close");
            }
            // Avoid taking incoming data once close is hit
            try {
                multicastSocket.leaveGroup(address);
            } catch (Exception e) {
                Log.d("UdpDataSource"," Exception While leaving Mcast Addr "+e.getMessage());
            }
            // socket refers to the same object, so the multicast socket is closed once, through
            // socket below.
            multicastSocket = null;
        }
        if (socket != null) {
            socket.close();
            Log.d("UdpDataSource","Socket Close Done");
            socket = null;
        }
        address = null;
        socketAddress = null;
        packetRemaining = 0;
        // Guards transferEnded so it fires once per successful open, even if close runs twice or
        // after open failed.
        if (opened) {
            opened = false;
            transferEnded();
        }
    }
}
