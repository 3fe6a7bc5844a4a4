/*
 * Listens on UDP port 8765 for the broadcaster's packets. Each packet is decoded into the
 * SyncState of a Peer keyed by sender address, and the peer's lastSeen is stamped. getLivePeers
 * returns the peers heard within the last 2000 ms. start3 binds the socket and starts the receive
 * thread. stop clears running and closes the socket, which ends a blocked receive with an
 * IOException that goes unlogged.
 */
package app.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppLog;

public class DiscoveryClient implements Runnable {

  public static class Peer {
    public final String address;
    public final SyncState state = new SyncState();
    public long lastSeen;

    public Peer(String address) {
      this.address = address;
    }
  }

  /**
   * Written by the receive thread and read by getLivePeers from other threads. Iteration still
   * needs the explicit lock taken there.
   */
  private final Map<String, Peer> peers = Collections.synchronizedMap(new HashMap<>());
  private final SyncCodec syncCodec = new SyncCodec();
  /**
   * The same list object is returned on every call, and its contents are replaced by the next
   * call.
   */
  private final List<Peer> peerList = new ArrayList<>();
  private boolean running;
  private DatagramSocket socket;
  /**
   * Matches SyncCodec's 1000-byte buffer. DatagramPacket truncates longer datagrams.
   */
  private final byte[] buffer = new byte[1000];
  private DatagramPacket packet;

  public void closeSocket() {
    if (socket != null) {
      socket.close();
      socket = null;
    }
  }
  
  public List<Peer> getLivePeers() {
    peerList.clear();
    long now = System.currentTimeMillis();
    synchronized (peers) {
      for (Peer entry : peers.values()) {
        if (now - entry.lastSeen < 2000) {
          peerList.add(entry);
        }
      }
    }
    return peerList;
  }
  
  public void start3() {
    packet = new DatagramPacket(buffer, buffer.length);
    try {
      socket = new DatagramSocket(8765);
      // The receive wakes every 8 seconds, so a cleared running flag is noticed even with no
      // traffic.
      socket.setSoTimeout(8000);
      new Thread(this).start();
    } catch (IOException e) {
      AppLog.log.error("[DiscoveryClient] failed to start", e);
      closeSocket();
    }
  }

  public void stop() {
    AppLog.log.info("[DiscoveryClient] stopping...");
    running = false;
    closeSocket();
  }

  @Override
  public void run() {
    // If stop already ran, running becomes true again, but the null or closed socket check then
    // ends the loop.
    running = true;
    AppLog.log.info("[DiscoveryClient] started");
    while (running) {
      try {
        if (socket == null || socket.isClosed()) {
          break;
        }
        socket.receive(packet);
        if (packet.getLength() < 1) {
          continue;
        }
        // Keyed by IP string only, so packets from any port on one host update the same Peer.
        String address = packet.getAddress().getHostAddress();
        Peer peer = peers.get(address);
        if (peer == null) {
          peer = new Peer(address);
          synchronized (peers) {
            peers.put(address, peer);
          }
        }
        syncCodec.buffer.clear();
        // The received bytes are copied into the codec buffer and flipped, so readState reads from
        // 0 up to the packet length.
        syncCodec.buffer.put(buffer, 0, packet.getLength());
        syncCodec.buffer.flip();
        syncCodec.readState(peer.state);
        peer.lastSeen = System.currentTimeMillis();
      } catch (SocketTimeoutException e) {
        // no packet within the timeout, poll again
      } catch (IOException e) {
        if (running) {
          AppLog.log.error("[DiscoveryClient] receive fail", e);
        }
        try {
          // Sleeping after a receive error keeps a failing socket from spinning the loop.
          Thread.sleep(500);
        } catch (InterruptedException ie) {
          // ignore
        }
      }
    }
    closeSocket();
    AppLog.log.info("[DiscoveryClient] stopped");
  }
}
