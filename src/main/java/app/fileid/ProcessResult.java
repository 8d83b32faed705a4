/*
 * Holds the outcome of processing one file: its path, an integer result code, the FileChecksum of
 * the processed file and any exception. Gson maps these to the JSON names in the annotations, and
 * toString leaves the exception out.
 */
package app.fileid;

import com.google.gson.annotations.SerializedName;

public class ProcessResult {
    @SerializedName("file")
    private String filePath;

    @SerializedName("result")
    private int result;

    @SerializedName("procFCS")
    private FileChecksum procFCS;

    @SerializedName("err")
    private Exception err;

    public Exception getError() {
        return err;
    }

    public int getResult() {
        return result;
    }

    public void setError(Exception err) {
        this.err = err;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setProcFCS(FileChecksum procFCS) {
        this.procFCS = procFCS;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "{" +
                "result=" + result +
                ", processedFileCheckSum=" + procFCS +
                ", filePath='" + filePath +
                '}';
    }
}
