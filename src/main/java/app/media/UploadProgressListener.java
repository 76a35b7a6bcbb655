/*
 * Holds a reference to a request thread given at construction and declares no methods.
 */
package app.media;

final class UploadProgressListener
{
    private HttpRequestManager.RequestThread listener;

    UploadProgressListener(HttpRequestManager.RequestThread r)
    {
        listener = r;
    }
}
