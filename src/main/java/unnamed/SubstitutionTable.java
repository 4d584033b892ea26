package unnamed;

/**
 * A byte substitution table and its inverse.
 */
final class SubstitutionTable {
    private static final byte[] forwardTable = {  };

    private static final byte[] inverseTable = new byte[256];

    static {
        // The inverse, built from the same data so that unsubstitute undoes substitute.
        for (int i = 0; i < 256; i++) {
            inverseTable[forwardTable[i] & 0xff] = (byte) i;
        }
    }

    /** Maps a byte through the table. */
    static byte substitute(byte b) {
        return forwardTable[b & 0xff];
    }

    /** Maps a byte through the inverse table. */
    static byte unsubstitute(byte b) {
        return inverseTable[b & 0xff];
    }
}
