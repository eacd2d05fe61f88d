/*
 * Computes a CRC32 over a zip file's central directory. getZipCrc opens the file read-only and
 * asks findCentralDirectory to locate the end-of-central-directory record, which it finds by
 * scanning backwards and from which it reads the directory's size and offset.
 * computeCrcOfCentralDir then checksums that byte range, and the file is closed in every case.
 */
package android.support.multidex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipUtil {
  // CRC32 of the zip's central directory
  static long getZipCrc(File file) throws IOException {
    RandomAccessFile raf = new RandomAccessFile(file, "r");
    try {
      CentralDirectory eocd = findCentralDirectory(raf);
      return computeCrcOfCentralDir(raf, eocd);
    } finally {
      // Closing in finally releases the file handle even when the record is missing or a read
      // throws.
      raf.close();
    }
  }

  /**
   * Checksums exactly eocd.size bytes starting at offset eocd.offset, in chunks of at most 16384
   * bytes; stops early at end of file.
   */
  private static long computeCrcOfCentralDir(RandomAccessFile raf, CentralDirectory eocd)
      throws IOException {
    CRC32 crc = new CRC32();
    long bytesLeft = eocd.size;
    raf.seek(eocd.offset);
    int bytesToRead = (int)Math.min(16384L, bytesLeft);
    byte[] buffer = new byte[16384];

    for(int read = raf.read(buffer, 0, bytesToRead); read != -1; read = raf.read(buffer, 0, bytesToRead)) {
      crc.update(buffer, 0, read);
      bytesLeft -= read;
      // read() with a length of 0 returns 0, not -1, so this break is what ends the loop. For size
      // 40000 the reads are 16384, 16384 and 7232 bytes; for size 0 one empty read happens and the
      // loop stops here.
      if (bytesLeft == 0L) {
        break;
      }

      bytesToRead = (int)Math.min(16384L, bytesLeft);
    }

    return crc.getValue();
  }

  // Scans backwards for the End Of Central Directory record
  private static CentralDirectory findCentralDirectory(RandomAccessFile raf) throws IOException {
    long maxCommentLength = 65536L;
    long fileLength = raf.length();
    // 22 is the length of the record with no comment, so the search starts where a comment-less
    // record would begin. For example, a 100-byte file starts at 78, and since 78 - 65536 is
    // negative, minPos clamps to 0.
    long expectedPos = fileLength - 22L;
    if (expectedPos < 0L) {
      throw new ZipException("File too short to be a zip file: " + raf.length());
    } else {
      long minPos = expectedPos - maxCommentLength;
      if (minPos < 0L) {
        minPos = 0L;
      }

      // readInt reads big-endian while zip fields are little-endian, so the signature, size and
      // offset are all byte-reversed before use.
      int eocdHeader = Integer.reverseBytes(101010256);

      while(true) {
        raf.seek(expectedPos);
        if (raf.readInt() == eocdHeader) {
          // These four two-byte fields come before the directory size in the record and are not
          // needed for the checksum.
          raf.skipBytes(2);
          raf.skipBytes(2);
          raf.skipBytes(2);
          raf.skipBytes(2);
          CentralDirectory eocd = new CentralDirectory();
          // The mask keeps the 32-bit field unsigned, so a reversed value of -1 becomes 4294967295
          // rather than a negative size.
          eocd.size = Integer.reverseBytes(raf.readInt()) & 4294967295L;
          eocd.offset = Integer.reverseBytes(raf.readInt()) & 4294967295L;
          return eocd;
        }

        --expectedPos;
        if (expectedPos < minPos) {
          throw new ZipException("End Of Central Directory signature not found");
        }
      }
    }
  }

  static final class CentralDirectory {
    // central directory offset
    long offset;
    // central directory size
    long size;

    CentralDirectory() {
    }
  }
}
