/*
 * Turns numbers and strings into fixed-width keys for counting distinct values. equals and
 * hashCode compare only two longs, while the original value is kept for display. A number is keyed
 * by the bits of its double value and a string by the MD5 of its bytes; any other value produces
 * no key.
 */
package app.scheme.analysis;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.codec.digest.DigestUtils;

import app.utils.FieldTypeResolver;
import app.utils.TextUtils;

@SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a key")
class HashKey {

    public long hashLow;
    public long hashHigh;
    public Object value;
    public Object source;

    private HashKey() {
    }

    public static Optional<HashKey> of(Object value) {
        HashKey instance = new HashKey();

        Number number = FieldTypeResolver.toNumber(value).orElse(null);
        if (number != null) {
            instance.value = number.doubleValue();
            instance.source = value;

            // hashHigh stays 0 for numbers, so values that are equal as doubles, such as 1 and
            // 1.0, share a key. 0.0 and -0.0 have different bits and get different keys.
            instance.hashLow = Double.doubleToLongBits((Double) instance.value);
            return Optional.of(instance);
        }

        if (value instanceof String) {
            String str = (String) value;
            // Hashes the full string in the platform charset, so strings that differ only beyond
            // the truncated text still get distinct keys.
            byte[] bytes = DigestUtils.md5(str.getBytes());
            instance.value = TextUtils.truncate(str, 1000);
            instance.source = instance.value;

            instance.hashLow = ByteBuffer.wrap(bytes).getLong(0);
            instance.hashHigh = ByteBuffer.wrap(bytes).getLong(8);
            return Optional.of(instance);
        }

        return Optional.empty();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the two hash fields are compared; value and source are ignored.
        if (obj instanceof HashKey) {
            return ((HashKey) obj).hashLow == this.hashLow && ((HashKey) obj).hashHigh == this.hashHigh;
        }
        return false;
    }

    @Override
    public int hashCode() {
        long l = this.hashLow ^ this.hashHigh;
        // ~0 has all bits set, so this reduces to the low 32 bits of l ^ (l >> 32), which is the
        // same folding Long.hashCode uses.
        return (int)(l & ~0 ^ (l >> 32) & ~0);
    }

    /**
     * Formats source as a number when it converts to one; otherwise it shows value's text.
     */
    public String getDisplayString() {
        return FieldTypeResolver.toNumber(this.source).map(FieldTypeResolver::formatNumber)
            .orElse(Objects.toString(this.value));
    }

}
