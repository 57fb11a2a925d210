/*
 * Binds PROVIDER_KEY to a supplier that builds a new ProviderImpl on each call, in a registry
 * keyed by ServiceType.
 */
package app.utils;

import java.util.Map;
import java.util.function.Supplier;

public class ModuleBindings extends BindingRegistry
{

  protected ModuleBindings()
  {
    super(ServiceType.class);
  }
  
  @Override
  protected void registerBindings(Map map)
  {
    map.put(ProviderImpl.PROVIDER_KEY, (Supplier<Provider>) ProviderImpl::new);
  }
}
