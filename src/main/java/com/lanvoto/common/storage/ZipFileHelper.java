/*
 * Packs a file or directory tree into a zip archive, and extracts an archive into a directory.
 * toZip creates the target through FileHelper.crateFile, checks that the source exists, then the
 * recursive compress walks the tree sharing one 4 KB buffer. unZip reads each entry fully into
 * memory and hands its bytes to FileHelper.writeFile, skipping entries whose resolved path lies
 * outside the target directory.
 */
package com.lanvoto.common.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipFileHelper {

    private static final int BUFFER_SIZE = 1024 * 4;

    /**
     * Each entry is named by the file name alone, so the tree is flattened; a second file with an
     * already used name makes putNextEntry throw a ZipException, and an empty directory adds no
     * entry.
     */
    private static void compress(File source, ZipOutputStream zos, byte[] buf) throws Exception {
        if(source.isFile()) {
            zos.putNextEntry(new ZipEntry(source.getName()));
            try (FileInputStream in = new FileInputStream(source)) {
                int len;
                while((len = in.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
            }
        } else {
            File[] listFiles = source.listFiles();
            for (File file : listFiles) {
                compress(file, zos, buf);
            }
        }
    }

    public static File toZip(String src, String zipFilePath) throws Exception {
        // A null result from crateFile is turned into an IOException before the source is even
        // checked.
        File zip = FileHelper.crateFile(zipFilePath);
        if (zip == null) {
            throw new IOException(zipFilePath + " create file error !!!");
        }

        File source = new File(src);
        if(!source.exists()) {
            throw new FileNotFoundException(src + " file not found !!!");
        }

        // Closing zos writes the archive's central directory, so the returned file is complete
        // only after this block ends.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        ) {
            byte[] buf = new byte[BUFFER_SIZE];
            compress(source, zos, buf);
        }

        return zip;
    }

    private static boolean isInsideDir(String dirPath, String entryName) throws IOException {
        // Both paths are made canonical so "..", "." and links resolve before the check; for dir
        // /out, entry "../etc/x" becomes /etc/x and is rejected.
        File dir = new File(dirPath).getCanonicalFile();
        File target = new File(dir, entryName).getCanonicalFile();
        // Path.startsWith compares whole name elements, so /outside does not count as under /out.
        return target.toPath().startsWith(dir.toPath());
    }

    public static boolean unZip(String zipFile, String unZipPath) {
        if (zipFile == null || unZipPath == null) {
            return false;
        }

        File file = new File(zipFile);
        if (!file.exists()) {
            return false;
        }

        boolean ret = false;
        try (ZipFile zip = new ZipFile(file)) {
            // An empty archive writes nothing but still returns true.
            if (zip.size() > 0) {
                for (Enumeration<? extends ZipEntry> unzipFiles = zip.entries(); unzipFiles.hasMoreElements();) {
                    ZipEntry entry = unzipFiles.nextElement();
                    String newFileName = entry.getName();
                    // Entries outside unZipPath are skipped silently, and the rest are still
                    // extracted.
                    if (!isInsideDir(unZipPath, newFileName)) {
                        continue;
                    }
                    InputStream is = zip.getInputStream(entry);
                    // read the whole entry content
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[BUFFER_SIZE];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    // Closed at once, so each entry's inflater is freed before the next one.
                    is.close();
                    byte[] buffer = bos.toByteArray();

                    // Directory entries also reach writeFile, with an empty array.
                    FileHelper.writeFile(unZipPath, newFileName, buffer);
                }
            }

            // Any exception makes the result false, though files written before it stay on disk.
            ret = true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
