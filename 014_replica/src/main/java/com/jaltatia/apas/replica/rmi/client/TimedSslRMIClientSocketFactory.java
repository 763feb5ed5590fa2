/*
 * Creates SSL client sockets for RMI whose reads give up after a timeout, 5000 ms by default,
 * instead of blocking without limit. Each socket comes from a standard SslRMIClientSocketFactory
 * and gets the current timeout as its SO_TIMEOUT.
 */
package com.jaltatia.apas.replica.rmi.client;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.rmi.ssl.SslRMIClientSocketFactory;

public class TimedSslRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {
    private static final long serialVersionUID = -8310631444933958385L;

    private int socketReadTimeOut = 5000;
    private final SslRMIClientSocketFactory sslFactory = new SslRMIClientSocketFactory();

    public int getSocketReadTimeOut() {
        return socketReadTimeOut;
    }

    /**
     * Takes effect only for sockets created afterwards; 0 means reads wait with no limit.
     */
    public void setSocketReadTimeOut(int socketReadTimeOut) {
        this.socketReadTimeOut = socketReadTimeOut;
    }

    public Socket createSocket(String host, int port) throws IOException {
        Socket s = sslFactory.createSocket(host, port);

        s.setSoTimeout(getSocketReadTimeOut());

        return s;
    }
}
