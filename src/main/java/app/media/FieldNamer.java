package app.media;

import java.lang.reflect.Field;

/**
 * Supplies the name to use for a field.
 */
public interface FieldNamer {
  /**
   * Returns the name to use for the given field.
   */
  String nameOf(Field field);
}
