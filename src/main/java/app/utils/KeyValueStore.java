/*
 * A string-keyed store with a root path. lookupAs casts through Class.cast, so a type mismatch
 * throws ClassCastException and a null result passes through unchanged.
 */
package app.utils;

import java.nio.file.Path;
import java.util.Set;

public interface KeyValueStore
{

  boolean hasKey(String key);
  
  Set getKeys();
  
  Path getRootPath();
  
  Object lookup(String key);
  
  default Object lookupAs(String key, Class cls) {
    return cls.cast(lookup(key));
  }
  
  Object store(String key, Object value);
  
  Set getNames();
}
