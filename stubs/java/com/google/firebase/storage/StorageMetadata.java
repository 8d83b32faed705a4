// Stand-in for Firebase Storage's StorageMetadata: content type and custom metadata, sent as HTTP headers.
package com.google.firebase.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public class StorageMetadata {
    String contentType;
    final Map<String, String> custom = new LinkedHashMap<>();

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            metadata.custom.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
