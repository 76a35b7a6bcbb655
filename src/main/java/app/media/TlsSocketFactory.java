/*
 * Socket factory for the Apache HTTP client that builds TLS sockets from a lazily created
 * SSLContext, initialized with the platform's default key managers, trust managers and random
 * source. Each socket's peer is then checked with the browser-compatible hostname verifier.
 * connectSocket binds, connects and applies the HttpParams timeouts before that check, while the
 * layered createSocket wraps an existing connected socket. A socket that fails host verification
 * is closed and the error is rethrown.
 */
package app.media;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class TlsSocketFactory
  implements LayeredSocketFactory, SocketFactory
{
  private static final X509HostnameVerifier HOSTNAME_VERIFIER =
    org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
  
  private SSLContext sslContext = null;
  
  private static void verifyHost(SSLSocket sslSocket, String host)
    throws IOException
  {
    try
    {
      HOSTNAME_VERIFIER.verify(host, sslSocket);
    }
    catch (IOException e)
    {
      try
      {
        sslSocket.close();
      }
      catch (Exception ignored)
      {
      }
      throw e;
    }
  }
  
  private static SSLContext createSslContext()
    throws IOException
  {
    try
    {
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, null, null);
      return context;
    }
    catch (Exception e)
    {
      // Any setup failure is rethrown as an IOException built from the original exception's
      // message.
      throw new IOException(e.getMessage());
    }
  }
  
  @Override
  public final Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
    throws IOException
  {
    int connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
    int soTimeout = HttpConnectionParams.getSoTimeout(params);
    InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
    SSLSocket sslSocket = (SSLSocket)(socket != null ? socket : createSocket());
    // Binding happens only when a local address or a positive port is given; a negative port
    // becomes 0, which lets the system pick any free port.
    if ((localAddress != null) || (localPort > 0))
    {
      int bindPort = localPort < 0 ? 0 : localPort;
      sslSocket.bind(new InetSocketAddress(localAddress, bindPort));
    }
    sslSocket.connect(remoteAddress, connectionTimeout);
    // The read timeout is applied after connecting, because the connect itself is bounded by
    // connectionTimeout instead.
    sslSocket.setSoTimeout(soTimeout);
    verifyHost(sslSocket, host);
    return sslSocket;
  }
  
  @Override
  public final Socket createSocket()
    throws IOException
  {
    if (this.sslContext == null) {
      this.sslContext = createSslContext();
    }
    return this.sslContext.getSocketFactory().createSocket();
  }
  
  @Override
  public final boolean isSecure(Socket socket)
  {
    // Every socket from this factory is TLS, so any socket passed in is reported secure.
    return true;
  }
  
  @Override
  public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException
  {
    if (this.sslContext == null) {
      this.sslContext = createSslContext();
    }
    SSLSocket sslSocket = (SSLSocket)this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    verifyHost(sslSocket, host);
    return sslSocket;
  }
}
