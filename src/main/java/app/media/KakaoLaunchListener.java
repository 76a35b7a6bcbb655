/*
 * Dialog button listener holding an adapter owner and two ints captured at creation. The which
 * argument is ignored, so every button this listener is attached to makes the same call.
 */
package app.media;

import android.content.DialogInterface;

final class KakaoLaunchListener implements DialogInterface.OnClickListener
{
    private int index;
    private DialogOwner owner;
    private int position;

    KakaoLaunchListener(DialogOwner owner, int index, int position)
    {
        this.owner = owner;
        this.index = index;
        this.position = position;
        return;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Passes the stored index and position plus a fixed package name to
        // VideoGroupAdapter.confirmAction.
        VideoGroupAdapter.confirmAction(this.owner.adapter, this.index, this.position, "com.kakao.talk");
        return;
    }
}
