/*
 * Makes the https sockets for an Apache HttpClient connection manager. connectSocket opens a plain
 * TCP connection, binding first when a local address is given. It then layers the platform's
 * default TLS socket over it through createLayeredSocket, which runs the handshake and checks the
 * certificate against the host name with the platform's default verifier.
 */
package flipboard.io;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * The https sockets of Connectivity's client: the platform's TLS sockets, with the host name
 * checked against the server's certificate the way HttpsURLConnection checks it.
 */
final class TlsSocketFactory implements LayeredConnectionSocketFactory {
    private final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                InetSocketAddress localAddress, HttpContext context) throws IOException {
        Socket plain = socket != null ? socket : createSocket(context);
        if (localAddress != null) {
            plain.bind(localAddress);
        }
        plain.connect(remoteAddress, connectTimeout);
        // A socket that is already TLS is returned as it is. Otherwise the host name, not the
        // resolved address, is handed on, so the TLS layer and the name check both see the name
        // the caller asked for.
        return plain instanceof SSLSocket ? plain : createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
        // autoClose is true, so closing the TLS socket also closes the plain one beneath it.
        SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
        ssl.startHandshake();
        // The handshake is forced first because the session holds the peer certificates only after
        // it. On a mismatch the socket is closed before throwing, so no connection is left open.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
            ssl.close();
            throw new SSLPeerUnverifiedException("certificate does not match " + target);
        }
        return ssl;
    }
}
