/*
 * Session task that, when executed, removes its block id from the registry's in-progress
 * collection and logs an internal error if the id was not there.
 */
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
    if (!this.registry.inProgress.remove(this.blockId)) {
      FlurryLog.logErrorMessage("Internal error. Block with id = " + this.blockId + " was not in progress state");
    }
  }
}
