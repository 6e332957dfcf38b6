/*
 * Wraps another SSL socket factory. Each createSocket overload forwards its arguments to the
 * delegate unchanged and passes the socket it gets back through enableTls12, which limits an SSL
 * socket's enabled protocols to TLSv1.2 alone. The cipher suite queries go straight to the
 * delegate, so only the protocol setting differs from the wrapped factory.
 */
package com.tallezo.smsstory_android.TLS_V12_Socket_Factory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands every call to the wrapped factory and enables TLSv1.2 on each socket it makes, for API 16
 * to 21 where TLS 1.2 exists but is off by default.
 */
public class Tls12SocketFactory extends SSLSocketFactory {
    /**
     * One shared array for every socket: setEnabledProtocols replaces the whole enabled set, so
     * TLSv1.2 becomes the only protocol these sockets may negotiate.
     */
    private static final String[] TLS_V12 = {"TLSv1.2"};
    private final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered overload wraps an already connected socket, and it gets the same protocol
        // limit as the others.
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Sockets that are not SSLSocket come back unchanged, and the same socket object is returned
     * to the caller.
     */
    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_V12);
        }
        return socket;
    }
}
