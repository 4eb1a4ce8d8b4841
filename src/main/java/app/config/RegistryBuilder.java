/*
 * Fluent registry: each register call maps a contract class to a handler.
 */
package app.config;

import registry.TypeHandler;

public interface RegistryBuilder<T extends RegistryBuilder<T>> {
  <U> T register(Class<U> contract, TypeHandler<? super U> provider);
}
