package com.valredor.rider.model;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS sockets of ApiClient from the platform's default TLS context, checking the host name.
 * HttpClient's own SSLConnectionSocketFactory can't be used: the platform's older
 * org.apache.http.conn.ssl classes take the place of those it needs.
 */
public class TlsSocketFactory implements LayeredConnectionSocketFactory {
    @Override
    public Socket createSocket(HttpContext context) {
        return new Socket();
    }

    @Override
    public Socket connectSocket(int timeoutMillis, Socket socket, HttpHost host, InetSocketAddress remote,
                                InetSocketAddress local, HttpContext context) throws IOException {
        if (local != null) {
            socket.bind(local);
        }
        socket.connect(remote, timeoutMillis);
        return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String host, int port, HttpContext context) throws IOException {
        SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                .createSocket(socket, host, port, true);
        SSLParameters parameters = ssl.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(parameters);
        ssl.startHandshake();
        return ssl;
    }
}
