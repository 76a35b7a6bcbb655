/*
 * Hostname verifier that logs the host name and every name/value pair stored in the TLS session at
 * info level, then returns whatever HttpConfig.platform decides for that host and session.
 */
package app.media;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class LoggingHostnameVerifier
  implements HostnameVerifier
{
  @Override
  public final boolean verify(String hostname, SSLSession session)
  {
    Logger.info(HttpConfig.TAG, "Host name : " + hostname + " ");
    String[] valueNames = session.getValueNames();
    int count = valueNames.length;
    int i = 0;
    while (i < count)
    {
      String name = valueNames[i];
      Logger.info(HttpConfig.TAG, "Name : " + name + " Value : " + session.getValue(name));
      i += 1;
    }
    return HttpConfig.platform.verify(hostname, session);
  }
}
