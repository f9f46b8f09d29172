/*
 * Stores and loads single Java-serialized objects, one per file named by folder and name. Both
 * methods print and swallow any failure, so a caller sees only a null read or a file that was
 * never written.
 */
package com.lanvoto.common.cache;

import com.lanvoto.common.storage.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 序列化对象的读写<br>
 */
final class SerializableUtils {

    private SerializableUtils() {
    }

    /**
     * 文件不存在或无法读取时返回 null
     */
    static Object readFile(String folder, String name) {
        File file = new File(folder, name);
        if (!file.isFile()) {
            return null;
        }
        // Covers I/O errors, corrupt data and classes that can't be resolved, all ending in null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 目录不存在时先创建
     */
    static void writeFile(String folder, String name, Serializable value) {
        FileHelper.mkdir(folder);
        // FileOutputStream replaces any earlier content of the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, name)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
