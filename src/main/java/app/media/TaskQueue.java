package app.media;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Work queue of the loaders' thread pools, first in first out.
 */
final class TaskQueue extends LinkedBlockingQueue<Runnable> {
}
