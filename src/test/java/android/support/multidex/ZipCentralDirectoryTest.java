/*
 * Writes a real zip with a trailing comment and 400 entries, then finds its end record by hand at
 * the offset the comment length gives. ZipUtil's checksum is checked against a CRC32 over the same
 * central directory bytes. Finally, a 21-byte file, one byte short of the minimal record, must be
 * refused with a ZipException.
 */
package android.support.multidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class ZipCentralDirectoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void checksumsTheCentralDirectoryThatTheEndRecordNames() throws Exception {
        String comment = "a comment puts the end record before the file's last 22 bytes";
        File zip = folder.newFile("classes.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.setComment(comment);
            // enough entries for a central directory longer than one 16384-byte read
            for (int i = 0; i < 400; i++) {
                out.putNextEntry(new ZipEntry("classes" + i + ".dex"));
                out.write(i);
                out.closeEntry();
            }
        }
        byte[] bytes = Files.readAllBytes(zip.toPath());
        ByteBuffer end = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The record is 22 bytes plus the comment, and the comment ends the file. The signature
        // check confirms this arithmetic before any field is read.
        int record = bytes.length - 22 - comment.length();
        assertEquals(0x06054b50, end.getInt(record));
        // Fields are little-endian: the size sits at byte 12 of the record and the offset at byte
        // 16.
        int size = end.getInt(record + 12);
        CRC32 crc = new CRC32();
        crc.update(bytes, end.getInt(record + 16), size);
        // Ensures that ZipUtil's read loop runs more than once.
        assertTrue(size > 16384);
        assertEquals(crc.getValue(), ZipUtil.getZipCrc(zip));

        File tooShort = folder.newFile("short.zip");
        Files.write(tooShort.toPath(), new byte[21]);
        assertThrows(ZipException.class, () -> ZipUtil.getZipCrc(tooShort));
    }
}
