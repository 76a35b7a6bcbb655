/*
 * Reader whose close and read both throw AssertionError, so any use fails at once.
 */
package app.media;

import java.io.Reader;

final class ThrowingReader extends Reader
{
    @Override
    public final void close ()
    {
        throw new AssertionError ();
    }

    @Override
    public final int read ( char[] cbuf , int off , int len )
    {
        throw new AssertionError ();
    }
}
