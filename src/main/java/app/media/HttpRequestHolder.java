/*
 * Sets up an Apache HttpClient with its own single-connection manager for HTTP and HTTPS, plus a
 * GET or POST request object for one URL that always sends a Korean Accept-Language header. The
 * response field is not set here.
 */
package app.media;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public final class HttpRequestHolder {
    HttpResponse httpResponse;
    DefaultHttpClient client;
    HttpRequestBase httpRequest;

    HttpRequestHolder(String method, String url) {
        HttpParams params = new BasicHttpParams();
        // The connection manager and the client share this params object, so both use HTTP/1.1.
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", new PlainSocketFactory(), 80));
        // HTTPS connections use TlsSocketFactory on port 443, and plain HTTP uses port 80.
        registry.register(new Scheme("https", new TlsSocketFactory(), 443));
        // SingleClientConnManager manages one connection, so this client should serve one request
        // at a time.
        SingleClientConnManager manager = new SingleClientConnManager(params, registry);
        this.client = new DefaultHttpClient(manager, params);

        // Any method string other than exactly "GET", such as "get" or "PUT", produces a POST. A
        // null method throws NullPointerException.
        if(method.equals("GET")) this.httpRequest = new HttpGet(url);
        else this.httpRequest = new HttpPost(url);
        this.httpRequest.addHeader("Accept-Language", "ko-kr");
    }
}
