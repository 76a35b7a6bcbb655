/*
 * Provider that supplies empty Gson LinkedTreeMap instances, maps that iterate in insertion order;
 * the registry handed to the package-private constructor is only stored.
 */
package app.media;

import com.google.gson.internal.LinkedTreeMap;

public final class CollectionFactory
  implements Provider
{
  private ObjectProvider registry;
  
  public CollectionFactory() {}
  
  CollectionFactory(ObjectProvider providerRegistry)
  {
    this.registry = providerRegistry;
  }
  
  @Override
  public final Object get()
  {
    // Each call returns a new LinkedTreeMap instance.
    return new LinkedTreeMap();
  }
}
