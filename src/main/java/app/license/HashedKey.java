/*
 * Hashes an ordered list of key parts with SHA-256 into a lowercase hex key and caches it with the
 * time it was computed. getKey recomputes whenever no key exists yet or the optional validator
 * rejects the cached one, so parts that change over time yield a new key.
 */
package app.license;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class HashedKey implements KeyProvider {
    private final KeyPart[] parts;
    private String key;
    private long timestamp = 0;
    private KeyValidator validator;

    private HashedKey(KeyPart[] parts) {
        super();
        this.parts = parts;
    }

    private void computeHash() throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();

        for (KeyPart part : parts) {
            digest.update(part.getBytes2());
        }

        byte[] resBytes = digest.digest();
        timestamp = System.currentTimeMillis();
        BigInteger bigInt = new BigInteger(1, resBytes);
        // Pads with zeros to two hex digits per digest byte, 64 characters for SHA-256, because
        // BigInteger drops leading zeros.
        key = String.format("%0" + (resBytes.length * 2) + "x", bigInt);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isValid() {
        return validator == null || validator.isValid(this);
    }

    public void setValidator(KeyValidator validator) {
        this.validator = validator;
    }


    @Override
    public String getKey() {
        // If hashing fails, the stack trace is printed and the previous key, possibly null, is
        // returned.
        if (key == null || !isValid()) {
            try {
                computeHash();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return key;
    }

    public static class Builder {
        private final ArrayList parts = new ArrayList();

        public Builder addPart(KeyPart part) {
            parts.add(part);
            return this;
        }

        public Builder addBytes(byte[] bytes) {
            parts.add(new BytesKeyPart(bytes));
            return this;
        }

        public HashedKey build() {
            KeyPart[] items = new KeyPart[parts.size()];
            return new HashedKey((KeyPart[]) parts.toArray(items));
        }
    }
}
