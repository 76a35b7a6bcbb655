/*
 * Dialog click listener whose onClick does nothing. The owner passed to the constructor is stored
 * but never read.
 */
package app.media;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
    private DialogOwner owner;

    NoOpClickListener(DialogOwner owner)
    {
        this.owner = owner;
        return;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        return;
    }
}
