/*
 * CRC32 of the bytes, as an unsigned 32-bit value in a long.
 */
package cn.m4399.operate;

import java.util.zip.CRC32;

public class Checksum {

    public static long of(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }
}
