/*
 * A session task that holds an owner and a callback reference and does nothing when executed.
 */
package app.media;

final class NoOpTask extends SessionTask{

    private CallbackRef callback;
    private OwnerRef owner;

    NoOpTask(OwnerRef owner, CallbackRef callback){
        this.owner =owner;
        this.callback = callback;
    }

    @Override
    public final void execute(){

    }
}
