/*
 * Fills a port-to-uid table from the kernel's TCP tables, reading /proc/net/tcp and then
 * /proc/net/tcp6, so an IPv6 entry overwrites an IPv4 one for the same port. Each file is read
 * whole into a reused 64 KiB byte buffer and split into lines in a reused 1024-character buffer.
 * Each line after the header is decoded at fixed column offsets. These buffers are fields shared
 * by every call, so calls on one instance must not overlap.
 */
package com.talsafen.sfly.proxy.appid;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;

public class NetstatFetcher {

    /**
     * Text of the most recent line that could not be parsed, kept for the warning log.
     */
    private String lastUnparsed;

    private CharBuffer lineBuffer;
    private char[] portChars;
    private byte[] readBytes;
    private ByteBuffer byteBuffer;

    public NetstatFetcher() {
        lastUnparsed = "";
        lineBuffer = CharBuffer.allocate(1024);
        portChars = new char[4];
        readBytes = new byte[65536];
        byteBuffer = ByteBuffer.wrap(readBytes);
    }

    private void parseFile(String path, PortUidMap uidByPort) {

        byteBuffer.clear();

        try {
            RandomAccessFile fileObj = new RandomAccessFile(path, "r");
            FileChannel channelObj = fileObj.getChannel();

            while (channelObj.read(byteBuffer) > 0);
            // Flip so parsing starts at byte 0 and stops at the last byte read.
            byteBuffer.flip();

            parseBuffer(byteBuffer, path, uidByPort);

            fileObj.close();

        } catch (FileNotFoundException e) {
            Log.w("NetstatFetcher", "FileNotFoundException caught when tried to parse!");

        } catch (IOException e) {
            Log.w("NetstatFetcher", "IOException caught when tried to parse!");
        }
    }

    /**
     * Parses one fixed-width line: a 4-hex-digit local port after the ':' and a decimal uid after
     * the space, padded to at least 5 characters. A malformed line is skipped and returns false.
     */
    private boolean parseLine(String path, PortUidMap uidByPort) {
        int size;

        // minimum line length needed to reach the uid column
        if (path == "/proc/net/tcp") {
            size = 75;
        } else {
            size = 123;
        }

        if (lineBuffer.limit() < size) {
            lastUnparsed = lineBuffer.toString();
            Log.w("NetstatFetcher", "Unparsed port: " + lastUnparsed);
            return false;
        }

        // the ':' between the local address and the local port
        if (path == "/proc/net/tcp") {
            // Six characters of slot prefix plus eight hex digits of IPv4 address put the ':' at
            // index 14.
            lineBuffer.position(14);

        } else if (path == "/proc/net/tcp6") {
            // The IPv6 address is 32 hex digits, so the ':' sits 24 characters later, at index 38.
            lineBuffer.position(38);
        }


        char delimiter_char = lineBuffer.get();
        if (delimiter_char != ':') {
            lineBuffer.position(0);
            lastUnparsed = lineBuffer.toString();
            Log.w("NetstatFetcher", "Unparsed port: " + lastUnparsed);
            return false;
        }

        lineBuffer.get(portChars);
        int localPort = 0;
        try {
            String portFound = String.valueOf(portChars).trim();
            // The four port characters are hex, e.g. "1F90" gives 8080.
            localPort = Integer.parseInt(portFound, 16);
        } catch(Exception e) {
            lineBuffer.position(0);
            return false;
        }

        // the space in front of the uid column
        if (path == "/proc/net/tcp") {
            lineBuffer.position(75);

        } else if (path == "/proc/net/tcp6") {
            lineBuffer.position(123);
        }

        char checkMarker = lineBuffer.get();
        if (checkMarker != ' ') {
            lineBuffer.position(0);
            lastUnparsed = lineBuffer.toString();
            Log.w("NetstatFetcher", "Unparsed UID: " + lastUnparsed);
            return false;
        }
        Integer uid = 0;
        try {
            // Text from after the space onward is trimmed of padding and cut at the next space,
            // e.g. "10123   0 ..." gives 10123.
            String uidFound = lineBuffer.toString().trim().split(" ")[0];
            uid = Integer.valueOf(uidFound);
        } catch(Exception e) {
            lineBuffer.position(0);
            return false;
        }

        uidByPort.put(localPort, uid);
        return true;
    }

    private void parseBuffer(ByteBuffer byteBuffer, String path, PortUidMap uidByPort) {
        // the first line is the column header
        boolean haveLine = readLine(byteBuffer);

        if (!haveLine) {
            Log.w("NetstatFetcher", "Couldn't read from inputFile..");
            return;
        } else {
            while (true) {
                haveLine = readLine(byteBuffer);
                if (!haveLine) break;
                // A line that fails to parse is skipped and the loop moves on.
                parseLine(path, uidByPort);
            }
        }
    }

    /**
     * Copies bytes into lineBuffer as one char each until a newline, which is consumed but not
     * stored, or until 1024 chars fill it; returns false only when the source has nothing left.
     */
    private boolean readLine(ByteBuffer sourceBuffer) {
        lineBuffer.clear();
        try {
            if (!sourceBuffer.hasRemaining()) return false;

            while(sourceBuffer.hasRemaining() && lineBuffer.hasRemaining()) {
                char readChar = (char) sourceBuffer.get();
                if (readChar == '\n') {
                    break;
                } else {
                    lineBuffer.put(readChar);
                }
            }

        } catch (Exception e) {
            Log.e("NetstatFetcher", e.getMessage());
            if (lineBuffer.position() > 0) {
                lineBuffer.flip();
            } else return false;
        }

        return true;
    }

    public void getTcpLocalPortUIDs(PortUidMap uidByPort) {
        parseFile("/proc/net/tcp", uidByPort);
        parseFile("/proc/net/tcp6", uidByPort);
    }
}
