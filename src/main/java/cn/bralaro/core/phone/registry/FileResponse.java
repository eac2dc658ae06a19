/*
 * Streams a file or an arbitrary input stream as an HTTP response and reports the bytes sent to
 * ProgressManager under a task id. sendResponse writes the status line and headers itself. It then
 * either sends the body chunked through sendChunked, when chunked transfer is on and the method
 * isn't HEAD, or writes a Content-Length and the raw body through sendFileData. In its finally
 * block it closes the data stream and, when the response was built from a File whose name marks it
 * as a temporary export, deletes that file.
 */
package cn.bralaro.core.phone.registry;

import android.text.TextUtils;

import cn.bralaro.core.HttpMethod;
import cn.bralaro.core.HttpServerBase;
import cn.bralaro.core.Response;
import cn.bralaro.core.Session;
import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.progress.ProgressManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FileResponse extends Response {

	/**
	 * Only this constructor records the File, so only file-backed responses are eligible for
	 * deletion after sending. Opening the file throws FileNotFoundException before any response
	 * exists.
	 */
	public FileResponse(Session req, String mimeType, File file, String taskId) throws FileNotFoundException {
		super(req, mimeType, new BufferedInputStream(new FileInputStream(file)));
        this.taskId = taskId;
        this.file = file;
	}

	/**
	 * Leaves file null, so sendResponse never deletes anything for stream-backed responses.
	 */
	public FileResponse(Session req, String mimeType, InputStream originStream, String taskId) {
		super(req, mimeType, new BufferedInputStream(originStream));
        this.taskId = taskId;
	}

    public String taskId;
    private File file;


    /**
     * Matches on the name suffix only: "contacts(1).txt" and "list.csv" count as temporary, while
     * "notes.txt" does not, because it lacks the ")" before ".txt".
     */
    private boolean isTempListFile(File file) {
        String filename = file.getName();
        boolean isTemp = false;
        if (!TextUtils.isEmpty(filename)) {
            if (filename.endsWith(".contact")) {
                isTemp = true;
            } else if (filename.endsWith(".csv")) {
                isTemp = true;
            } else if (filename.endsWith(").txt")) {
                isTemp = true;
            }
        }

        return isTemp;
    }

    @Override
    protected void sendResponse(OutputStream outputStream) {
        String mime = getMimeType();
        // The US locale keeps day and month names in English. The GMT zone keeps the Date header
        // independent of the device's time zone.
        SimpleDateFormat gmtFrmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            if (getStatus() == null) {
                // Error is not an IOException, so it escapes the catch below, but the finally
                // block still closes the stream and deletes any temporary file.
                throw new Error("sendResponse(): Status can't be null.");
            }
            PrintWriter pw = new PrintWriter(outputStream);
            pw.print("HTTP/1.1 " + getStatus().getDescription() + " \r\n");

            if (mime != null) {
                pw.print("Content-Type: " + mime + "\r\n");
            }

            // A Date header is generated only when the caller hasn't supplied one; a supplied one
            // is printed by the loop below instead.
            if (headers == null || headers.get("Date") == null) {
                pw.print("Date: " + gmtFrmt.format(new Date()) + "\r\n");
            }

            if (headers != null) {
                for (String key : headers.keySet()) {
                    pw.print(key + ": " + headers.get(key) + "\r\n");
                }
            }

            sendDefaultHeaders(pw, headers);

            // HEAD requests never take the chunked path, even with chunked transfer enabled; they
            // fall through to the Content-Length branch.
            if (getRequestMethod() != HttpMethod.HEAD && isChunkedTransfer()) {
                sendChunked(outputStream, pw);
            } else {
                // The body length is taken from available() on the buffered stream; with no data
                // it is 0.
                int pending = getData() != null ? getData().available() : 0;
                sendContentLengthHeader(pw, headers, pending);
                pw.print("\r\n");
                // The headers buffered in the PrintWriter must be flushed before body bytes go
                // straight to outputStream, or they would be out of order on the wire.
                pw.flush();
                sendFileData(outputStream, pending);
            }

            outputStream.flush();
        } catch (IOException ignored) {
        } finally {
            HttpServerBase.safeClose(getData());
            // temporary export files are removed once sent, or once the peer has gone
            if (file != null && isTempListFile(file)) {
                file.delete();
            }
        }
    }

    @Override
    protected void sendFileData(OutputStream outputStream, int pending) throws IOException {
        // The task is started even for HEAD requests, where no bytes are then copied.
        ProgressManager.getInstance().startTask(taskId);
        byte[] buff = new byte[1024 * 16];
        if (getRequestMethod() != HttpMethod.HEAD && data != null) {
            // Copies in 16 KiB blocks and counts each block toward the task. The loop ends on end
            // of stream (-1) and also on any zero-length read.
            for (int read = -1; (read = data.read(buff)) > 0; ) {
                outputStream.write(buff, 0, read);
                ProgressManager.getInstance().addTransferredBytes(taskId, read);
            }
            // One more progress call with zero bytes follows every completed copy.
            ProgressManager.getInstance().addTransferredBytes(taskId, 0L);
        }
    }

    @Override
    protected void sendChunked(OutputStream outputStream, PrintWriter pw) throws IOException {
        pw.print("Transfer-Encoding: chunked\r\n");
        pw.print("\r\n");
        pw.flush();
        byte[] CRLF = "\r\n".getBytes();
        byte[] buffer = new byte[1024 * 16];
        int n;
        long fileSize = data.available();
        AppLog.debug("http", "-----total file size------" + fileSize + ",taskid=" + taskId);
        while ( ( n = data.read(buffer) ) != -1 ) {
            AppLog.debug("http", "-----file read one time start------");
            // Each chunk is its length in lowercase hex, CRLF, the data, then CRLF; a full
            // 16384-byte read is sent as "4000\r\n".
            outputStream.write(String.format(Locale.US, "%x\r\n", n).getBytes());
            outputStream.write(buffer, 0, n);
            outputStream.write(CRLF);
            AppLog.debug("http", "-----file read one time end------");
            ProgressManager.getInstance().addTransferredBytes(taskId, n);
        }
        // The zero-length chunk followed by an empty line terminates the chunked body.
        outputStream.write("0\r\n\r\n".getBytes());
        // fileSize is used only for the log line and for this case: when the stream reported
        // nothing available, a zero-byte progress call is still made.
        if (fileSize == 0) {
            ProgressManager.getInstance().addTransferredBytes(taskId, 0L);
        }
    }
}
