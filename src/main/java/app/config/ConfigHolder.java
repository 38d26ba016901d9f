/*
 * Declares a final class with no members that outside code cannot instantiate.
 */
package app.config;

public final class ConfigHolder {
  private ConfigHolder() {
  }
}
