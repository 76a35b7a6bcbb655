package app.media;

import java.util.ArrayList;

final class ArrayListProvider implements Provider {

    private ObjectProvider delegate;

    /**
     * The delegate is kept but get never uses it.
     */
    ArrayListProvider(ObjectProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        // Each call returns a new empty list.
        return new ArrayList();
    }
}
