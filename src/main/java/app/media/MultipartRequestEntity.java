package app.media;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart body of a request, tied to its upload progress listener.
 */
final class MultipartRequestEntity extends MultipartEntity {
    private UploadProgressListener listener;

    /**
     * Mode goes to MultipartEntity unchanged; the listener stays with this request's body.
     */
    MultipartRequestEntity(HttpMultipartMode mode, UploadProgressListener listener) {
        super(mode);
        this.listener = listener;
    }
}
