/*
 * Runs HTTP GET and POST requests on background threads with Apache HttpClient and reports each
 * outcome on the main thread. Each RequestThread registers itself in the singleton's requests list
 * and builds its request from its RequestData: query string, headers, and a form or multipart
 * body. It then starts a watchdog Timer, executes the request and turns the status into a
 * RequestSuccessRunnable or RequestErrorRunnable posted to mainHandler. Those runnables call
 * finishRequest or cancelRequest, which remove the thread from the list. The cancelled flag, set
 * by abort, stops later dispatches. The timedOut flag, set on the Timer thread, leaves the status
 * report to RequestTimeoutTask.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpRequestManager {

    /**
     * Log tag shared with RequestTimeoutTask.
     */
    static final String TAG = HttpRequestManager.class.getSimpleName();

    /**
     * Eagerly created singleton, so HttpConfig.init runs once, when the class is first
     * initialised.
     */
    private static HttpRequestManager instance = new HttpRequestManager();

    /**
     * Bound to the main looper, so the runnables posted by dispatchStatus run on the UI thread
     * whichever thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Threads still in progress. The RequestThread constructor adds each one, and finishRequest or
     * cancelRequest removes it.
     */
    public ArrayList<RequestThread> requests = new ArrayList<>();

    private HttpRequestManager() {

        HttpConfig.init();
    }

    public static HttpRequestManager getInstance() {
        return instance;
    }

    public static void setupLogging() {
        Logger.enable();
    }

    /**
     * Synchronized on the singleton together with cancelRequest. A cancelled thread returns at
     * once: nothing is logged, no callback runs and the list is untouched. Otherwise the callback
     * receives the RequestData and the result that handleText or handleStream stored, on the main
     * thread.
     */
    final synchronized void finishRequest(RequestThread thread) {
        if (thread.cancelled) {
            return;
        }
        Logger.debug(TAG, "END-HTTP : " + thread.requestData.url);

        RequestData data = thread.requestData;
        if (data.callback != null) {
            data.callback.onResult(data, data.result);
        }

        requests.remove(thread);
    }

    /**
     * Same removal as finishRequest but without any callback. RequestErrorRunnable reaches the
     * manager through here, so error statuses end silently.
     */
    final synchronized void cancelRequest(RequestThread thread) {
        if (thread.cancelled) {
            return;
        }
        Logger.debug(TAG, "END-HTTP : " + thread.requestData.url);
        requests.remove(thread);
    }

    /**
     * One request with up to five attempts; call start() once it is constructed.
     */
    public final class RequestThread extends Thread {

        public RequestData requestData;

        private MultipartEntity multipartEntity;

        private ArrayList<NameValuePair> formParams;

        private int requestMethod = 0;

        /**
         * Set on the Timer thread by RequestTimeoutTask after it has already dispatched 408. From
         * then on executeRequest returns without reporting anything.
         */
        boolean timedOut = false;

        /**
         * Socket read timeout in milliseconds. The constructor replaces this default with
         * requestData.timeout.
         */
        private int timeout = 20000;

        /**
         * Watchdog for the current attempt. It is cancelled and nulled as soon as a response or an
         * exception arrives.
         */
        Timer timer;

        protected HttpRequestHolder request;

        /**
         * Set by abort. dispatchStatus, finishRequest and cancelRequest all ignore a thread once
         * this is true.
         */
        boolean cancelled = false;

        private boolean hasMultipart = false;

        /**
         * Running byte total of the body parts. Text counts two bytes per character, and a file
         * counts its length.
         */
        private long contentLength = 0;

        /**
         * Passed to the multipart entity so upload progress can be reported for this thread.
         */
        private UploadProgressListener progressListener = new UploadProgressListener(this);

        /**
         * requestData.method 1 maps to requestMethod 0 (GET); any other value, for example 0 or 2,
         * maps to POST. The thread joins the manager's list before it is started.
         */
        public RequestThread(RequestData requestData) {

            this.requestData = requestData;

            // 0 sends a GET request, 1 a POST request
            if (requestData.method == 1) {
                this.requestMethod = 0;
            } else {
                this.requestMethod = 1;
            }
            this.timeout = requestData.timeout;
            HttpRequestManager.this.requests.add(this);
        }

        /**
         * Shutting down the connection manager makes a blocked execute throw. Because cancelled is
         * then true, executeRequest returns without dispatching. Before openConnection has created
         * request, abort does nothing and cancelled stays false.
         */
        public final void abort() {
            if (request != null) {
                try {
                    ((HttpClient)request.client).getConnectionManager().shutdown();
                } catch (Exception e) {
                }
                cancelled = true;
            }
        }

        /**
         * Builds the request holder with a gzip Accept-Encoding header, a 10 s connect timeout and
         * a socket timeout of timeout. It then adds the RequestData headers and starts a watchdog
         * at timeout + 5000 ms, so a timeout of 20000 fires after 25000 ms. Exceptions are only
         * logged and can leave request null, which executeRequest reports as 503.
         */
        private void openConnection(String url) {
            try {
                Logger.debug(TAG, "Url : " + url);

                if (requestMethod == 0) {
                    request = new HttpRequestHolder("GET", url);
                    request.httpRequest.addHeader("Accept-Encoding", "gzip");

                    BasicHttpParams params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(params, 10000);
                    HttpConnectionParams.setSoTimeout(params, timeout);
                    ((DefaultHttpClient) request.client).setParams(params);
                } else {
                    request = new HttpRequestHolder("POST", url);
                    request.httpRequest.addHeader("Accept-Encoding", "gzip");

                    BasicHttpParams params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(params, 10000);
                    HttpConnectionParams.setSoTimeout(params, timeout);
                    ((DefaultHttpClient) request.client).setParams(params);
                }

                if (requestData.headers.size() != 0) {
                    for (Header header : requestData.buildHeaders()) {
                        request.httpRequest.addHeader(header);
                    }
                }

                // Cleared before each new watchdog is scheduled, so the flag always refers to the
                // current attempt.
                timedOut = false;
                timer = new Timer();
                timer.schedule(new RequestTimeoutTask(this), timeout + 5000);
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
            }
        }

        /**
         * A single type-5 parameter switches the whole body to a STRICT multipart entity carrying
         * the progress listener. Without one, a fresh form-pair list is used instead.
         */
        private void initMultipart() {
            for (RequestParam local : requestData.params) {
                if ((local.type == 5 ? true : false) == true) {
                    hasMultipart = true;
                    break;
                }
            }

            if (hasMultipart) {
                multipartEntity = new MultipartRequestEntity(HttpMultipartMode.STRICT,
                        progressListener);
            } else {
                formParams = new ArrayList();
            }
        }

        /**
         * Returns the response content. It is wrapped in a GZIPInputStream when Content-Encoding
         * contains gzip, matching the Accept-Encoding header sent. On an error it logs and returns
         * null, and executeRequest then dispatches the status without storing a result.
         */
        private InputStream getResponseStream() {
            try {
                InputStream in = null;
                if (request != null) {
                    in = request.httpResponse.getEntity().getContent();
                    if (in != null) {
                        Header contentEncoding = request.httpResponse.getEntity().getContentEncoding();
                        if (contentEncoding == null
                                || (!contentEncoding.getValue().contains("gzip"))) {
                        } else if (contentEncoding.getValue().contains("gzip")) {
                            in = new GZIPInputStream(in);
                        }
                    }
                }
                return in;
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
                return null;
            }
        }

        /**
         * Only 200, 201 and 202 go to the success runnable. Every other code, such as 204, 400 or
         * 408, goes to the error runnable. Both are posted to the main thread, and nothing is
         * posted after a cancel.
         */
        protected final void dispatchStatus(int status) {
            if (cancelled) {
                return;
            }
            if ((status == 200) || (status == 201) || (status == 202)) {
                mainHandler.post(new RequestSuccessRunnable(this, status));
                return;
            }
            mainHandler.post(new RequestErrorRunnable(this, status));
        }

        /**
         * Returns true when the request is settled, either dispatched or deliberately left silent,
         * and false to ask run for another attempt. It returns false only for a status of -1 or an
         * IOException that happens without a timeout or cancel.
         */
        private boolean executeRequest() {
            try {
                if (cancelled) {
                    return true;
                }
                int response;
                if (request != null) {
                    HttpRequestHolder requestHolder = this.request;
                    // Blocks until a response arrives. Meanwhile the watchdog may shut the
                    // connection down from the Timer thread.
                    requestHolder.httpResponse = ((HttpClient) requestHolder.client).execute(requestHolder.httpRequest);
                    response = requestHolder.httpResponse.getStatusLine().getStatusCode();
                    // If the watchdog fired during execute, its 408 has already been posted and
                    // the real status is discarded. Otherwise the watchdog is stopped here.
                    if (timedOut) {
                        response = HttpStatus.SC_REQUEST_TIMEOUT;
                    } else {
                        timer.cancel();
                        timer = null;
                    }
                } else if (timedOut) {
                    response = HttpStatus.SC_REQUEST_TIMEOUT;
                } else {
                    timer.cancel();
                    timer = null;
                    response = HttpStatus.SC_SERVICE_UNAVAILABLE;
                }
                if (cancelled) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    return true;
                }
                // RequestTimeoutTask has already reported 408, so nothing more is dispatched.
                if (timedOut) {
                    return true;
                }
                if (response == -1) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    return false;
                }
                if ((response == 200) || (response == 201) || (response == 202)) {
                    InputStream in = getResponseStream();
                    if (in == null) {
                        dispatchStatus(response);
                        return true;
                    }
                    String responseStr = null;

                    // With body logging on, the whole body is read into a string first, because
                    // the stream can only be consumed once. The response is then parsed from that
                    // text.
                    if ((requestData.logBody) && (Logger.isEnabled())) {
                        responseStr = StreamUtils.readString(in);
                        Logger.debug(TAG, responseStr);
                    }

                    // A handler failure is reported as 204, which dispatchStatus sends down the
                    // error path. For example, a 200 whose body makes the handler throw ends in
                    // RequestErrorRunnable with 204.
                    if (responseStr == null ? handleStream(in) : handleText(responseStr)) {
                        dispatchStatus(response);
                    } else {
                        dispatchStatus(204);
                    }
                } else {
                    Logger.error(TAG, "HttpStatus Error Code: " + response);
                    dispatchStatus(response);
                }
                return true;

            } catch (SocketTimeoutException e) {
                Logger.error(TAG, "Timeout Exception!! : " + e.toString());
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if ((!timedOut) && (!cancelled)) {
                    dispatchStatus(HttpStatus.SC_REQUEST_TIMEOUT);
                }
                return true;
            } catch (IOException e) {
                Logger.error(TAG, "IOException!! : " + e.toString());
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if ((timedOut) || (cancelled)) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                Logger.error(TAG, "Exception!! : " + e.toString());
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if ((!timedOut) && (!cancelled)) {
                    dispatchStatus(HttpStatus.SC_BAD_REQUEST);
                }
                return true;
            }
        }

        /**
         * Makes up to five attempts, and each one rebuilds the URL, the connection and the body.
         * For example, three IOExceptions followed by a success use four attempts. After five
         * failed attempts, or an exception escaping an attempt, it dispatches 400.
         */
        @Override
        public final void run() {
            for (int retryIdx = 0; retryIdx < 5; retryIdx++) {
                try {
                    String url = requestData.url;
                    Logger.info(TAG, "START-HTTP : " + url);
                    // For GET only, a non-empty query is appended after "?", so url "/list" with
                    // query "a=1" becomes "/list?a=1".
                    if (requestMethod == 0) {
                        String query = requestData.query.toString();
                        if ((query != null) && (query.length() != 0)) {
                            url = url + "?" + requestData.query.toString();
                        }
                    }
                    openConnection(url);
                    if (requestMethod == 1) {
                        initMultipart();
                        // Parameters are sorted by type: 6 is handled as bytes, 5 as a file path,
                        // and every other type as text taken from valueAsString(false).
                        for (RequestParam param : requestData.params) {

                            boolean isByte = param.type == 6;
                            if (isByte == true) {
                                String key = param.key;
                                String fileName = param.stringValue;
                                if (hasMultipart) {
                                    try {
                                        // no data is attached here; reading its length throws, so the part is never added
                                        ByteArrayBody bodyObj = new ByteArrayBody(null,
                                                fileName);
                                        this.contentLength += ((byte[]) null).length;
                                        this.multipartEntity.addPart(key, bodyObj);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                continue;
                            }
                            // In multipart mode, text goes in as a UTF-8 StringBody and is counted
                            // at two bytes per character, so "abc" adds 6. Otherwise it becomes a
                            // form pair.
                            if ((param.type == 5 ? true : false) == false) {
                                String key = param.key;
                                String value = param.valueAsString(false);
                                try {
                                    if (hasMultipart) {
                                        this.multipartEntity.addPart(
                                                key,
                                                new StringBody(value, "text/plain", Charset
                                                        .forName("UTF-8")));
                                        this.contentLength += (value.length() << 1);
                                    } else {
                                        this.formParams
                                                .add(new BasicNameValuePair(key, value));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            // A type-5 parameter is a file path. initMultipart always selects
                            // multipart when such a parameter exists, so the file part is added
                            // with its length counted.
                            String key = param.key;
                            String path = param.stringValue;

                            if (hasMultipart) {
                                try {
                                    File file = new File(path);
                                    FileBody bodyObj = new FileBody(file);
                                    multipartEntity.addPart(key, bodyObj);
                                    contentLength += file.length();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The first form entity is written to a buffer only to log the encoded
                        // parameters; a second one is attached to the request. The multipart
                        // entity is used only when there is no form list.
                        try {
                            if (formParams != null) {
                                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                                        formParams, "UTF-8");
                                entity.writeTo(ostream);
                                String parameterStr = ostream.toString();
                                Logger.debug(TAG, "parameter : " + parameterStr);
                                HttpRequestHolder requestHolder = this.request;
                                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(formParams,
                                        "UTF-8");
                                if (requestHolder.httpRequest.getMethod().equals("GET")) {
                                    throw new HttpMethodException("GET Method does not support entity.");
                                }
                                ((HttpPost) requestHolder.httpRequest).setEntity(formEntity);
                            } else if (multipartEntity != null) {
                                HttpRequestHolder requestHolder = this.request;
                                MultipartEntity entity = this.multipartEntity;
                                if (requestHolder.httpRequest.getMethod().equals("GET")) {
                                    throw new HttpMethodException("GET Method does not support entity.");
                                }
                                ((HttpPost) requestHolder.httpRequest).setEntity(entity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // True ends the thread; false moves on to the next attempt.
                    if (executeRequest()) {
                        return;
                    }
                } catch (Exception e) {
                    break;
                }
            }
            dispatchStatus(HttpStatus.SC_BAD_REQUEST);
        }

        /**
         * The body has already been read as text. The handler parses that string, or with no
         * handler the raw string becomes the result. Both Exception and Error from the handler
         * turn into false.
         */
        private final boolean handleText(String responseStr) {
            if (requestData.responseHandler != null) {
                try {
                    Object result = requestData.responseHandler.handleResponse(responseStr);
                    requestData.result = result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } catch (Error e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                requestData.result = responseStr;
            }
            return true;
        }

        /**
         * Lets the handler consume the stream directly. With no handler, the stream is read into a
         * string with StreamUtils and stored as the result. Any handler failure returns false.
         */
        private final boolean handleStream(InputStream in) {
            if (requestData.responseHandler != null) {
                try {
                    Object result = requestData.responseHandler.handleResponse(in);
                    requestData.result = result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } catch (Error e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                requestData.result = StreamUtils.readString(in);
            }
            return true;
        }
    }
}
