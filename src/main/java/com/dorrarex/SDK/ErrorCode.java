/*
 * Fixed set of download error kinds, each holding one printf-style pattern that only toString
 * exposes.
 */
package com.dorrarex.SDK;

/** The downloader's errors; toString() is the message that Logger.error fills in. */
public enum ErrorCode {
    FILE_ERROR_CREATE("could not create file %s"),
    /**
     * Needs exactly as many arguments as it has %s slots, here three; with fewer, String.format
     * throws MissingFormatArgumentException.
     */
    DOWNLOAD_ERROR_REQUEST_FAILED("request [%s] failed with status %s: %s"),
    DOWNLOAD_ERROR_FAIL_BY_LENGTH_NOT_EQUAL("request [%s] wrote %s with %s bytes, content length %s"),
    API_ERROR_WHILE_SUBMIT_EXCEPTION("download failed: %s");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
