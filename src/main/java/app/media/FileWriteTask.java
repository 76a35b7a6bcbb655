/*
 * SessionTask that holds a byte array with its file name and MIME type and, when executed, hands
 * all three to BlockRegistry.writeData.
 */
package app.media;

final class FileWriteTask extends SessionTask {
    private BlockRegistry storage;
    private byte[] data;
    private String fileName;
    private String mimeType;

    FileWriteTask(final BlockRegistry storage, final byte[] data, final String fileName, final String mimeType) {
        super();
        this.storage = storage;
        // The array reference is stored as given, so the contents at execute time are what gets
        // written.
        this.data = data;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    @Override
    public final void execute() {
        this.storage.writeData(this.data, this.fileName, this.mimeType);
    }
}
