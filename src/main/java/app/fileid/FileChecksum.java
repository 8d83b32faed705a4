/*
 * Records a file's identity as hash, last-modified time, creation time and length, plus an error
 * text and a path. Gson maps these to short JSON names. Validity needs a hash and non-zero time
 * and length, and equality is loose: hashes decide when both exist, and lengths decide otherwise.
 */
package app.fileid;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileChecksum implements Serializable {

    /**
     * With no hash set, isValid() is false until setFileHash is called.
     */
    public FileChecksum() {
        fileHash = null;
    }

    @SerializedName("fhsh")
    String fileHash;
    @SerializedName("lstm")
    long lastModTime;
    @SerializedName("ctm")
    long createTime;
    @SerializedName("len")
    long fileLen;
    @SerializedName("err")
    String err;
    @SerializedName("path")
    String filePath;


    /**
     * The copy keeps only hash, last-modified time and length. createTime, err and filePath come
     * back as defaults.
     */
    @Override
    public FileChecksum clone() {
        return new FileChecksum(fileHash, lastModTime, fileLen);
    }

    public String getError() {
        return err;
    }

    public String getChecksum() {
        return fileHash;
    }


    public long getFileLen() {
        return fileLen;
    }

    /**
     * A zero length counts as invalid, so even an empty file with a hash and time fails this test.
     */
    public boolean isValid() {
        return fileHash != null && lastModTime != 0 && fileLen != 0;
    }

    // Equal when the hashes match or, when either hash is missing, when the file lengths match
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof FileChecksum) {
            String otherHash = ((FileChecksum) o).getChecksum();
            // Example: hashes "a" and "b" with equal lengths are not equal. A null hash on either
            // side with both lengths at 100 is equal.
            if (fileHash != null && otherHash != null)
                equal = fileHash.equals(otherHash);
            else if (fileLen == ((FileChecksum) o).getFileLen())
                equal = true;
        }
        return equal;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public void setError(String err) {
        this.err = err;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFileLen(long fileLen) {
        this.fileLen = fileLen;
    }

    public void setLastModTime(long lastModTime) {
        this.lastModTime = lastModTime;
    }


    public void setPath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        // filePath is left out of the string.
        return "{" +
                "fhsh='" + fileHash + '\'' +
                ", lastModifiedTime=" + lastModTime +
                ", createTime=" + createTime +
                ", fileLen=" + fileLen +
                ", err='" + err + '\'' +
                '}';
    }

    public FileChecksum(String fileHash, long lastModTime, long fileLen) {
        this.fileHash = fileHash;
        this.lastModTime = lastModTime;
        this.fileLen = fileLen;
    }


}
