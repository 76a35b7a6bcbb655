/*
 * Gives each thread its own EventBus.ParserFrame, created on the first get() in that thread.
 */
package app.media;

final class ParserStateHolder extends ThreadLocal<EventBus.ParserFrame> {
  private EventBus context;
 ParserStateHolder(EventBus context) {
      this.context = context;
    }
    @Override protected final EventBus.ParserFrame initialValue() {
      return new EventBus.ParserFrame();
    }
  }
