/*
 * Compresses and decompresses byte arrays and strings with GZIP entirely in memory, and reads one
 * named entry of a zip archive into a string. The String overloads convert with the platform
 * default charset and delegate to the byte-array methods, and the offset form of unCompress does
 * the actual inflating. Any failure is printed and turns into a null result instead of an
 * exception.
 */
package com.lanvoto.common.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GZipUtils {

    /**
     * 数据压缩
     */
    public static byte[] compress(byte[] data) {
        byte[] output = null;
        // Null or empty input gives null, not an empty array.
        if (data == null || data.length == 0) return null;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
            // The GZIP stream is closed before baos is read, because closing writes the GZIP
            // trailer (CRC and length) into baos.
            try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);) {
                gzipOutputStream.write(data);
            }

            output = baos.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * 数据压缩
     */
    public static byte[] compress(String str) {
        if (str == null || str.length() == 0) return null;
        // getBytes uses the platform default charset, so unCompress(String) must run with the same
        // charset to round-trip.
        return compress(str.getBytes());
    }

    /**
     * 数据解压缩
     */
    public static byte[] unCompress(byte[] data) {
        // Unlike compress, null or empty input is returned as it is.
        if (data == null || data.length == 0) return data;
        return unCompress(data, 0, data.length);
    }

    public static byte[] unCompress(byte[] data, int off, int len) {
        if (data == null || data.length == 0) return data;
        byte[] buff = new byte[1024];
        byte[] output = null;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
            // len also sizes the GZIPInputStream's internal buffer, so a len of 0 throws
            // IllegalArgumentException and the method returns null.
            try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data, off, len);
                 GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream, len);) {
                int readNum = 0;
                // Inflates in 1024-byte chunks until read returns -1.
                while((readNum = gzipInputStream.read(buff)) >= 0) {
                    baos.write(buff, 0, readNum);
                }
            }

            output = baos.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return output;
    }

    public static String unCompress(String str) {
        if (str == null || str.length() == 0) return str;
        byte[] data = unCompress(str.getBytes());
        // Null when the text is not valid GZIP, as unCompress(byte[]) gives.
        return data != null ? new String(data) : null;
    }

    /**
     * Reads the entry named destFile fully into memory and decodes it with the default charset; a
     * directory entry gives null, and a missing entry fails inside the try and also gives null.
     */
    public static String unZip(String unZipFile, String destFile) {
        String inData = null;
        File file = new File(unZipFile);
        InputStream in = null;
        ByteArrayOutputStream stream = null;
        try {
            try (ZipFile zf = new ZipFile(file)) {
                ZipEntry zipEntry = zf.getEntry(destFile);
                if (!zipEntry.isDirectory()) {
                    in = zf.getInputStream(zipEntry);
                    stream = new ByteArrayOutputStream();
                    byte[] bys = new byte[4096];
                    int len;
                    while ((len = in.read(bys)) != -1) {
                        stream.write(bys, 0, len);
                    }
                    inData = stream.toString();
                }
            }
        } catch (Throwable ioe) {
            ioe.printStackTrace();
        } finally {
            // Closed in finally so the entry stream and buffer are released even when reading
            // throws; close errors are only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return inData;
    }
}
