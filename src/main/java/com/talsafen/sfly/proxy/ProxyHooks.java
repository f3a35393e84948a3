/*
 * Callbacks a TCP relay session invokes: onNewConnection may replace the destination, and, when
 * enabled, bulk hooks may replace each forwarded buffer.
 */
package com.talsafen.sfly.proxy;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public interface ProxyHooks {
    boolean shouldCallBulkHooks();

    InetSocketAddress onNewConnection(String appName, InetSocketAddress realDstAddress, SocketChannel localChannel, ByteBuffer buff);
    ByteBuffer onIncomingBulk(ByteBuffer buff);
    ByteBuffer onOutgoingBulk(ByteBuffer buff);
}
