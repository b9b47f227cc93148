/*
 * Source of bytes that HashedKey feeds into its digest.
 */
package app.license;

public interface KeyPart {
    byte[] getBytes2();
}
