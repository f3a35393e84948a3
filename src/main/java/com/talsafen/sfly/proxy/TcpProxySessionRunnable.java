/*
 * Relays one intercepted TCP connection between a local client socket and its destination. The
 * constructor looks up the original destination in TcpSocketCache by the client's port and obtains
 * hooks from HttpProxyHandler. run() lets the hooks pre-read bytes and keep or replace the
 * destination, connects a new socket, and forwards any pre-read bytes. pumpBothWays then waits on
 * one Selector and copies data through pumpBulk and writeBuffer in whichever direction is
 * readable. A single 8092-byte buffer serves every read and write of the session, which works
 * because all steps run on the one thread executing run(); once pumping returns, run() closes both
 * channels.
 */
package com.talsafen.sfly.proxy;

import android.util.Log;

import com.talsafen.sfly.proxy.http.HttpProxyHandler;
import com.talsafen.sfly.utils.AccelSettings;
import com.talsafen.sfly.utils.ExceptionLogger;
import com.talsafen.sfly.vpn.ErrorStorage;
import com.talsafen.sfly.vpn.LocalVpnService;
import com.talsafen.sfly.vpn.TcpSocketCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class TcpProxySessionRunnable implements Runnable {
    /**
     * Accepted client-side channel: its peer port is the cache key, and it is the read side for
     * OUTGOING data.
     */
    private SocketChannel localChannel;
    /**
     * Reused for the hook's pre-read and for every pumpBulk read and the write that follows it.
     */
    private ByteBuffer buffer;
    private String appName;
    private String publicId;
    /**
     * Peer port of localChannel, that is, the port the client connected from; sessionLocalPort
     * holds the same value for the endpoint string.
     */
    private int localPort;
    private int sessionLocalPort;
    private InetAddress localAddress;
    private InetAddress remoteAddress;
    private int remotePort;
    /**
     * originalTarget is the cached destination. remoteTarget starts equal to it and is replaced in
     * run() when the hook picks another address, so the logs can show both.
     */
    private String originalTarget;
    private String remoteTarget;
    private String localEndpoint;

    private String logPrefix;
    private ProxyHooks hooks;

    /**
     * Tags passed to logBuffer for each direction; both stay empty.
     */
    private String incomingTag;
    private String outgoingTag;

    /**
     * Resolves the session before any thread runs it. The TcpSocketCache entry for the client's
     * port must be marked used, or construction throws, so an unknown socket is rejected here
     * rather than in run().
     */
    public TcpProxySessionRunnable(AccelSettings settings, SocketChannel localChannel, String appName) throws Exception {
        this.localChannel = localChannel;
        this.appName = appName;
        this.publicId = AccelSettings.getInstance().getMyPulicId();
        this.localAddress = localChannel.socket().getInetAddress();
        this.localPort = localChannel.socket().getPort();
        this.sessionLocalPort = this.localPort;
        logWarning("Protect localPort : = " + this.sessionLocalPort );
        // Example: a client connected from port 40000 is looked up as TcpSocketCache(40000), and
        // that entry supplies remoteAddress and remotePort.
        TcpSocketCache cacheEntry = new TcpSocketCache(localPort);
        if (!cacheEntry.isUsed()){
            throw new Exception("Started a TcpSession of an unknown local Socket (no CacheEntry found!)");
        }

        this.remoteAddress = cacheEntry.getRemoteIP();
        this.remotePort = cacheEntry.getRemotePort();

        this.buffer = ByteBuffer.allocate(8092);
        this.originalTarget = String.format("%s:%d", this.remoteAddress.getHostAddress(), this.remotePort);
        this.remoteTarget = this.originalTarget;
        this.localEndpoint = String.format("%s:%d", this.localAddress.getHostAddress(), this.sessionLocalPort);
        // Built once and prepended to every debug and warning line of this session.
        this.logPrefix = String.format("[TCP SESSION " + this.localPort + "]: ");
        this.incomingTag = "";
        this.outgoingTag = "";

        AccelSettings.getInstance().shouldDumpNetworkLogs();

        this.hooks = HttpProxyHandler.getInstance(this.publicId, this.appName, this.logPrefix);
    }

    /**
     * Thrown in pumpBothWays after 90 consecutive idle selects; it is caught there and counted as
     * TCP_SESSION_IDLE_TIMEOUT.
     */
    public class IdleSessionTimeoutException extends IOException {
        public IdleSessionTimeoutException(String msg) {
            super(msg);
        }
    }

    /**
     * Thrown by writeBuffer when a destination keeps accepting zero bytes; it is caught there and
     * never leaves writeBuffer.
     */
    private class StuckWriteException extends IOException {
        public StuckWriteException(String msg) {
            super(msg);
        }
    }

    /**
     * OUTGOING is client to remote (the local channel is readable), INCOMING is remote to client;
     * the value selects which bulk hook runs.
     */
    public enum Direction {
        OUTGOING,
        INCOMING;
    }

    /**
     * Returns a connected channel to the chosen address, or null. The first catch only logs;
     * protect failures and finishConnect failures also count TCP_SESSION_REMOTE_CONNECT_EXCEPTION.
     */
    private SocketChannel connectRemote(InetSocketAddress remoteSelectedAddress) {
        SocketChannel proxiedSocketChannel = null;
        try {
            proxiedSocketChannel = SocketChannel.open();
            // A failed protectSocket is tolerated only when the target equals
            // InetAddress.getLocalHost(); any other unprotected channel is closed and dropped.
            if (!LocalVpnService.protectSocket(proxiedSocketChannel.socket()) && !remoteSelectedAddress.getAddress().equals(InetAddress.getLocalHost())) {
                proxiedSocketChannel.close();
                this.logWarning("Protect failed for remote " + this.remoteTarget);
                ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_REMOTE_CONNECT_EXCEPTION);
                return null;
            }

            proxiedSocketChannel.socket().setKeepAlive(true);
            proxiedSocketChannel.socket().setReuseAddress(true);
            logDebug(String.format("Connecting to %s:%s", remoteSelectedAddress.getHostName(), remoteSelectedAddress.getPort()));
            // The channel is still in blocking mode here, so connect returns only once the
            // connection is made or has failed; run() switches it to non-blocking later.
            proxiedSocketChannel.connect(remoteSelectedAddress);
        } catch (IOException e) {
            logWarning(e.getMessage());
            closeChannel(proxiedSocketChannel);
            return null;
        }

        try {
            // A false result is turned into a ConnectException so that it goes through the same
            // logging and counting as a refused connection.
            if (proxiedSocketChannel.finishConnect()) {
                return proxiedSocketChannel;
            } else {
                throw new ConnectException(String.format("Failed establishing connection to %s", this.remoteTarget));
            }
        } catch (ConnectException e) {
            logException(e);
            ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_REMOTE_CONNECT_EXCEPTION);
            return null;
        } catch (IOException e) {
            logWarning(String.format("Failed establishing connection to %s (app='%s')", this.remoteTarget, this.appName));
            ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_REMOTE_CONNECT_EXCEPTION);
            String msg = e.getMessage();
            // The open-file count is logged only when a message exists and does not contain
            // EMFILE; a null message skips it as well.
            if (msg != null && !msg.contains("EMFILE"))
                logExceptionWithFiles(e);
            try {
                proxiedSocketChannel.close();
            } catch (IOException e2) {
                logWarning(e2.getMessage());
            }
            return null;
        }
    }

    private String describeSession() {
        return String.format("app='%s', target='%s'", this.appName, this.remoteTarget);
    }

    /**
     * Writes the whole buffer to dstSocket and returns true, or returns false after any failure.
     * When bulk hooks are on, the buffer is first replaced by the hook's result for this
     * direction, and the replacement is what gets written. Every failure is logged, and every kind
     * except ClosedChannelException also increments an ErrorStorage counter.
     */
    private boolean writeBuffer(Direction direction, String dstSocketName, SocketChannel dstSocket, ByteBuffer buffer) {
        if (hooks.shouldCallBulkHooks()) {
            if (direction == Direction.OUTGOING)
                buffer = hooks.onOutgoingBulk(buffer);
            else if (direction == Direction.INCOMING)
                buffer = hooks.onIncomingBulk(buffer);
        }

        try {
            logBuffer(buffer, (direction == Direction.INCOMING) ? this.incomingTag : outgoingTag);

            // Captured before the loop for the log line, so it stays constant while
            // buffer.remaining() falls.
            int totalWrittenBytes = buffer.remaining();
            // Counts every zero-byte write in this call and is never reset by a later successful
            // write. Every third one sleeps 500 ms and the 101st throws: 33 sleeps, so at least
            // 16.5 seconds pass before the write is given up.
            int zeroWrites = 0;
            int writtenBytes;
            while (buffer.hasRemaining()) {
                writtenBytes = dstSocket.write(buffer);
                logDebug(String.format("[%s] <== WROTE bytes=%d (total=%d)", dstSocketName, writtenBytes, totalWrittenBytes));
                if (writtenBytes > 0) {
                    continue;
                }
                zeroWrites++;
                if (zeroWrites % 3 == 0) {
                    try {
                        logWarning(String.format("Sleeping after %d empty writes (app='%s')", zeroWrites, this.appName));
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {}
                }
                if (zeroWrites > 100) {
                    throw new StuckWriteException(String.format("dstSocket [%s] is stuck on empty writes!", dstSocketName));
                }
            }
            return true;
        } catch (ClosedChannelException ex) {
            logDebug(String.format("handleNewData: [%s] CLOSED", dstSocketName));
            logException(ex);
            if (buffer.hasRemaining()) {
                logWarning(String.format("Didn't write all the data to the socket (%s). Remaining=%d  [app='%s']", dstSocketName, buffer.remaining(), this.appName));
            }
        } catch (StuckWriteException ex) {
            logException(ex);
            ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_TOO_MANY_EMPTY_WRITES);
        } catch(SocketException ex) {
            logWarning(String.format("SocketException occurred during write (may be normal behavior): %s [dst=%s, app='%s']", ex.getMessage(), dstSocketName, this.appName));
            Log.e("TcpProxySessionRunnable", ex.getMessage());
            ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_PUMP_EXCEPTION);
        } catch(Exception ex) {
            logWarning(String.format("Exception occurred during write: %s [dst=%s, app='%s']", ex.getMessage(), dstSocketName, this.appName));
            logException(ex);
            ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_PUMP_EXCEPTION);
        }

        return false;
    }

    /**
     * Logs e together with the number of open descriptors of this process, found by running ls on
     * /proc/<pid>/fd and counting the output lines. If that command fails, its own exception is
     * logged instead.
     */
    private void logExceptionWithFiles(IOException e) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(String.format("ls /proc/%d/fd", android.os.Process.myPid())).getInputStream()));
            int count = 0;
            while (reader.readLine() != null) count++;

            ExceptionLogger.logException(e, String.format("app='%s', target='%s', files=%d", this.appName, this.remoteTarget, count));
        } catch (IOException e2) {
            this.logException(e2);
        }
    }

    private void logBuffer(ByteBuffer buffer, String tag) {
        AccelSettings.getInstance().shouldDumpNetworkLogs();
    }

    private void logDebug(String message) {
        Log.d("TcpProxySessionRunnable", this.logPrefix + message);
    }

    /**
     * Every exception report carries the app name and the current remoteTarget through
     * describeSession.
     */
    private void logException(Exception e) {
        ExceptionLogger.logException(e, describeSession());
    }

    private void logWarning(String message) {
        Log.w("TcpProxySessionRunnable", this.logPrefix + message);
    }

    /**
     * Moves data until the session ends: it waits on one Selector for either channel to become
     * readable and pumps in the matching direction. It returns after a pump failure, an idle
     * timeout, a closed channel or a selector error, and closes only the selector. Both channels
     * must already be non-blocking, as run() makes them, or register throws.
     */
    private void pumpBothWays(SocketChannel proxySocket, SocketChannel remoteChannel) {
        Selector selector = null;
        SelectionKey localKey;
        SelectionKey remoteKey;
        try {
            selector = Selector.open();
            localKey = proxySocket.register(selector, SelectionKey.OP_READ, null);
            remoteKey = remoteChannel.register(selector, SelectionKey.OP_READ, null);
        } catch (IOException e) {
            logWarning("Couldn't Selector!");
            logException(e);
            ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_SOCKET_CLOSE_FAILED);
            return;
        }

        // Holds the last pump result of the current round and is checked only when the round ends.
        boolean isOpen = true;
        // Counts consecutive select rounds with no ready keys; any round with activity resets it
        // to 0.
        int noReplyCounter = 0;
        while (isOpen) {
            try {
                // Wait up to 10 seconds per select and give up after 90 idle rounds, in case the OS never closes the sockets
                if (selector.select(10000) == 0) {
                    noReplyCounter++;
                    // On an idle round, a channel that was closed elsewhere ends the session at
                    // once instead of waiting for the full timeout.
                    if (!proxySocket.isOpen() || !remoteChannel.isOpen()) {
                        throw new java.nio.channels.ClosedChannelException();
                    }

                    this.logDebug(String.format("Select timed out %d times", noReplyCounter));
                    // Example: 90 rounds of 10 seconds means a session with no traffic in either
                    // direction ends after about 15 minutes.
                    if (noReplyCounter < 90) {
                        continue;
                    }

                    throw new IdleSessionTimeoutException(String.format("Connection between %s and %s has timed-out!", this.localEndpoint, this.remoteTarget));
                }

                Set<SelectionKey> selectedKeys = selector.selectedKeys();
                Iterator<SelectionKey> keysIterator = selectedKeys.iterator();
                if (!keysIterator.hasNext()) {
                    noReplyCounter++;
                } else {
                    noReplyCounter = 0;
                }

                // A readable local key copies OUTGOING to the remote; a readable remote key copies
                // INCOMING to the local channel; any other ready state is only logged.
                while (keysIterator.hasNext()) {
                    SelectionKey key = keysIterator.next();
                    try {
                        if (key != localKey || !key.isReadable()) {
                            if (key == remoteKey && key.isReadable()) {
                                isOpen = pumpBulk(Direction.INCOMING, remoteChannel, this.remoteTarget, proxySocket, this.localEndpoint);
                            } else {
                                logWarning(String.format("Unhandled key: isLocal=%s, isRemote=%s, isValid=%s, isReadable=%s",
                                    key == localKey, key == remoteKey, key.isValid(), key.isReadable()));
                            }
                        } else {
                            isOpen = pumpBulk(Direction.OUTGOING, proxySocket, this.localEndpoint, remoteChannel, this.remoteTarget);
                        }
                    } catch (Exception e) {
                        logWarning(String.format("Exception caught from connection pump! (app='%s', remote='%s')", this.appName, this.remoteTarget));
                        logException(e);
                        ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_PUMP_EXCEPTION);
                        isOpen = false;
                    } finally {
                        // Selected keys stay in the set until they are removed, so without this
                        // the same key would be handled again in later rounds.
                        keysIterator.remove();
                    }
                }
            } catch (IdleSessionTimeoutException e) {
                logWarning(String.format("Sockets aren't responding for too long, closing sessions (app='%s', remote='%s')", this.appName, this.remoteTarget));
                Log.e("TcpProxySessionRunnable", e.getMessage());
                ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_IDLE_TIMEOUT);
                break;
            } catch(java.nio.channels.ClosedChannelException ex) {
                logException(ex);
                break;
            } catch (IOException e) {
                logException(e);
                break;
            }
        }

        // Closing the selector cancels both keys; the channels stay open for run() to close.
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Moves one burst from reader to writer through the session buffer and returns whether the
     * session should go on. Reads repeat until a read returns 0 or -1 or the buffer is full, so
     * one call forwards at most 8092 bytes.
     */
    private boolean pumpBulk(Direction direction, SocketChannel reader, String readerEp, SocketChannel writer, String writerEp) {
        this.buffer.clear();
        try {
            int bytesRead;
            do {
                bytesRead = reader.read(this.buffer);
                this.logDebug("Read bytes:"+bytesRead);
            }while (bytesRead > 0 && this.buffer.hasRemaining());

            // Data read just before an end-of-stream is still forwarded, and the call returns the
            // write result. The next readable event reads -1 with nothing buffered, and the close
            // branch then returns false.
            this.buffer.flip();
            if (this.buffer.remaining() > 0) {
                this.logDebug("[" + readerEp + "] ==> READ bytes=" + this.buffer.remaining());
                boolean success = this.writeBuffer(direction, writerEp, writer, this.buffer);
                this.buffer.clear();
                return success;
            } else if (bytesRead < 0 || !reader.isOpen()) {
                this.logDebug("pumpBulk: [" + readerEp + "] CLOSED");
                return false;
            } else {
                // The key fired but nothing was read and the stream has not ended, so the session
                // is kept open.
                this.logWarning("This shouldn't happen!");
                return true;
            }
        } catch(SocketException ex) {
            logWarning("SocketException occurred during pump read (may be normal behavior): " + ex.getMessage() + " [remote=" + readerEp + ", app='" + this.appName + "']");
            this.logException(ex);
            ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_PUMP_EXCEPTION);
        } catch(Exception ex) {
            logWarning("Exception occurred during pump read: " + ex.getMessage() + " [remote=" + readerEp + ", app='" + this.appName + "']");
            this.logException(ex);
            ErrorStorage.incrementCounter(ErrorStorage.ErrorType.TCP_SESSION_PUMP_EXCEPTION);
        }

        return false;
    }

    /**
     * Null-safe close used for both channels; a close failure is logged, never thrown.
     */
    private void closeChannel(SocketChannel channel) {
        if (channel != null && channel.socket() != null) {
            try {
                channel.close();
            } catch (IOException e) {
                logWarning("Failed closing socket '" + channel.socket().getInetAddress() + "'!");
                this.logException(e);
            }
        }
    }

    /**
     * Drives the session. The hook runs first and may read the client's opening bytes into the
     * buffer and return a different destination. A null result, or one without a resolved address,
     * falls back to the cached target.
     */
    @Override
	public void run() {
        logDebug("TcpProxySessionRunnable run() running...");
        this.buffer.clear();
        InetSocketAddress targetSocket = new InetSocketAddress(this.remoteAddress, this.remotePort);

        // Kept so the code can tell whether the hook changed the target. The comparison below is
        // by reference, so a hook that returns this same object counts as unchanged.
        InetSocketAddress intendedAddress = targetSocket;

        targetSocket = this.hooks.onNewConnection(appName, targetSocket, this.localChannel, this.buffer);

        if(targetSocket == null || targetSocket.getAddress() == null) {
            Log.w("TcpProxySessionRunnable", "Returned proxy socket is NULL. Will fail-safe to the original target");
            targetSocket = intendedAddress;
        }

        // Flip makes the bytes the hook put into the buffer readable; if the hook put nothing
        // there, remaining() is 0 and no initial write happens.
        this.buffer.flip();
        if(targetSocket != intendedAddress) {
            this.remoteTarget = String.format("%s:%d", targetSocket.getAddress().getHostAddress(), targetSocket.getPort());
            logDebug("'" + this.appName + "' NEW: LOCAL " + this.localEndpoint + " ==> REMOTE " + this.remoteTarget + " (ORIG " + this.originalTarget + ")");
        }

        SocketChannel remoteChannel;
        // If no remote connection can be made, the client channel is closed so the client side is
        // not left open.
        if ((remoteChannel = connectRemote(targetSocket)) == null) {
            logWarning("Failed connecting to remote " + this.remoteTarget + " (target " + this.originalTarget + ", app '" + this.appName + "')");
            closeChannel(this.localChannel);
            return;
        } else {
            logDebug("'" + this.appName + "' NEW: LOCAL " + this.localEndpoint + " ==> TARGET " + this.remoteTarget);
        }
        logDebug("Remote connection established");
        try {
            // Both channels have to be non-blocking before pumpBothWays registers them with a
            // Selector.
            this.localChannel.configureBlocking(false);
            remoteChannel.configureBlocking(false);

            // Pumping may begin only if this stays true. It turns false when forwarding the
            // pre-read bytes fails or when either channel has closed by then.
            boolean reachedEnd = true;
            if (this.buffer.hasRemaining()) {
                reachedEnd = this.writeBuffer(Direction.OUTGOING, this.remoteTarget, remoteChannel, this.buffer);
                this.buffer.clear();
                if (!localChannel.isOpen()) {
                    logDebug("run: local [" + this.localEndpoint + "] CLOSED");
                    reachedEnd = false;
                }

                if (!remoteChannel.isOpen()) {
                    logDebug(String.format("run: remote [%s] CLOSED", this.remoteTarget));
                    reachedEnd = false;
                }
            }

            if (reachedEnd) {
                pumpBothWays(this.localChannel, remoteChannel);
            }

            logDebug("Closing Session..");
            closeChannel(this.localChannel);
            closeChannel(remoteChannel);

            this.buffer = null;
            this.hooks = null;

            logDebug("TcpProxySessionRunnable run() Done!");
        } catch (java.nio.channels.ClosedChannelException e) {
            this.logWarning("Channel close when configured to non-blocking.");
            return;
        } catch (IOException e) {
            this.logWarning("get exception"+e.getMessage());
            return;
        }
    }
}
