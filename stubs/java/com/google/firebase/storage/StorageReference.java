// Stand-in for Firebase Storage's StorageReference: an object path.
package com.google.firebase.storage;

import android.net.Uri;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference((path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Uploads the local file at uri with HTTP PUT to welmevia.storage.url + path. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return new UploadTask(System.getProperty("welmevia.storage.url", "") + path, uri, metadata);
    }
}
