/*
 * Decides whether a provider's current key may still be used.
 */
package app.license;

public interface KeyValidator {
    public boolean isValid(KeyProvider keyProvider);
}
