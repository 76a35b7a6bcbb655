/*
 * Checked exception whose localized message puts a fixed invalid-video label before the stored
 * detail.
 */
package app.media;

public final class InvalidVideoException extends Exception {

    private String detail;

    public InvalidVideoException(String detail) {
        this.detail = detail;
    }


    @Override
    public final String getLocalizedMessage() {
        return "Invalid video file : " + this.detail;
    }
}
