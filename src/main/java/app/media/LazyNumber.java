package app.media;

import java.math.BigDecimal;

/**
 * A Number kept in its string form; parsing happens only when a value is
 * requested. It is serialized as a BigDecimal.
 */
public final class LazyNumber extends Number {
  private final String value;
  public LazyNumber(String value) {
    this.value = value;
  }

  @Override
  public final int intValue() {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      try {
        // Outside the int range this keeps the low 32 bits. For example, "3000000000" gives
        // -1294967296.
        return (int) Long.parseLong(value);
      } catch (NumberFormatException e2) {
        // Decimal strings land here, and the fraction is dropped.
        return new BigDecimal(value).intValue();
      }
    }
  }

  @Override
  public final long longValue() {
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      return new BigDecimal(value).longValue();
    }
  }

  @Override
  public final float floatValue() {
    // A malformed string throws NumberFormatException.
    return Float.parseFloat(value);
  }

  @Override
  public final double doubleValue() {
    return Double.parseDouble(value);
  }

  @Override
  public final String toString() {
    return value;
  }

  private Object writeReplace() {
    return new BigDecimal(value);
  }
}
