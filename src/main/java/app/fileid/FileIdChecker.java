/*
 * Compares a file's fingerprint against a list of expected FileChecksums and reports the outcome
 * as a ProcessResult, whose result is 1 for a match, 0 for no match and -1 for an error.
 * checkAndNotify and its two wrappers run the comparison on a background thread and log an event
 * for each outcome other than a match. They then pass the result to a CheckListener.
 * generateFileId and generateAsync only build the fingerprint, retrying up to three times.
 */
package app.fileid;

import app.actions.EventLogger;

import app.util.BackgroundRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.Logger;

public class FileIdChecker {

    /**
     * Stops at the first valid pair that matches. Otherwise the result reflects the last entry
     * compared, and an error set by an earlier invalid entry stays on the result. For example,
     * [invalid A, valid non-matching B] ends with result 0 and A's error still attached.
     */
    public static ProcessResult checkFiles(String downloadedFilePath, List<FileChecksum> correctChecksumList) {
        ProcessResult processedResult = new ProcessResult();

        if (correctChecksumList == null || correctChecksumList.isEmpty()
                || downloadedFilePath == null || downloadedFilePath.isEmpty()) {
            processedResult.setError(new Exception("inputFile or check null" + downloadedFilePath));
            processedResult.setResult(-1);
        } else {
            FileChecksum processedFileId = generateFileId(downloadedFilePath);
            processedResult.setProcFCS(processedFileId);
            processedResult.setFilePath(downloadedFilePath);

            for (FileChecksum serverCheckSum : correctChecksumList) {
                boolean matchResult = false;
                if (processedFileId.isValid() && serverCheckSum.isValid()) {
                    matchResult = processedFileId.equals(serverCheckSum);
                    processedResult.setResult(matchResult ? 1 : 0);
                    if (matchResult) {
                        return processedResult;
                    }
                } else {
                    processedResult.setError(new Exception("file check not completed\n"
                            + processedFileId.getError() + "\n"
                            + serverCheckSum.getError()));
                    processedResult.setResult(-1);
                }
            }
        }

        Logger.d("FileId check :" + processedResult);

        return processedResult;
    }

    /**
     * Each call starts its own thread through BackgroundRunner, and the callback runs on that
     * thread, not on the caller's.
     */
    private static void checkInBackground(String inputFile, List<FileChecksum> server, ResultCallback resultCallback) {
        BackgroundRunner.runInThread("FileIdCheck", () -> {
            ProcessResult processResult = checkFiles(inputFile, server);
            if (resultCallback != null) resultCallback.onResult(processResult);
        });
    }

    public static void checkWithSid(String action, Long sid, String file, List<FileChecksum> checkSum, CheckListener callback) {
        // A null sid becomes the string "null" through string concatenation.
        checkAndNotify(action, sid + "", file, checkSum, callback);
    }

    public static void checkSingleFile(String action, String sid, String file, FileChecksum server, CheckListener callback) {
        List<FileChecksum> fileChecksums = new ArrayList<>();
        fileChecksums.add(server);
        checkAndNotify(action, sid + "", file, fileChecksums, callback);
    }

    public static void checkAndNotify(String source, String sid, String file, List<FileChecksum> checkSum, CheckListener callback) {
        checkInBackground(file, checkSum, new ResultCallback() {
            @Override
            public void onResult(ProcessResult result) {
                Logger.d("FileId checked: " + result + " " + file);
                // Only non-match outcomes, 0 or -1, are reported to EventLogger; a match goes to
                // the listener alone.
                if (result.getResult() != 1) {
                    reportCheck(source, sid, file, checkSum, result);
                }
                if (callback == null) return;
                // Any result other than 1 or 0 goes to onError with the stored exception.
                if (result.getResult() == 1) {
                    callback.onMatch(result);
                } else if (result.getResult() == 0) {
                    callback.onNoMatch();
                } else {
                    callback.onError(result.getError());
                }
            }
        });
    }

    /**
     * Makes up to three attempts, stopping as soon as the error is null or empty. After three
     * failures it returns the last attempt, error included. The loop always runs at least once, so
     * the return value is never null.
     */
    public static FileChecksum generateFileId(String path) {
        FileChecksum fileChecksum = null;
        for (int i = 0; i < 3; i++) {
            fileChecksum = FileIdBuilder.generate(path);
            String error = fileChecksum.getError();
            if (error == null || error.isEmpty()) break;
        }
        return fileChecksum;
    }

    public static void generateAsync(String filePath, final GenerateListener listener) {
        BackgroundRunner.runInThread("FileIdGenerate", new Runnable() {
            @Override
            public void run() {
                // Both listener calls run on the background thread.
                if (listener != null) listener.onStart();
                FileChecksum fileChecksum = generateFileId(filePath);
                if (listener != null) listener.onGenerated(fileChecksum);
            }
        });
    }

    private static void reportCheck(final String source, final String callerId, final String file,
                                    final List<FileChecksum> checkSum, final ProcessResult result) {
        // The map carries the full expected checksum list and the whole ProcessResult object, not
        // summaries of them.
        Map<String, Object> nData = new HashMap<>();
        nData.put("source", source);
        nData.put("sid", callerId);
        nData.put("path", file);
        nData.put("fcs", checkSum);
        nData.put("result", result);
        nData.put("version", "2.3 304");
        EventLogger.logEventWithData("FckFhdi", nData);
    }

    public interface CheckListener {
        void onMatch(ProcessResult result);

        void onNoMatch();

        void onError(Exception e);
    }

    public interface GenerateListener {
        void onStart();

        void onGenerated(FileChecksum fileChecksum);
    }

    public interface ResultCallback {
        void onResult(ProcessResult result);
    }
}
