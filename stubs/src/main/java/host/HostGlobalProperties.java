// Mixin global property service for the agent: a plain map.
package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public final class HostGlobalProperties implements IGlobalPropertyService {
  private record Key(String name) implements IPropertyKey {}
  private final Map<String, Object> map = new ConcurrentHashMap<>();

  @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
  @SuppressWarnings("unchecked")
  @Override public <T> T getProperty(IPropertyKey key) { return (T) map.get(((Key) key).name()); }
  @Override public void setProperty(IPropertyKey key, Object value) {
    if (value == null) map.remove(((Key) key).name()); else map.put(((Key) key).name(), value);
  }
  @SuppressWarnings("unchecked")
  @Override public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) map.getOrDefault(((Key) key).name(), defaultValue); }
  @Override public String getPropertyString(IPropertyKey key, String defaultValue) {
    Object v = map.get(((Key) key).name());
    return v == null ? defaultValue : v.toString();
  }
}
