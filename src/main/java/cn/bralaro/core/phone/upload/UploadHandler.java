/*
 * Parses a POST body as multipart form data with Apache Commons FileUpload, streaming each part
 * once in order. Plain form fields are read as UTF-8 text into a params object. File parts, and
 * any field named base64file, are copied into the cache area and their paths are collected.
 * parseRequest drives the loop, saveFileItem does the per-file copy and baseName trims the
 * client-supplied name.
 */
package cn.bralaro.core.phone.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;

import cn.bralaro.core.HttpMethod;
import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.cache.CachePathManager;
import cn.bralaro.core.cache.StreamHandle;
import cn.bralaro.core.phone.registry.ImageRequestParams;
import cn.bralaro.core.phone.registry.MultipartRequestContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.util.Streams;

public abstract class UploadHandler {
    /**
     * Read once when the class loads.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String packageName = null;
    public ContentResolver contentResolver = null;
    public Context context = null;

    public UploadHandler(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
        this.packageName = this.context.getApplicationInfo().packageName;
    }

    /**
     * Returns the cache path of the written file, or null if the name is empty, "." or "..", or if
     * opening or copying fails.
     */
    private String saveFileItem(FileItemStream item, ImageRequestParams params) {
        InputStream in = null;
        OutputStream os = null;
        String filePath = null;
        try {
            // a "base64file" field carries Base64-encoded file data
            if (item.getFieldName().equals("base64file")) {
                in = new Base64InputStream(item.openStream(), Base64.DEFAULT);
            } else {
                in = item.openStream();
            }

            if (in == null) {
                return null;
            }
            // Drops any directory part so the file lands directly in the cache folder;
            // "a/b\\c.png" becomes "c.png".
            String fileName = baseName(item.getName());
            if (TextUtils.isEmpty(fileName)) {
                AppLog.d("base", "isEmpty ,so continue!");
                return null;
            }
            StreamHandle writer = CachePathManager.getInstance().openWriter("cache", fileName);
            os = writer.getStream();
            byte[] buf = new byte[4096];
            for (int r; (r = in.read(buf)) != -1; ) {
                os.write(buf, 0, r);
            }
            // The path is set only after the whole copy, so a failure partway through leaves it
            // null.
            filePath = writer.getPath();

        } catch (Exception e) {
            // the streams are still closed below and no path is returned
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (in != null) {
                    in.close();
                }

            } catch (IOException e) {
                AppLog.e("base", "@closeStream close stream failure :" + e);
            }
        }
        return filePath;
    }

    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        // Takes the later of either separator so both slash styles are cut; with no separator cut
        // is -1 and the whole name is kept.
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }

    private void readFormField(ImageRequestParams params, FileItemStream item) throws IOException {
        InputStream in = item.openStream();
        // The field value must be read fully here, because the streaming iterator moves past this
        // part on its next call.
        params.setField(item.getFieldName(), Streams.asString(in, "utf-8"));
    }

    public List<String> parseRequest(Map<String, String> headers, HttpRequest request) {
        List<String> fileList = null;
        try {
            // Only POST bodies are parsed; any other method, or an exception while parsing,
            // returns null rather than an empty list.
            if (request.getMethod() != HttpMethod.OPTIONS && request.getMethod() == HttpMethod.POST) {
                FileUpload upload = new FileUpload();
                MultipartRequestContext ctx = new MultipartRequestContext(headers, request);
                FileItemIterator it = upload.getItemIterator(ctx);
                ImageRequestParams params = new ImageRequestParams();
                List<String> files = new ArrayList<String>();
                while (it.hasNext()) {
                    FileItemStream item = it.next();
                    AppLog.d("base", "-----FileItemStream---------" + item.isFormField());
                    // A base64file part goes to saveFileItem even when sent as a plain field,
                    // where its value is Base64-decoded before writing.
                    if (item.isFormField() && !item.getFieldName().equals("base64file")) {
                        readFormField(params, item);
                    } else {
                        // Null results are kept, so the list holds one entry per file part in
                        // request order.
                        files.add(saveFileItem(item, params));
                    }
                }
                fileList = files;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileList;
    }
}
