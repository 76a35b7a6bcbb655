/*
 * Gson adapter factory that decides, for each class and each direction, whether values are
 * dropped, and gives excluded types to ExcludingTypeAdapter. A class is excluded when an optional
 * version bound rules it out, when it is a non-static member class and inner classes are off, when
 * it is anonymous or local, or when a strategy for that direction reports exclusion. Settings are
 * public fields, and clone returns a shallow copy.
 */
package app.media;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ExclusionConfig implements Cloneable, TypeAdapterFactory
{
    /**
     * Shared instance with the default settings: no version limit, inner classes allowed and no
     * strategies.
     */
    public static final ExclusionConfig DEFAULT = new ExclusionConfig();
    public List<ExclusionStrategies.Strategy> deserializationStrategies;
    public int modifiers;
    public List<ExclusionStrategies.Strategy> serializationStrategies;
    public boolean serializeInnerClasses;
    /**
     * -1.0 means no version filter. Any other value turns on the Since and Until checks in
     * excludeClass.
     */
    public double version;

    public ExclusionConfig()
    {
        this.version = -1.0;
        this.modifiers = 136;
        this.serializeInnerClasses = true;
        this.serializationStrategies = Collections.emptyList();
        this.deserializationStrategies = Collections.emptyList();
        return;
    }

    @Override
    protected final Object clone()
    {
        return this.copy();
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares the strategy lists with this
     * instance. The AssertionError cannot be reached because this class implements Cloneable.
     */
    private ExclusionConfig copy()
    {
        try {
            return ((ExclusionConfig) super.clone());
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    /**
     * Returns null when the raw type is excluded in neither direction, which lets Gson try the
     * next factory. Example: a class excluded only for serialization gets an adapter that writes
     * null but reads through the delegate.
     */
    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
    {
        TypeAdapter<T> adapter = null;
        Class<? super T> rawType = type.getRawType();
        boolean skipSerialize = this.excludeClass(rawType, true);
        boolean skipDeserialize = this.excludeClass(rawType, false);
        if ((skipSerialize) || (skipDeserialize)) {
            adapter = new ExcludingTypeAdapter(this, skipDeserialize, skipSerialize, gson, type);
        }
        return adapter;
    }

    /**
     * Checks run in order and the first match wins: version bounds, then the inner-class setting,
     * then anonymous or local classes, then the strategies for this direction. Example with
     * version 2.0: Since(3.0) excludes because 3.0 > 2.0, Until(2.0) excludes because 2.0 <= 2.0,
     * and Since(2.0) alone passes.
     */
    public final boolean excludeClass(Class<?> clazz, boolean serialize)
    {
        if (this.version != -1.0) {
            boolean afterSince;
            boolean beforeUntil = true;
            Since since = clazz.getAnnotation(Since.class);
            Until until = clazz.getAnnotation(Until.class);
            if ((since != null) && (since.value() > this.version)) {
                afterSince = false;
            } else {
                afterSince = true;
            }
            if ((until != null) && (until.value() <= this.version)) {
                beforeUntil = false;
            }
            if (!afterSince || !beforeUntil) {
                return true;
            }
        }
        if ((!this.serializeInnerClasses) && (ExclusionConfig.isInnerClass(clazz))) {
            return true;
        } else if (ExclusionConfig.isAnonymousOrLocal(clazz)) {
            return true;
        } else {
            List<ExclusionStrategies.Strategy> strategies;
            if (serialize) {
                strategies = this.serializationStrategies;
            } else {
                strategies = this.deserializationStrategies;
            }
            // Any strategy returning true excludes the class. With the default empty lists,
            // nothing is excluded at this step.
            Iterator<ExclusionStrategies.Strategy> iterator = strategies.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isExcluded()) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean isAnonymousOrLocal(Class<?> clazz)
    {
        // Enum types are kept out of this test because an enum constant with a body is compiled as
        // an anonymous class.
        return ((!Enum.class.isAssignableFrom(clazz)) && ((clazz.isAnonymousClass()) || (clazz.isLocalClass())));
    }

    public static boolean isInnerClass(Class<?> clazz)
    {
        boolean inner;
        // 8 is the static modifier bit
        if ((!clazz.isMemberClass()) || ((clazz.getModifiers() & 8) != 0)) {
            inner = false;
        } else {
            inner = true;
        }
        return inner;
    }
}
