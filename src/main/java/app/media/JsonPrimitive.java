/*
 * JSON scalar that holds a Boolean, a Number (including LazyNumber) or a String, and stores a
 * Character as a one-character string. Numbers compare by value: integral types by their long
 * value and others by their double value. Because of this, an Integer 1 and a Long 1 are equal and
 * have the same hash. A String value becomes a LazyNumber when it is read through getAsNumber.
 */
package app.media;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.math.BigInteger;

public final class JsonPrimitive extends JsonElement {
    public Serializable value;

    public JsonPrimitive(Boolean value) {
        setValue(value);
    }

    public JsonPrimitive(LazyNumber lazyNumber) {
        setValue(lazyNumber);
    }

    public JsonPrimitive(String string) {
        setValue(string);
    }

    /**
     * Every constructor goes through here. Apart from a Character, the value must be a Number, a
     * String or a boxed primitive, as checked by Checks.checkArgument.
     */
    private void setValue(Serializable serializable) {
        if(serializable instanceof Character) {
            char c = ((Character)serializable).charValue();
            this.value = String.valueOf(c);
        } else {
            Checks.checkArgument(serializable instanceof Number || isPrimitiveOrString(serializable));
            this.value = serializable;
        }
    }

    // The value is immutable, so the copy is this object itself.
    @Override
    public JsonPrimitive deepCopy() {
        return this;
    }

    @Override
    public final Number getAsNumber() {
        // A String value is wrapped in a new LazyNumber on each call. A Boolean value fails the
        // cast with ClassCastException.
        return this.value instanceof String ? new LazyNumber((String)this.value) : (Number)this.value;
    }

    @Override
    public final String getAsString() {
        if(this.value instanceof Number) {
            return this.getAsNumber().toString();
        } else {
            return this.value instanceof Boolean ? ((Boolean)this.value).toString() : (String)this.value;
        }
    }

    /**
     * isAssignableFrom never matches a primitive class object against a boxed runtime class, so
     * only the boxed entries can accept a value.
     */
    private static final Class<?>[] PRIMITIVE_TYPES = {
        Integer.TYPE,
        Long.TYPE,
        Short.TYPE,
        Float.TYPE,
        Double.TYPE,
        Byte.TYPE,
        Boolean.TYPE,
        Character.TYPE,
        Integer.class,
        Long.class,
        Short.class,
        Float.class,
        Double.class,
        Byte.class,
        Boolean.class,
        Character.class
    };

    /**
     * A String passes at once. Any other value passes only if its runtime class is assignable to a
     * listed type, so Integer passes and BigDecimal does not.
     */
    private static boolean isPrimitiveOrString(Serializable value) {
        if(value instanceof String) {
            return true;
        } else {
            Class<?> pt = value.getClass();
            Class<?>[] arr = PRIMITIVE_TYPES;
            int len = arr.length;

            for(int i = 0; i < len; ++i) {
                Class<?> c = arr[i];
                if(c.isAssignableFrom(pt)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Kept in step with equals. A null value hashes to 31. Integral numbers fold the high and
        // low 32 bits of their long value, so 5 gives 5. Other numbers fold the bits of their
        // double value.
        if(this.value == null) {
            return 31;
        } else if(isIntegral(this)) {
            long value = this.getAsNumber().longValue();
            return (int)(value ^ value >>> 32);
        } else if(this.value instanceof Number) {
            long value = Double.doubleToLongBits(this.getAsNumber().doubleValue());
            return (int)(value ^ value >>> 32);
        } else {
            return this.value.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj == null) {
            return false;
        } else if(this.getClass() != obj.getClass()) {
            return false;
        } else {
            JsonPrimitive other = (JsonPrimitive)obj;
            if(this.value == null) {
                return other.value == null;
            } else if(isIntegral(this) && isIntegral(other)) {
                // Integer 3 equals Long 3. A BigInteger outside the long range is truncated by
                // longValue before the comparison.
                return this.getAsNumber().longValue() == other.getAsNumber().longValue();
            } else if(this.value instanceof Number && other.value instanceof Number) {
                double a = this.getAsNumber().doubleValue();
                double b = other.getAsNumber().doubleValue();
                // Two NaN values count as equal here, even though NaN == NaN is false in Java.
                return a == b || Double.isNaN(a) && Double.isNaN(b);
            } else {
                // Strings, Booleans and mixed pairs fall through to here, so the String "1" and
                // the number 1 are unequal.
                return this.value.equals(other.value);
            }
        }
    }

    /**
     * Only BigInteger, Long, Integer, Short and Byte count as integral. A LazyNumber, Float or
     * Double does not, even when its value is a whole number.
     */
    private static boolean isIntegral(JsonPrimitive primitive) {
        if(primitive.value instanceof Number) {
            Number number = (Number)primitive.value;
            return number instanceof BigInteger || number instanceof Long || number instanceof Integer
                    || number instanceof Short || number instanceof Byte;
        }
        return false;
    }
}
