package app.media;

final class InProgressBlockTask
  extends SessionTask
{
  private BlockRegistry registry;
  private String blockId;
  
  InProgressBlockTask(BlockRegistry blockRegistry, String blockId)
  {
    super();
    this.registry = blockRegistry;
    this.blockId = blockId;
  }
  
  @Override
  public final void execute()
  {
    // An id that was not in progress counts as an internal error. It is logged, not thrown.
    if (!this.registry.inProgress.remove(this.blockId)) {
      new StringBuilder("Internal error. Block with id = ").append(this.blockId).append(" was not in progress state");
      FlurryLog.logError();
    }
  }
}
