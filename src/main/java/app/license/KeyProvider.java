/*
 * Supplies a key string; RemoteClient sends it as identity.
 */
package app.license;

public interface KeyProvider {
    String getKey();
}
