package app.media;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The bundled engine's block store: ids of the blocks in progress, and the write that FileWriteTask
 * asks for. This build of the engine stores no blocks.
 */
final class BlockRegistry {
    /**
     * Synchronized for use from several threads; iterating it still needs holding its lock.
     */
    final Set<String> inProgress = Collections.synchronizedSet(new HashSet<String>());

    void writeData(byte[] data, String fileName, String mimeType) {
    }
}
