package com.dorrarex.SDK.a;

import java.io.File;

/** One file to download: where from, where to, and the MD5 it must have (null: not checked). */
public class DownloadRequest {
    /**
     * All fields are final, so a request can't change once built.
     */
    private final String url;
    private final File file;
    private final String checksum;
    /**
     * DownloadService sets this to the submit time in milliseconds.
     */
    private final String requestId;

    public DownloadRequest(String url, File file, String checksum, String requestId) {
        this.url = url;
        this.file = file;
        this.checksum = checksum;
        this.requestId = requestId;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getRequestId() {
        return requestId;
    }
}
