/*
 * SessionTask that stores an owner reference and a callback reference, while execute returns
 * without using either.
 */
package app.media;

final class OwnedCallback extends SessionTask
{
    private CallbackRef callback;
    private OwnerRef owner;

    OwnedCallback(OwnerRef owner, CallbackRef callback)
    {
        this.owner = owner;
        this.callback = callback;
        return;
    }

    @Override
    public final void execute()
    {
        return;
    }
}
