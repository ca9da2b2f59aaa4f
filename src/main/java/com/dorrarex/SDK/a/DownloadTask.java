/*
 * Downloads one requested file over HTTP or HTTPS into a sibling ".temp" file and moves it onto
 * the target path only after the body length and an optional checksum check out. execute() first
 * reuses an existing target file whose hash matches, unless the force flag is set. Otherwise
 * downloadFile() opens a plain or Range connection, depending on whether a partial temp file
 * exists, and streams the body to disk. Results reach the shared DownloadFileItem through
 * onSuccess() or handleFailure(). handleFailure() counts down retryCount, which subclasses seed
 * through setRetryCount(), and it signals failure only once the count reaches zero or below.
 */
package com.dorrarex.SDK.a;

import android.content.Context;
import android.os.Build;

import com.dorrarex.SDK.ErrorCode;
import com.dorrarex.SDK.EventReporter;
import com.dorrarex.SDK.FileHasher;
import com.dorrarex.SDK.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Runs as a Callable so an executor can drive it, and call() returns the target file's absolute
 * path. Fields are plain, not volatile, so one instance is expected to run on one thread at a
 * time.
 */
public abstract class DownloadTask implements Callable {
    private DownloadRequest request;

    /**
     * Receives the prepare, success and failure notifications, and is built once per task from the
     * same request and callback.
     */
    private DownloadFileItem state;

    /**
     * When true, an existing target file is deleted and downloaded again even if its hash would
     * have matched.
     */
    private boolean force;
    /**
     * Remaining attempts. A failure notifies only once this drops to zero or below, and an
     * interrupt or cancel forces it to zero.
     */
    private int retryCount;

    @Override
    public Object call() {
        return execute();
    }

    /**
     * The temp file and connections are derived later from request, so nothing is opened or
     * checked here.
     */
    public DownloadTask(Context context,
                        DownloadRequest request,
                        DownloadCallback callback, boolean isForce) {

        this.request = request;
        state = new DownloadFileItem(context, request, callback);
        force = isForce;
        // The property is process-wide, so on these old API levels it turns off keep-alive for
        // every HttpURLConnection in the app, not only this task.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            //低于8的版本，关闭KeepAlive连接
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Zeroing retryCount first means handleFailure() always drops it to zero or below, so failure
     * is notified at once. For example, with 3 attempts left, cancel gives 0 then -1 and notifies.
     */
    public void cancel(){
        Logger.debug("Dorrarex_Download", "cancel download %s", request.getUrl());
        retryCount = 0;
        handleFailure();
    }

    /**
     * Returns the target path whether or not the download succeeded, so callers learn the outcome
     * from the callback, not from the return value.
     */
    public String execute() {
        File outputFile = request.getFile();
        // An existing file counts as done only when its hash equals the request checksum. On a
        // match the network is skipped entirely.
        if (outputFile.exists() && (!force)) {
            Logger.debug("Dorrarex", "request [%s] did downloaded:");
            String hash = FileHasher.hash(outputFile);
            if (hash.equals(request.getChecksum())) {
                onSuccess();
                return request.getFile().getAbsolutePath();
            } else {
                // A mismatching leftover is removed so the fresh download can be renamed onto this
                // path later.
                outputFile.delete();
            }
        }else {
            //if force is true, delete outputFile
            if(force){
                if(outputFile.exists()){
                    outputFile.delete();
                }
            }
        }

        // Works on the ".temp" sibling, not outputFile. outputFile is only replaced by a rename
        // after all checks pass.
        downloadFile(request, outputFile);

        return request.getFile().getAbsolutePath();
    }

    /**
     * Returns null when the final URL cannot become a URI. The caller treats that as a failed
     * attempt.
     */
    private HttpURLConnection openConnection(String targetURL, String requestId) throws IOException {

        URL url  = new URL(targetURL);
        String querystr =  url.getQuery();
        if(querystr != null && querystr.length() > 0)
        {
            url = new URL(targetURL +"&requestID=" +requestId);
        }
        else
        {
            url = new URL(targetURL +"?requestID=" +requestId);
        }
        Logger.verbose("Dorrarex_Download", "download :" + targetURL);
        URI uri = null;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        if(uri == null)
        {
            return null;
        }
        HttpURLConnection httpConn = null;
        // Any scheme other than "http", compared case-insensitively, is cast to
        // HttpsURLConnection.
        if(uri.getScheme().equalsIgnoreCase("http"))
        {
            httpConn = (HttpURLConnection)url.openConnection();
        }
        else
        {
            HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
            // The verifier delegates each hostname check to the platform's default verifier.
            httpsConnection.setHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            httpConn = httpsConnection;
        }

        httpConn.setRequestProperty("Connection", "Keep-Alive");
        // Connect and read timeouts are 30,000 ms each. A read stall past that throws
        // SocketTimeoutException, which extends InterruptedIOException, and downloadFile() handles
        // it as a final failure.
        httpConn.setConnectTimeout(1000 * 30);
        httpConn.setReadTimeout(1000 * 30);

        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("GET");
        // Re-set on every connection because the property is global and affects how the platform
        // pools connections.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            System.setProperty("http.keepAlive","true");
        } else{
            System.setProperty("http.keepAlive", "false");
        }
        httpConn.setDoOutput(false);

        return httpConn;

    }

    /**
     * Matches openConnection() except that it asks the server for the bytes from breakPoint
     * onward.
     */
    private HttpURLConnection openRangeConnection(String targetURL, String requestId, long breakPoint) throws IOException {

        URL url  = new URL(targetURL);
        String querystr =  url.getQuery();
        if(querystr != null && querystr.length() > 0)
        {
            url = new URL(targetURL +"&requestID=" +requestId);
        }
        else
        {
            url = new URL(targetURL +"?requestID=" +requestId);
        }
        Logger.verbose("Dorrarex_Download", "download :" + targetURL);
        URI uri = null;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        if(uri == null)
        {
            return null;
        }
        HttpURLConnection httpConn = null;
        if(uri.getScheme().equalsIgnoreCase("http"))
        {
            httpConn = (HttpURLConnection)url.openConnection();
        }
        else
        {
            HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
            httpsConnection.setHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            httpConn = httpsConnection;
        }

        httpConn.setRequestProperty("Connection", "Keep-Alive");
        // An open-ended range. For example, with a 4096-byte temp file this sends "bytes=4096-",
        // asking for byte 4096 to the end.
        httpConn.setRequestProperty("Range", "bytes=" + breakPoint + "-");
        httpConn.setConnectTimeout(1000 * 30);
        httpConn.setReadTimeout(1000 * 30);

        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("GET");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            System.setProperty("http.keepAlive","true");
        } else{
            System.setProperty("http.keepAlive", "false");
        }
        httpConn.setDoOutput(false);

        return httpConn;

    }

    /**
     * Every exit path without success = true, including the early returns, reaches handleFailure()
     * in the finally block. Streams, the random-access file and the connection are all closed
     * there, whichever branch opened them.
     */
    private void downloadFile(DownloadRequest request, File outputFile) {
        boolean success = false;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        RandomAccessFile accessFile = null;
        InputStream is = null;
        HttpURLConnection connect = null;
        String requestUrl = request.getUrl();

        try {
            // Renames the worker thread, and the name stays after this method returns.
            Thread.currentThread().setName("request.download()");
            prepareState();
            // Partial data persists here between attempts, so a later call can resume instead of
            // starting over.
            String tempPath = outputFile.getAbsolutePath() +".temp";
            File tempFile = new File(tempPath);

            long downloadLen = 0;
            if(tempFile.exists())
            {
                // The existing temp length is the resume offset sent in the Range header.
                downloadLen = tempFile.length();
                connect = openRangeConnection(request.getUrl(), request.getRequestId(), downloadLen);
            }
            else
            {
                // Creates missing parent directories so the temp file and later the final file can
                // be written.
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                try {
                    // A creation failure is only logged. The attempt still goes on, and writing to
                    // the temp file later fails or creates it.
                    tempFile.createNewFile();
                } catch (Exception e) {
                    Logger.error("Dorrarex", ErrorCode.FILE_ERROR_CREATE.toString(), tempFile);
                }
                connect = openConnection(request.getUrl(), request.getRequestId());
            }

            // handleFailure in the finally block uses up the attempt.
            if(connect == null){
                Logger.info("Dorrarex_Download", " conn create fail ");
                return;
            }

            int statusCode = connect.getResponseCode();
            // Codes 200–399 read the normal stream and all others read the error stream. Only 2xx
            // codes go on to save data.
            if((statusCode >= HttpURLConnection.HTTP_OK) && (statusCode < HttpURLConnection.HTTP_BAD_REQUEST))
            {
                is = connect.getInputStream();
            }
            else
            {
                is = connect.getErrorStream();
            }

            // Responses outside 200..299, unfollowed redirects included, are read in full only for
            // the error log and report; the temp file is left as it is.
            if(statusCode < HttpURLConnection.HTTP_OK || statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                in = new BufferedInputStream(is);
                // The whole error body is buffered in memory, starting at 256 bytes and growing as
                // needed, so it can be logged and attached to the report.
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream(256);
                int current = 0;
                while ((current = in.read()) != -1) {
                    // Once the thread is interrupted, the loop keeps draining but drops bytes and
                    // zeroes retryCount, so the failure that follows ends retries.
                    if(!Thread.currentThread().isInterrupted()){
                        dataStream.write(current);
                    }else
                    {
                        retryCount = 0;
                    }
                }

                Logger.error("Dorrarex", ErrorCode.DOWNLOAD_ERROR_REQUEST_FAILED.toString(),
                        requestUrl,
                        statusCode,
                        dataStream.toString("UTF-8"));

                dataStream.close();

                Map<String, String> eventData = new HashMap<String, String>();
                eventData.put("downloadurl", requestUrl);
                eventData.put("error", "request [" + requestUrl + "] failed"
                        + " statusCode:" + statusCode
                        + "response:" + dataStream.toString("UTF-8"));
                EventReporter.report("Dorrarex", eventData, 14);
                Logger.debug("Dorrarex", "task %s success." + requestUrl);
                return;
            }

            // Reads in 8 KB chunks. totalLength counts only the bytes written in this attempt, not
            // the bytes already in the temp file.
            byte[] bytes = new byte[8192];
            long totalLength = 0;
            // resume the partial temp file from where it ends; a server that ignores the Range
            // header answers 200 with the whole file, which is written from the start instead
            if(downloadLen > 0 && statusCode == HttpURLConnection.HTTP_PARTIAL)
            {
                // In "rws" mode each write is pushed synchronously to storage along with its
                // metadata.
                accessFile = new RandomAccessFile(tempPath, "rws");
                // Appends after the existing bytes so the file grows from exactly where the Range
                // request started.
                accessFile.seek(downloadLen);
                int c = 0;
                // Same interrupt rule as the error-body loop. Dropped bytes leave totalLength
                // short of the expected length.
                while((c = is.read(bytes, 0, bytes.length)) != -1){
                    if(!Thread.currentThread().isInterrupted()){
                        totalLength+=c;
                        accessFile.write(bytes, 0, c);
                    }else
                    {
                        retryCount = 0;
                    }
                }
                accessFile.close();
            }
            else
            {
                in = new BufferedInputStream(is);
                // Opens without append, so any earlier partial content is overwritten with the
                // full body.
                out = new BufferedOutputStream(new FileOutputStream(tempFile));
                int c = 0;
                while((c = in.read(bytes)) != -1) {
                    if(!Thread.currentThread().isInterrupted()){
                        totalLength+=c;
                        out.write(bytes, 0, c);
                    }else
                    {
                        retryCount = 0;
                    }
                }
                out.flush();
                out.close();
            }

            //check file; a response without a length, such as a chunked one, is not checked
            String lengthHeader = connect.getHeaderField("Content-Length");
            // For a resumed 206 reply, Content-Length covers only the requested range. For
            // example, with a 10,000-byte file and 4096 bytes on disk, both sides are 5904 when
            // complete.
            long contentLength = lengthHeader == null ? -1 : Long.parseLong(lengthHeader);
            if(contentLength != -1 && totalLength != contentLength)
            {
                Logger.error("Dorrarex", ErrorCode.DOWNLOAD_ERROR_FAIL_BY_LENGTH_NOT_EQUAL.toString(),
                        requestUrl,
                        tempFile,
                        totalLength,
                        contentLength);

                Map<String, String> eventData = new HashMap<String, String>();
                eventData.put("downloadurl", requestUrl);
                eventData.put("error", "totalWriteLength="+totalLength + "is not equals to CntentLength" + contentLength);
                EventReporter.report("Dorrarex", eventData, 14);
                Logger.debug("Dorrarex", "task %s success." + requestUrl);
                return;
            }else{
                Logger.debug("Dorrarex",
                        "downloaded success [" + requestUrl + "] " +
                                "to path: [" + tempFile + "]");

                Map<String, Object> eventData = new HashMap<>();
                eventData.put("downloadurl", requestUrl);
                eventData.put("contentlength", contentLength);
                EventReporter.report("Dorrarex", eventData, 13);
            }

            // With no checksum on the request, the length check alone decides success.
            String checksum = request.getChecksum();
            if (checksum != null) {
                // The whole temp file is hashed, including bytes kept from earlier attempts.
                String downloadedHash = FileHasher.hash(tempFile);
                if (!checksum.equals(downloadedHash)) {
                    Logger.debug("Dorrarex", "checksum of [" + requestUrl + "] does not match, discarding " + tempFile);
                    // Deleting the temp file makes the next attempt start from byte zero instead
                    // of resuming corrupt data.
                    tempFile.delete();

                    Map<String, String> eventData = new HashMap<String, String>();
                    eventData.put("downloadurl", requestUrl);
                    eventData.put("error", "checksum " + downloadedHash + " is not equals to " + checksum);
                    EventReporter.report("Dorrarex", eventData, 14);
                    return;
                }
            }

            // Runs only after the length and checksum checks have passed.
            tempFile.renameTo(outputFile);

            // Set before onSuccess() so the finally block does not also call handleFailure().
            success = true;
            onSuccess();
            Logger.debug("Dorrarex", "task %s success." + request.getUrl());
        } catch (InterruptedIOException e) {
            // Timeouts and interrupted I/O end retries. The handleFailure() call in finally then
            // notifies failure at once.
            retryCount = 0;

            Logger.error("Dorrarex",
                    ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(),
                    e.getMessage());
            Map<String, String> eventData = new HashMap<String, String>();
            eventData.put("downloadurl", requestUrl);
            eventData.put("error", "Got exception while trying to submit event data: " + e.getMessage());
            EventReporter.report("Dorrarex", eventData, 14);

        } catch (Exception e) {
            // Any other exception, including a bad Content-Length number or a null stream, is
            // logged and reported, and it uses up one attempt through finally.
            Logger.error("Dorrarex",
                    ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(),
                    e.getMessage());
            Map<String, String> eventData = new HashMap<String, String>();
            eventData.put("downloadurl", requestUrl);
            eventData.put("error", "Got exception while trying to submit event data: " + e.getMessage());
            EventReporter.report("Dorrarex", eventData, 14);

        } finally {
            // Each stream is closed on its own, so one failed close does not keep the others open.
            // Closing an already closed stream again is harmless.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(is != null)
            {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connect != null) {
                connect.disconnect();
            }
            // The only place a failed attempt reaches the retry counter. Early returns and
            // exceptions alike end up here.
            if (!success) {
                handleFailure();
            }
        }
    }


    private void handleFailure() {
        // Normally uses up one attempt, but an interrupted thread drops the count straight to
        // zero.
        if(!Thread.currentThread().isInterrupted()){
            retryCount--;
        }else
        {
            retryCount = 0;
        }
        Logger.debug("Dorrarex_Download", "downloadFileFaile, reTryCount:%d downloadFileItem_:%s", retryCount, request.getUrl());
        // Notifies failure only when no attempts remain. For example, setRetryCount(3) lets the
        // first two failures pass silently, and the third notifies.
        if(retryCount <= 0)
        {
            state.notifyFailure();
        }
    }

    /**
     * Zeroes the counter so a later failure path cannot leave attempts pending.
     */
    private void onSuccess() {
        retryCount = 0;
        state.notifySuccess();
    }

    /**
     * Called before the temp file or connection is touched, so the state is prepared even for
     * attempts that fail early.
     */
    private void prepareState() {
        state.prepare();
    }

    /**
     * Seeds the number of attempts. It must be set before execute() so that failures are counted
     * down from it.
     */
    protected void setRetryCount(int retryCount){
        this.retryCount = retryCount;
    }
    /**
     * Reflects attempts left after the latest outcome, and is zero after a success, cancel or
     * interrupt.
     */
    public int getRetryCount(){
        return this.retryCount;
    }

}
