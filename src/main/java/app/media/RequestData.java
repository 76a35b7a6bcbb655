package app.media;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * One HTTP call for HttpRequestManager: where, how, with what, and who gets the result.
 */
public class RequestData {

    public interface ResponseHandler {
        Object handleResponse(String response) throws Exception;

        Object handleResponse(InputStream response) throws Exception;
    }

    public interface Callback {
        void onResult(RequestData data, Object result);
    }

    public String url;
    /** 1 sends a GET, any other value a POST. */
    public int method;
    /** Read timeout in milliseconds. */
    public int timeout = 20000;
    public boolean logBody;
    /**
     * Insertion order is kept, so headers go out in the order they were put; one value per name.
     */
    public Map<String, String> headers = new LinkedHashMap<String, String>();
    public List<RequestParam> params = new ArrayList<RequestParam>();
    /** The params as a URL-encoded query string, for a GET. */
    public final Object query = new Object() {
        @Override
        public String toString() {
            // Built on every toString, so it reflects the params at that moment; no params give an
            // empty string.
            StringBuilder sb = new StringBuilder();
            for (RequestParam param : params) {
                // '&' goes only between params; e.g. a=1 then b=2 give "a=1&b=2".
                if (sb.length() != 0) sb.append('&');
                sb.append(param.key).append('=').append(param.valueAsString(true));
            }
            return sb.toString();
        }
    };
    public ResponseHandler responseHandler;
    public Callback callback;
    public Object result;

    Header[] buildHeaders() {
        // Array order follows the map's insertion order.
        Header[] result = new Header[headers.size()];
        int i = 0;
        for (Map.Entry<String, String> e : headers.entrySet()) {
            result[i++] = new BasicHeader(e.getKey(), e.getValue());
        }
        return result;
    }
}
