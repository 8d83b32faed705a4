/*
 * Fingerprints a 4000-byte temporary file with FileIdChecker.generateFileId, then checks the
 * checkFiles result codes. The result is 1 when the file matches the stored checksum, 0 after its
 * last byte is changed, and -1 when no checksums are given.
 */
package app.fileid;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileIdCheckerTest {
    @Test
    public void matchesTheFileItFingerprintedAndRefusesItOnceChanged() throws Exception {
        File f = File.createTempFile("shot", ".jpg");
        byte[] data = new byte[4000];
        // The seed 1 gives the same file content on every run.
        new Random(1).nextBytes(data);
        Files.write(f.toPath(), data);
        FileChecksum taken = FileIdChecker.generateFileId(f.getPath());

        assertEquals(1, FileIdChecker.checkFiles(f.getPath(), Collections.singletonList(taken)).getResult());
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(3999);
            // XOR 1 flips the lowest bit of the final byte, so the test shows a change at the very
            // end of the file is detected.
            raf.write(data[3999] ^ 1);
        }
        assertEquals(0, FileIdChecker.checkFiles(f.getPath(), Collections.singletonList(taken)).getResult());
        assertEquals(-1, FileIdChecker.checkFiles(f.getPath(), Collections.emptyList()).getResult());
        f.delete();
    }
}
