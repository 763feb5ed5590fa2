package com.jaltatia.apas.replica.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Client and server side socket factory.  The factories simply connect or listen on localhost.
 */
public class SocketFactory implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
    private static final long serialVersionUID = 1738774628842816636L;

    /** Connects to localhost, ignoring the given host name */
    public Socket createSocket(String hostname, int port) throws IOException {
        // The stub's host name is ignored, so a client can only reach a server on its own machine.
        return new Socket("localhost", port);
    }

    /** Listens on localhost only */
    public ServerSocket createServerSocket(int port) throws IOException {
        InetAddress addr = InetAddress.getByName("localhost");
        // A backlog of 0 uses the default queue length; binding to the loopback address refuses
        // connections from other hosts.
        return new ServerSocket(port, 0, addr);
    }
}
