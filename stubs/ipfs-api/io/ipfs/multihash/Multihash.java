/*
 * Stand-in for the Java IPFS HTTP client's Multihash (stubs/, see README): the bytes of a hash,
 * read from and written as base58 (bitcoin alphabet).
 */
package io.ipfs.multihash;

import java.math.BigInteger;

/**
 * Holds hash bytes read from and written as base58; unlike the IPFS client's Multihash, this stub
 * never reads or checks the leading hash type and length, so any valid base58 string is accepted.
 */
public class Multihash {
    private static final String ALPHABET =
            "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final BigInteger BASE = BigInteger.valueOf(58);

    private final byte[] bytes;

    private Multihash(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Multihash fromBase58(String base58) {
        BigInteger value = BigInteger.ZERO;
        int zeros = 0;
        while (zeros < base58.length() && base58.charAt(zeros) == '1') {
            zeros++;
        }
        for (char c : base58.toCharArray()) {
            int digit = ALPHABET.indexOf(c);
            if (digit < 0) {
                throw new IllegalArgumentException("Invalid base58 character: " + c);
            }
            value = value.multiply(BASE).add(BigInteger.valueOf(digit));
        }
        byte[] magnitude = value.toByteArray();
        // toByteArray may lead with a sign byte of 0.
        int start = magnitude.length > 1 && magnitude[0] == 0 ? 1 : 0;
        if (value.signum() == 0) {
            start = magnitude.length;
        }
        byte[] result = new byte[zeros + magnitude.length - start];
        System.arraycopy(magnitude, start, result, zeros, magnitude.length - start);
        return new Multihash(result);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        BigInteger value = new BigInteger(1, bytes);
        while (value.signum() > 0) {
            BigInteger[] divmod = value.divideAndRemainder(BASE);
            sb.append(ALPHABET.charAt(divmod[1].intValue()));
            value = divmod[0];
        }
        for (int i = 0; i < bytes.length && bytes[i] == 0; i++) {
            sb.append('1');
        }
        return sb.reverse().toString();
    }
}
