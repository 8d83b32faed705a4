/*
 * Fingerprints a file by passing its last 1000 bytes to LibRqs.hmacSha256Base64 and storing that
 * digest in a FileChecksum with the file's length, modification time, creation time and path.
 * generate is the only entry point and delegates to buildFileId, which reads the bytes and calls
 * the two time helpers. On any exception the FileChecksum is still returned, with the exception
 * message set as its error.
 */
package app.fileid;

import android.os.Build;

import co.welmevia.rqs.LibRqs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

import app.log.Logger;

class FileIdBuilder {

    static FileChecksum generate(String filePath) {
        return buildFileId(filePath);
    }

    /**
     * Builds the checksum info of a file from its last 1000 bytes.
     *
     * @param fileAbsolutePath path of the file to read
     * @return checksum info of the file; if an error occurred it carries the error message
     */
    private static FileChecksum buildFileId(String fileAbsolutePath) {

        // Created up front so the catch block always has an object to record the error on, which
        // means generate never returns null.
        FileChecksum fileCheckSum = new FileChecksum();
        RandomAccessFile file = null;
        long startTime = System.currentTimeMillis();
        try {
            file = new RandomAccessFile(fileAbsolutePath, "r");
            long fileLength = file.length();
            // A file shorter than 1000 bytes gives seek a negative offset, which RandomAccessFile
            // rejects with an IOException, so the result carries an error. For a 5000-byte file
            // the read starts at byte 4000.
            int offset = 1000;
            byte[] lastFewBytes = new byte[offset];
            file.seek(fileLength - offset);
            file.read(lastFewBytes);
            String lastBytesSha = new LibRqs().hmacSha256Base64(lastFewBytes);
            fileCheckSum = new FileChecksum();
            fileCheckSum.setFileHash(lastBytesSha);
            fileCheckSum.setFileLen(fileLength);
            fileCheckSum.setLastModTime(getLastModified(fileAbsolutePath));
            fileCheckSum.setCreateTime(getCreationTime(fileAbsolutePath));
            fileCheckSum.setPath(fileAbsolutePath);

        } catch (Exception e) {
            Logger.e(e);
            fileCheckSum.setError(e.getMessage());
        } finally {
            try {
                // Closed in finally so the handle is released on both the success path and the
                // error path.
                if (file != null) file.close();
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        Logger.d("FileId generateAlgLast");
        Logger.d("FileId Offset time :" + (System.currentTimeMillis() - startTime) + " " + fileAbsolutePath);
        Logger.d("FileId fileCheckSum :" + fileCheckSum + " " + fileAbsolutePath);
        return fileCheckSum;
    }

    private static long getCreationTime(String filePath) {
        long creationTime = 0L;
        // java.nio.file is only available from API 26, so older devices report a creation time of
        // 0, and so does a failed attribute read.
        if (Build.VERSION.SDK_INT >= 26) {
            File file = new File(filePath);
            try {
                BasicFileAttributes attr = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
                creationTime = attr.creationTime().toMillis();
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        Logger.d("File create time @ : " + new Date(creationTime).toString() + " " + creationTime);
        return creationTime;
    }

    private static long getLastModified(String filePath) {
        File file = new File(filePath);
        Logger.d("File last modified @ : " + new Date(file.lastModified()).toString() + " " + file.lastModified());
        // File.lastModified returns 0 when the file is missing or can't be read, so 0 is what gets
        // stored in that case.
        return file.lastModified();
    }
}
