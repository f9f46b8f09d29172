/*
 * Reads and writes whole files through memory-mapped channels, plus small helpers to create,
 * delete and rename files and folders. Each write path first creates missing parent folders. Most
 * failures are printed and turned into null, false or a skipped write rather than thrown.
 */
package com.lanvoto.common.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件操作的辅助类，读写通过内存映射文件<br>
 */
public final class FileHelper {

    private FileHelper() {
    }

    /**
     * 读取文件，不存在时返回 null
     */
    public static byte[] readFile(String folder, String name) {
        return readFileMemMap(new File(folder, name));
    }

    public static byte[] readFileMemMap(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r");
             FileChannel channel = raf.getChannel()) {
            // Maps the full file length read-only and copies it into a heap array, so the result
            // does not depend on the mapping once the channel closes.
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 覆盖写入
     */
    public static void writeFileMemMap(String folder, String name, byte[] data) {
        writeFileMemMap(folder, name, data, false);
    }

    public static void writeFileMemMap(String folder, String name, byte[] data, boolean append) {
        writeFileMemMap(new File(folder, name), data, append);
    }

    /**
     * 追加或覆盖写入，父目录不存在时先创建；data 为 null 时不写
     */
    public static void writeFileMemMap(File file, byte[] data, boolean append) {
        if (data == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw");
             FileChannel channel = raf.getChannel()) {
            if (!append) {
                // Without truncation, an overwrite with shorter data would leave the old tail
                // behind.
                channel.truncate(0);
            }
            // Maps a region starting at the current end: 0 after truncation, or the old size when
            // appending; mapping READ_WRITE past the end grows the file. Example: appending 5
            // bytes to a 10-byte file maps bytes 10 to 14 and leaves 15 bytes.
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, channel.size(), data.length);
            buffer.put(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入文件，名称可以包含子目录，以 / 结尾的名称是目录
     */
    public static void writeFile(String folder, String name, byte[] data) {
        // With a trailing slash the data argument is ignored and only the folder is made.
        if (name.endsWith("/")) {
            mkdir(new File(folder, name).getPath());
        } else {
            writeFileMemMap(folder, name, data);
        }
    }

    /**
     * 删除文件，或目录及其中所有内容
     */
    public static boolean delFile(String path) {
        return path != null && delFile(new File(path));
    }

    public static boolean delFile(File file) {
        // listFiles gives null for a plain file, so the recursion stops there. Children go first
        // because a folder can only be deleted once empty, and the result reports only the
        // top-level delete.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 创建父目录及空文件，已存在时直接返回，失败时返回 null
     */
    public static File crateFile(String folder, String name) {
        return crateFile(new File(folder, name));
    }

    public static File crateFile(String path) {
        return crateFile(new File(path));
    }

    private static File crateFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // An existing file is returned as is; createNewFile returning false for any other
            // reason, such as a folder at that path, leads to null.
            if (file.isFile() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /**
     * 创建目录，已存在时直接返回，失败时返回 null
     */
    public static File mkdir(String path) {
        File dir = new File(path);
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }
}
