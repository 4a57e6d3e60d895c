/*
 * Every createSocket overload and both cipher-suite queries pass straight to one delegate factory,
 * so the sockets and suites are exactly those of the default context; the class adds no settings
 * of its own.
 */
package chat.websocket

import java.net.InetAddress
import java.net.Socket
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * TLS sockets for the chat web sockets, from the platform's default SSL context. The web socket
 * client asks for an unconnected socket (createSocket()) and connects it itself.
 */
class ChatSocketFactory @Throws(NoSuchAlgorithmException::class) constructor() : SSLSocketFactory() {
    /**
     * SSLContext.getDefault() throws NoSuchAlgorithmException when no default context can be
     * built, which is why the constructor declares it.
     */
    private val delegate: SSLSocketFactory = SSLContext.getDefault().socketFactory

    override fun createSocket(): Socket = delegate.createSocket()

    /**
     * Layers TLS over a socket that is already connected; autoClose decides whether closing the
     * TLS socket also closes that underlying socket.
     */
    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        delegate.createSocket(socket, host, port, autoClose)

    override fun createSocket(host: String, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        delegate.createSocket(host, port, localHost, localPort)

    override fun createSocket(host: InetAddress, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        delegate.createSocket(address, port, localAddress, localPort)

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
}
