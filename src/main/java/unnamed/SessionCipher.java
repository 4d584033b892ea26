package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * RC4 stream ciphers keyed from a SHA-256 mix of both sides' random blocks, plus the
 * helpers that build and read the key-exchange packets.
 */

final class SessionCipher {
    /** RC4 state table. */
    private final byte[] sbox = new byte[256];
    /** RC4 indices i and j. */
    private int streamIndex;
    private int streamSum;

    /** Prefix of the hello packet and of the hello reply. */
    static final byte[] header = { 0x52, 0x4C, 0x59, 0x01 };
    /** Mixed into every derived key between the header bytes and the random blocks. */
    private static final String keyPrefix = TextCodec.decode("");

    private SessionCipher(byte[] key) {
        // RC4 key schedule, then the first 3072 keystream bytes are discarded.
        for (int i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = j + (sbox[i] & 0xff) + (key[i % key.length] & 0xff) & 0xff;
            byte tmp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = tmp;
        }
        for (int i = 0; i < 3072; i++) {
            nextKeyByte();
        }
    }

    /** One step of the RC4 keystream. */
    private int nextKeyByte() {
        streamIndex = streamIndex + 1 & 0xff;
        byte keyByte = sbox[streamIndex];
        streamSum = streamSum + (keyByte & 0xff) & 0xff;
        sbox[streamIndex] = sbox[streamSum];
        sbox[streamSum] = keyByte;
        return sbox[(keyByte & 0xff) + (sbox[streamIndex] & 0xff) & 0xff];
    }

    /** XORs one byte with the next keystream byte. */
    byte xorByte(byte buf) {
        return (byte) (buf ^ nextKeyByte());
    }

    /** Sixteen random bytes for the key exchange. */
    static byte[] randomKey() {
        Random rng = new Random(System.currentTimeMillis() ^ (long) new Object().hashCode() << 16 ^ Runtime.getRuntime().freeMemory() << 32);
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++)
            key[i] = (byte) rng.nextInt();
        return key;
    }

    /** The hello packet body: the header, two fixed bytes, then our random block. */
    static byte[] buildHello(byte[] randomA) {
        byte[] out = new byte[header.length + 2 + 16];
        System.arraycopy(header, 0, out, 0, header.length);

        out[4] = 0x00;
        out[5] = 0x01;

        System.arraycopy(randomA, 0, out, 6, 16);
        return out;
    }

    /**
     * Checks the reply header, then reads one flag byte. A zero flag is followed by the
     * relay's random block, which is read into {@code randomB}.
     *
     * @return the flag
     */
    static int readHelloReply(DataInputStream in, byte[] randomB) throws IOException {
        for (int i = 0; i < header.length; i++) {
            if (in.readByte() != header[i])
                throw new IOException("bad key reply");
        }
        int flag = in.readUnsignedByte();
        if (flag == 0)
            in.readFully(randomB);
        return flag;
    }

    /**
     * Builds the two ciphers. The keys are one-way mixes of both random blocks and a
     * direction tag.
     */
    static SessionCipher[] createCiphers(byte[] randomA, byte[] randomB) {
        SessionCipher[] c = new SessionCipher[2];
        c[0] = new SessionCipher(deriveKey('C', randomA, randomB));
        c[1] = new SessionCipher(deriveKey('S', randomA, randomB));
        return c;
    }

    private static byte[] deriveKey(int tag, byte[] randomA, byte[] randomB) {
        byte[] buff = new byte[3 + keyPrefix.length() + randomA.length + randomB.length];
        buff[0] = (byte) tag;
        buff[1] = 0x00;
        buff[2] = 0x01;
        int p = 3;
        for (int i = 0; i < keyPrefix.length(); i++) {
            buff[p++] = (byte) keyPrefix.charAt(i);
        }
        System.arraycopy(randomA, 0, buff, p, randomA.length);
        System.arraycopy(randomB, 0, buff, p + randomA.length, randomB.length);
        return sha256(buff);
    }

    // 32-bit rotate right.
    private static int rotateRight(int v, int s) {
        return (v >>> s) | (v << (32 - s));
    }

    // SHA-256 round constants.
    private static final int[] roundConstants = {
            0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
            0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
            0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
            0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
            0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
            0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
            0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
            0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
    };

    static byte[] sha256(byte[] msg) {
        int[] state = { 0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19 }; // initial hash values

        int lastBlock = (msg.length + 9 + 63) / 64 * 64;
        byte[] bytes = new byte[lastBlock];
        System.arraycopy(msg, 0, bytes, 0, msg.length);

        // Padding: a 0x80 right after the message, and the message length in bits
        // (64-bit, big-endian) in the last 8 bytes.

        bytes[msg.length] = (byte) 0x80;
        long bitLength = msg.length * 8L;

        for (int i = 0; i < 8; i++) {
            bytes[lastBlock - 1 - i] = (byte) (bitLength >>> 8 * i);
        }

        // Compress each 64-byte block.
        int[] w = new int[64];
        for (int block = 0; block < lastBlock; block += 64) {
            // The first 16 schedule words come straight from the block.
            for (int t = 0; t < 16; t++) {
                int pos = block + t * 4;

                w[t] = (bytes[pos] & 0xff) << 24 | (bytes[pos + 1] & 0xff) << 16 | (bytes[pos + 2] & 0xff) << 8 | bytes[pos + 3] & 0xff;
            }

            // The remaining 48 are derived from earlier words.
            for (int t = 16; t < 64; t++) {
                int s0 = rotateRight(w[t - 15], 7) ^ rotateRight(w[t - 15], 18) ^ w[t - 15] >>> 3;
                int s1 = rotateRight(w[t - 2], 17) ^ rotateRight(w[t - 2], 19) ^ w[t - 2] >>> 10;

                w[t] = w[t - 16] + s0 + w[t - 7] + s1;
            }

            int a = state[0];
            int b = state[1];
            int c = state[2];
            int   d = state[3];
            int e = state[4];
            int f = state[5];
            int g = state[6];
            int h = state[7];

            for (int t = 0; t < 64; t++) {
                int s1 = rotateRight(e, 6) ^ rotateRight(e, 11) ^ rotateRight(e, 25);
                int ch = e & f ^ ~e & g;
                int temp1 = h + s1 + ch + roundConstants[t] + w[t];
                int s0 = rotateRight(a, 2) ^ rotateRight(a, 13) ^ rotateRight(a, 22);
                int maj = a & b ^ a & c ^ b & c;
                int temp2 = s0 + maj;

                h = g;
                g = f;
                f = e;
                e = d + temp1;
                d = c;
                c = b;
                b = a;
                a = temp1 + temp2;
            }

            state[0] += a;
            state[1] += b;
            state[2] += c;
            state[3] += d;
            state[4] += e;
            state[5] += f;
            state[6] += g;
            state[7] += h;
        }

        // Output the hash as a big-endian 32-byte digest.
        byte[] digest = new byte[32];
        for (int i = 0; i < 8; i++) {
            digest[i * 4] = (byte) (state[i] >>> 24);
            digest[i * 4 + 1] = (byte) (state[i] >>> 16);
            digest[i * 4 + 2] = (byte) (state[i] >>> 8);
            digest[i * 4 + 3] = (byte) state[i];
        }
        return digest;
    }
}
