// Stand-in for Firebase Cloud Storage: objects go to the replacement backend at welmevia.storage.url + object path (one store for every bucket).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    /** url is "gs://bucket"; the backend keeps every bucket in one store. */
    public static FirebaseStorage getInstance(String url) {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
