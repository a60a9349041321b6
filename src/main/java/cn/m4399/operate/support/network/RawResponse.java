/*
 * Holds the body bytes that fetch read; only this package creates one, and bytes() returns the
 * same array, not a copy.
 */
package cn.m4399.operate.support.network;

/** An answer's bytes. */
public class RawResponse {

    private final byte[] bytes;

    RawResponse(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }
}
