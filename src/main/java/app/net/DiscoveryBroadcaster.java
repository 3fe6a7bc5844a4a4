/*
 * Broadcasts the encoded SyncState over UDP to port 8765 every 2 seconds, on a thread of its own.
 * start2 encodes once to build the packet, collects the broadcast addresses of reachable
 * site-local interfaces, opens a broadcast-enabled socket and starts the thread. run re-encodes
 * the shared SyncState before every send, so later changes to that object go out. stop and
 * closeSocket clear running. The loop then exits and closes the socket. DiscoveryClient listens on
 * the same port.
 */
package app.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import app.util.AppLog;

public class DiscoveryBroadcaster implements Runnable {

  private final SyncCodec codec = new SyncCodec();
  private DatagramSocket socket;
  private DatagramPacket packet;
  private SyncState state;
  /**
   * Volatile because stop and closeSocket write it from other threads while the sender thread
   * reads it.
   */
  private volatile boolean running;
  private List<InetAddress> broadcastAddresses;

  /**
   * May return an empty list, in which case run sends nothing but keeps looping. Each candidate
   * costs up to 100 ms in isReachable.
   */
  private List<InetAddress> findBroadcastAddresses() throws IOException {
    List<InetAddress> broadcast = new ArrayList<>();
    Enumeration<NetworkInterface> interfaces =
        NetworkInterface.getNetworkInterfaces();
    while (interfaces.hasMoreElements()) {
      NetworkInterface networkInterface = interfaces.nextElement();
      for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
        InetAddress interfaceAddress= enumIpAddr.nextElement();
        if (interfaceAddress.isLoopbackAddress()) {
          continue;
        }
        if (interfaceAddress.isSiteLocalAddress() && interfaceAddress.isReachable(100)) {
          broadcast.add(toBroadcastAddress(interfaceAddress));
        }
      }
    }
    return broadcast;
  }

  // Uses the interface's broadcast address; otherwise replaces the last byte of the address with 255.
  private InetAddress toBroadcastAddress(InetAddress broadcast) throws UnknownHostException {
    try {
      NetworkInterface ni = NetworkInterface.getByInetAddress(broadcast);
      if (ni != null) {
        for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
          // IPv6 interface addresses have a null broadcast, so they fall through to the
          // byte-replacement fallback.
          if (broadcast.equals(ia.getAddress()) && ia.getBroadcast() != null) {
            return ia.getBroadcast();
          }
        }
      }
    } catch (SocketException e) {
      // A failed lookup is only logged, and the fallback still builds an address.
      AppLog.log.error("[DiscoveryBroadcaster] interface lookup failed " + broadcast, e);
    }
    // A four-byte a.b.c.d becomes a.b.c.255. A 16-byte IPv6 address has only its final byte set to
    // 0xFF.
    byte[] address = broadcast.getAddress();
    byte[] broadcastAddress = new byte[address.length];
    for (int i = 0; i < address.length; i++) {
      if (i == address.length - 1) {
        broadcastAddress[i] = (byte) 255;
      } else {
        broadcastAddress[i] = address[i];
      }
    }
    return InetAddress.getByAddress(broadcastAddress);
  }

  public void closeSocket() {
    // Clearing running first lets run stop after its current round, even if the socket is already
    // gone.
    running = false;
    if (socket != null) {
      socket.close();
      socket = null;
    }
  }

  public void start2(SyncState state) {
    this.state = state;
    try {
      codec.buffer.clear();
      codec.writeState(state);
      // The packet length is the buffer position after writing, so only encoded bytes are sent.
      packet = new DatagramPacket(
          codec.buffer.array(),
          codec.buffer.position());
      broadcastAddresses = findBroadcastAddresses();
      socket = new DatagramSocket();
      socket.setBroadcast(true);
      // Set before the thread starts so run does not see false and exit at once.
      running = true;
      new Thread(this).start();
    } catch (IOException e) {
      AppLog.log.error("[DiscoveryBroadcaster] failed to initialized " + state, e);
      closeSocket();
    }
  }

  public void stop() {
    // Leaves the socket open. The thread exits after its current sleep, up to about 2 seconds
    // later, and then closes it.
    running = false;
  }

  @Override
  public void run() {
    AppLog.log.info("[DiscoveryBroadcaster] started");
    // The counter is never reset. Once ten sends have failed in total, every later failure ends
    // that round's address loop early.
    int retry = 10;
    while (running && socket != null) {
      for (InetAddress address : broadcastAddresses) {
        packet.setAddress(address);
        packet.setPort(8765);
        try {
          codec.buffer.clear();
          codec.writeState(state);
          packet.setData(codec.buffer.array(), 0, codec.buffer.position());
          socket.send(packet);
        } catch (IOException e) {
          AppLog.log.error("[DiscoveryBroadcaster] send fail " + retry, e);
          if (--retry <= 0) {
            break;
          }
        }
      }

      try {
        // The 2000 ms period matches DiscoveryClient's liveness window. Interrupts are swallowed,
        // so only running and the socket end the loop.
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        // ignored
      }
    }
    closeSocket();
    AppLog.log.info("[DiscoveryBroadcaster] stopped");
  }

}
