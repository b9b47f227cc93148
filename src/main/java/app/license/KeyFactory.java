/*
 * Assembles the app's HashedKey from two parts in order, a seed of icon pixel values and the
 * leading digits of the current time, and attaches a validator that rejects the key once the time
 * window changes.
 */
package app.license;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennenia.f1.calendar.R;

public abstract class KeyFactory {
    public static HashedKey create(Context context) {
        HashedKey.Builder keyBuilder = new HashedKey.Builder();

        keyBuilder.addBytes(buildSeed(context));
        keyBuilder.addPart(new TimeKeyPart());

        HashedKey key = keyBuilder.build();
        key.setValidator(new FreshnessValidator());
        return key;
    }

    // Seed built from icon pixels sampled at positions derived from the package name length.
    public static byte[] buildSeed(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_icon);
        int count = context.getApplicationContext().getPackageName().length();
        int array_length = (count * 2) + 1;
        int[] al = new int[array_length];

        // Fills only the first count slots of al. Coordinates wrap at width and height minus 10,
        // so the icon must be larger than 10 pixels each way; with count 20 and a 48-pixel icon, i
        // runs 20 to 39 and samples diagonal points 21 to 38, then 1 and 2.
        for (int i = count; i < (count + count); i++) {
            al[i - count] = (int) bitmap.getPixel(1 + (i % (bitmap.getWidth() - 10)), 1 + (i % (bitmap.getHeight() - 10)));
        }

        StringBuilder sb = new StringBuilder();
        sb.append("x");

        for (int i = 0; i < count; i++) {
            sb.append(Math.abs(al[i]));
        }
        return sb.toString().getBytes();
    }

    private static class TimeKeyPart implements KeyPart {
        @Override
        public byte[] getBytes2() {
            long timestamp = System.currentTimeMillis();
            // For a 13-digit millisecond value the first five digits equal the time divided by
            // 100000000, so this part changes when the validator's window does.
            return ("" + timestamp).substring(0, 5).getBytes();
        }
    }

    private static class FreshnessValidator implements KeyValidator {

        // Valid while the current time lies in the same 100000000 ms window as the key's timestamp.
        @Override
        public boolean isValid(KeyProvider source) {
            if (!(source instanceof HashedKey)) return false;

            HashedKey hash = (HashedKey) source;
            long timestamp = hash.getTimestamp();
            // A timestamp of 250000000 floors to 200000000, so the key stays valid until the clock
            // reaches 300000000.
            timestamp = (timestamp / 100000000) * 100000000;
            long delta = (System.currentTimeMillis() - timestamp);
            return (delta / 100000000) <= 0;
        }
    }
}
