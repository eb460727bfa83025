/*
 * Stand-in for the OpenVPN engine: the native OpenVPN 3 library (whose Java binding lives in this
 * package) and the OpenVPN 2 binary, neither of which can be had here. It is a device-level
 * stand-in: it sets up no tunnel and speaks no OpenVPN protocol. Given a profile's server it
 * resolves the remote, opens a socket of its protocol to it (TCP connects) and reports the states
 * that the real engine reports, until it is stopped or fails.
 */
package net.alrolin.ovpn3;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

public class OpenVpnEngine {

    public interface EventListener {
        /** name: RESOLVE, CONNECTING, CONNECTED, ERROR or DISCONNECTED. */
        void onEvent(String name, String info);
    }

    private final boolean ovpn3;
    private final String host;
    private final String port;
    private final boolean udp;
    private final EventListener listener;
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile Closeable socket;

    public OpenVpnEngine(boolean ovpn3, String host, String port, boolean udp, EventListener listener) {
        this.ovpn3 = ovpn3;
        this.host = host;
        this.port = port;
        this.udp = udp;
        this.listener = listener;
    }

    public String coreName() {
        return ovpn3 ? "OpenVPN 3" : "OpenVPN 2";
    }

    /** Runs the connection on the caller's thread until stop() or a failure. */
    public void run() {
        try {
            if (host == null) throw new IOException("no remote to connect to");
            listener.onEvent("RESOLVE", coreName() + " resolving " + host);
            InetAddress address = InetAddress.getByName(host);
            String target = (udp ? "UDP " : "TCP ") + address.getHostAddress() + ":" + port;
            listener.onEvent("CONNECTING", coreName() + " " + target);
            if (udp) {
                DatagramSocket datagramSocket = new DatagramSocket();
                socket = datagramSocket;
                datagramSocket.connect(address, Integer.parseInt(port));
            } else {
                Socket tcp = new Socket();
                socket = tcp;
                tcp.connect(new InetSocketAddress(address, Integer.parseInt(port)), 10000);
            }
            if (stopped.getCount() > 0) listener.onEvent("CONNECTED", coreName() + " " + target);
            stopped.await();
        } catch (IOException | RuntimeException e) {
            if (stopped.getCount() > 0) listener.onEvent("ERROR", e.getClass().getSimpleName() + ": " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            close();
            listener.onEvent("DISCONNECTED", coreName());
        }
    }

    public void stop() {
        stopped.countDown();
        close();
    }

    private void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
