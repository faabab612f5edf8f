/*
 * Declares a single Integer id with its get and set accessors.
 */
package io.realm;

public interface CustomIntegerRealmProxyInterface {
    public Integer realmGet$id();
    public void realmSet$id(Integer value);
}
