/*
 * Key part that returns the exact byte array it was built with.
 */
package app.license;

public class BytesKeyPart implements KeyPart {

    byte[] bytes;

    public BytesKeyPart(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getBytes2() {
        return bytes;
    }
}
