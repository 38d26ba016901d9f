/*
 * Single-method source of a T, obtained by calling get.
 */
package app.inject;

public interface Provider<T> {
  T get();
}
