/*
 * Checks GZipUtils compression of bytes and strings and its reading of one zip entry, and
 * ZipFileHelper packing a folder into a zip and unpacking it, including folder entries, entries
 * pointing outside the target, and missing inputs.
 */
package com.lanvoto.common.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File folderWithTwoFiles() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes("UTF-8"));
        // Bytes 0 and 255 check that binary content survives unchanged.
        Files.write(new File(src, "b.bin").toPath(), new byte[]{0, 1, 2, (byte) 255});
        return src;
    }

    /**
     * Arguments come in name, text pairs; a name ending in / makes a folder entry.
     */
    private String zipOf(String... namesAndTexts) throws Exception {
        File zip = new File(tmp.getRoot(), "made.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return zip.getPath();
    }

    @Test
    public void gzipRoundTrips() {
        byte[] data = {1, 2, 3, 4, 5, 5, 5, 5};
        assertArrayEquals(data, GZipUtils.unCompress(GZipUtils.compress(data)));
        assertEquals("some text", new String(GZipUtils.unCompress(GZipUtils.compress("some text"))));
    }

    @Test
    public void gzipReadsOneZipEntry() throws Exception {
        String zip = new File(tmp.getRoot(), "out.zip").getPath();
        ZipFileHelper.toZip(folderWithTwoFiles().getPath(), zip);
        // unZip with an entry name returns that entry's content as text, here from a zip made by
        // ZipFileHelper.
        assertEquals("alpha", GZipUtils.unZip(zip, "a.txt"));
    }

    @Test
    public void gzipGivesNullForNoDataOrNotGzip() {
        // Null or empty input gives null, and bytes or text that aren't gzip give null rather than
        // an exception.
        assertNull(GZipUtils.compress((byte[]) null));
        assertNull(GZipUtils.compress(""));
        assertNull(GZipUtils.unCompress(new byte[]{1, 2, 3}));
        assertNull(GZipUtils.unCompress("not gzip"));
    }

    @Test
    public void zipAndUnzipAFolder() throws Exception {
        String zip = new File(tmp.getRoot(), "out.zip").getPath();
        File src = folderWithTwoFiles();
        ZipFileHelper.toZip(src.getPath(), zip);
        File dest = new File(tmp.getRoot(), "dest");
        assertTrue(ZipFileHelper.unZip(zip, dest.getPath()));
        for (String name : new String[]{"a.txt", "b.bin"}) {
            assertArrayEquals(Files.readAllBytes(new File(src, name).toPath()),
                    Files.readAllBytes(new File(dest, name).toPath()));
        }
    }

    @Test
    public void unzipMakesFolderEntries() throws Exception {
        File dest = new File(tmp.getRoot(), "dest");
        // The folder entry d/ comes first with empty content, and the file inside it must still be
        // written.
        assertTrue(ZipFileHelper.unZip(zipOf("d/", "", "d/c.txt", "charlie"), dest.getPath()));
        assertEquals("charlie", new String(Files.readAllBytes(new File(dest, "d/c.txt").toPath()), "UTF-8"));
    }

    @Test
    public void unzipStaysInsideAndNeedsTheZip() throws Exception {
        File dest = new File(tmp.getRoot(), "inner/dest");
        ZipFileHelper.unZip(zipOf("../x", "escaped", "ok.txt", "ok"), dest.getPath());
        assertFalse(new File(dest.getParentFile(), "x").exists());
        assertTrue(new File(dest, "ok.txt").isFile());
        // A zip that doesn't exist makes unZip return false.
        assertFalse(ZipFileHelper.unZip(new File(tmp.getRoot(), "none.zip").getPath(), dest.getPath()));
    }

    @Test(expected = FileNotFoundException.class)
    public void toZipOfAMissingFolderThrows() throws Exception {
        // toZip, unlike unZip, throws for a missing source folder instead of returning a flag.
        ZipFileHelper.toZip(new File(tmp.getRoot(), "none").getPath(),
                new File(tmp.getRoot(), "out.zip").getPath());
    }
}
