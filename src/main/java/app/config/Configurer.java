/*
 * Lets a component add its own registrations to a shared RegistryBuilder.
 */
package app.config;

public interface Configurer {
  void configure(RegistryBuilder<?> registryBuilder);
}
