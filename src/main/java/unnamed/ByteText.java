/*
 * Holds a mutable byte string, copied from a slice of a larger buffer with a trailing zero, and
 * can splice new bytes in place of the first match of a pattern; bytesToString turns it into a
 * String up to that zero.
 */
package unnamed;

public final class ByteText {
    public byte[] data;

    public ByteText() {
    }

    public ByteText(byte[] source, int start, int len) {
        // The extra slot stays zero, so bytesToString stops at len even though data is one byte
        // longer; length() counts that slot too.
        data = new byte[len + 1];
        System.arraycopy(source, start, data, 0, len);
    }

    public final void replace(byte[] src, byte[] from) {
        int found;
        // With no match, data is left unchanged.
        if ((found = indexOf(from, 0)) == -1) {
            return;
        }
        // New size is the old size minus the matched length plus the insert; e.g. 10 bytes with a
        // 1-byte "#" replaced by 4 bytes gives 13.
        byte[] replaced = new byte[data.length - from.length + src.length];
        System.arraycopy(data, 0, replaced, 0, found);
        System.arraycopy(src, 0, replaced, found, src.length);
        System.arraycopy(data, found + from.length, replaced, found + src.length, replaced.length - (found + src.length));
        data = replaced;
    }

    private int indexOf(byte[] pattern, int offset) {
        int i;
        int b = 0;
        for (i = offset; i < data.length; i++) {
            if (data[i] == pattern[b]) {
                b++;
                if (b >= pattern.length) {
                    break;
                }
            } else {
                b = 0;
            }
        }
        if (i >= data.length) {
            return -1;
        }
        // i stops on the last matched byte, so stepping back pattern.length - 1 gives the index
        // where the match starts.
        return i - (pattern.length - 1);
    }

    public final String toString() {
        return bytesToString(data);
    }

    public final int length() {
        return data.length;
    }

    /**
     * Stops at the first zero byte, and each byte maps straight to one Latin-1 char, so only
     * single-byte text comes out correctly.
     */
    public static String bytesToString(byte[] bytes) {
        int l = 0;
        for (; l < bytes.length; l++)
            if (bytes[l] == 0) break;

        char[] chars = new char[l];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (bytes[i] & 0xff);
        }
        return new String(chars);
    }
}
