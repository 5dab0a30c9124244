/*
 * Serves a debug web page for copying the SDK's SQLite database to and from the device. handle
 * routes each request by its query. With action=download, it streams the file from
 * WalkingSdkManager.getDB() as an attachment. With action=upload, it fetches a database from a URL
 * on the main thread and passes it to replaceDB. A POST without an action has the SQLite bytes cut
 * out of its multipart body, written to the cache directory and passed to replaceDB. Every request
 * except a successful download falls through to an HTML page showing the upload result, links to
 * the registered handlers and the forms from stateToHtml.
 */
package com.ralbero.server.CommandHandler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zenmeria.Network.DownloadDBController;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.crashlytics.android.Crashlytics;
import com.ralbero.flux.store.UserStore;
import com.pelraro.libcore.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class SQLliteCommandHandler extends CommandHandler {

    /**
     * Shown as the legend of the fieldset that wraps the forms from stateToHtml.
     */
    @Override
    protected String getStoreName() {
        return "Download/Upload SQLlite";
    }

    public SQLliteCommandHandler(Context context, String path) {
        super(context, path);
    }

    /**
     * Only clears the inherited _isDispatching flag, because handle does all of this handler's
     * work.
     */
    @Override
    protected void processUpdate(Uri uri) {
        _isDispatching = false;
    }

    /**
     * The action query parameter is checked first, so a POST that carries action is handled as
     * that action; only a request without action is tested for POST.
     */
    @Override
    public void handle(final HttpRequest request, final HttpResponse response, HttpContext context) throws HttpException, IOException {
        // Stays empty unless POST parsing rejects the body, so "Upload Result" is blank after a
        // download failure, a URL upload or an accepted file.
        String uploadError = "";

        Uri uri = Uri.parse(request.getRequestLine().getUri());

        if(uri.getQueryParameter("action") != null) {
            if(uri.getQueryParameter("action").equals("download")) {
                try {
                    // If getDB or the header setup throws, the exception is logged and control
                    // falls through to the HTML page instead of returning.
                    final File file = WalkingSdkManager.instance().getDB();

                    // The producer runs when the response body is written, copying the file byte
                    // by byte with a flush after each. Errors during the copy are only logged, and
                    // by then the headers are already set.
                    HttpEntity entity = new EntityTemplate(new ContentProducer() {
                        public void writeTo(final OutputStream outstream) throws IOException {
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(file);
                                BufferedInputStream reader = new BufferedInputStream(fis);
                                BufferedOutputStream writer = new BufferedOutputStream(outstream);

                                int ch_i = 0;
                                while ((ch_i = reader.read()) != -1) {
                                    writer.write(ch_i);
                                    writer.flush();
                                }
                                writer.close();
                                reader.close();
                                fis.close();
                            } catch (Exception e) { Crashlytics.logException(e); }
                            finally {
                                // Closes the file stream when the copy threw before the normal
                                // close calls; a second close of a FileInputStream after success
                                // has no effect.
                                if (fis != null) {
                                    try { fis.close(); } catch (IOException ignored) { }
                                }
                            }
                        }
                    });
                    response.addHeader("Content-Type", "application/octet-stream");
                    // The download is named after the current user ID, e.g. user 42 gets
                    // "42_sqlite.db".
                    response.addHeader("Content-Disposition", "attachment; filename=\"" + UserStore.instance().getUserId() + "_sqlite.db\"");
                    response.setEntity(entity);
                    // Returning here skips the HTML page, so the body is only the database file.
                    return;
                } catch (Exception e) { Crashlytics.logException(e); }
            } else if(uri.getQueryParameter("action").equals("upload")) {
                try {
                    // Posting to the main looper lets handle return at once. The download and
                    // replaceDB run later, and their outcome is only logged, never reported in
                    // this response.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The URL comes from db_destination, the text field of the GET form
                            // built in stateToHtml.
                            String dbUrl = uri.getQueryParameter("db_destination");
                            Logger.log(dbUrl);
                            new DownloadDBController(false).download(_context, dbUrl, new DownloadDBController.DownloadListener() {
                                @Override
                                public void onFinish(File dbFile) {
                                    Logger.log("download db success: " + dbUrl);
                                    try {
                                        WalkingSdkManager.instance().replaceDB(dbFile);
                                    } catch (IOException e) { Crashlytics.logException(e); }
                                }

                                @Override
                                public void onError() {
                                    Logger.log("download db error: " + dbUrl);
                                }
                            });
                        }
                    });
                } catch(Exception e) { Crashlytics.logException(e); }
            }
        } else if(request.getRequestLine().getMethod().equals("POST")) {
            // The casts expect the server to pass the Basic implementations; only the request cast
            // is used afterwards.
            BasicHttpEntityEnclosingRequest basicRequest = (BasicHttpEntityEnclosingRequest)request;
            BasicHttpResponse basicResponse = (BasicHttpResponse)response;
            BasicHttpContext basicContext = (BasicHttpContext)context;

            BasicHttpEntity entity = (BasicHttpEntity)basicRequest.getEntity();
            Header[] headers = basicRequest.getAllHeaders();

            Logger.log("--------All headers--------");
            for(int i = 0; i < headers.length; ++i) {
                Logger.log(headers[i].getName() + ": " + headers[i].getValue());
            }
            Logger.log("--------All headers--------");

            // read data of stream
            InputStream inputData = entity.getContent();
            // The whole body is buffered in one array sized by Content-Length, so the copy loop
            // relies on the stream yielding no more bytes than that header declares.
            byte[] buff = new byte[(int)entity.getContentLength()];
            int buffIndex = 0;

            int byteCount = 0;
            byte[] readIn = new byte[1024 * 4];
            // Each chunk of up to 4096 bytes is appended at buffIndex, so after the loop buffIndex
            // equals the number of bytes received.
            while((byteCount = inputData.read(readIn)) != -1) {
                for(int i = buffIndex, j = 0; i < buffIndex + byteCount; ++i, ++j) {
                    buff[i] = readIn[j];
                }
                buffIndex += byteCount;
            }

            // get part of sqlite data ready to write
            String str = new String(buff, "ISO-8859-1");
            // ISO-8859-1 maps every byte to exactly one char, so the string indexes here equal
            // byte offsets in buff. queryEndIndex is where the SQLite header string starts, which
            // is the first byte of the uploaded file.
            int queryEndIndex = str.indexOf("SQLite format 3");
            int firstLineEnd = str.indexOf("\r\n");
            // The first line of a multipart body is the boundary, so this finds the last CRLF
            // followed by it, which is where the closing boundary starts. For example, for
            // "--XY\r\nheaders\r\n\r\nSQLite format 3...\r\n--XY--\r\n", firstLineEnd is 4, the
            // search is for "\r\n--XY", and the result points at the CRLF before "--XY--". If the
            // body starts with CRLF or has none, firstLineEnd is 0 or -1 and the index is -1.
            int queryStartIndex = firstLineEnd > 0 ? str.lastIndexOf("\r\n" + str.substring(0, firstLineEnd)) : -1;

            // Rejects a body with no header string, or with no closing boundary after it. In that
            // case nothing is written and the current database is left as is.
            if(queryEndIndex < 0 || queryStartIndex <= queryEndIndex) {
                uploadError = "invalid SQLite file";
            } else {
                Logger.log("output length:" + (queryStartIndex - queryEndIndex));
                // Keeps the bytes from the header string up to, but not including, the CRLF before
                // the closing boundary, which drops the part headers and the multipart trailer.
                buff = Arrays.copyOfRange(buff, queryEndIndex, queryStartIndex);

                // write data
                FileOutputStream os = new FileOutputStream(_context.getCacheDir().getAbsolutePath() + "/file_name.db");
                os.write(buff, 0, buff.length);
                os.close();

                // Every upload overwrites the same fixed cache path before that file is handed to
                // replaceDB.
                WalkingSdkManager.instance().replaceDB(new File(_context.getCacheDir().getAbsolutePath() + "/file_name.db"));
            }
        }

        final String STYLE = "<style>form{ text-align: right; } input{ margin: 5px; } input[type='text']{ width: 500px; }</style>";
        // A final copy of uploadError, so that the anonymous producer below can read it.
        final String uploadError_ = uploadError;

        // Builds the page as one string and writes it as UTF-8 to match the meta charset. The
        // producer runs when the body is sent, so _createdHandler and stateToHtml are read then,
        // not when handle returns.
        HttpEntity entity = new EntityTemplate(new ContentProducer() {
            @Override
            public void writeTo(final OutputStream outstream) throws IOException {
                OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
                String content = "";

                content += "<html><head>";
                content += "<meta charset='UTF-8'>";
                content += STYLE;
                content += "</head>";
                content += "<body>";

                content += "Upload Result: " + uploadError_ + "<br/>";

                content += "<div style='float:left;border-right:1px solid black;padding-right:20px;'>Registered Command Index";
                content += "<p>";

                // Adds one link per registered handler, relative to the current path and labelled
                // with its path and class name.
                for(int i = 0; i < _createdHandler.size(); ++i) {
                    content += "<a href='." + _createdHandler.get(i).getPath()
                            + "'>" + _createdHandler.get(i).getPath()
                            + "&nbsp;&nbsp;&nbsp;" + "(" + _createdHandler.get(i).getClass().getSimpleName() + ")</a><br/>";
                }

                content += "</p>";
                content += "</div>";

                content += "<div style='float:left;position:relative;margin-left:20px;'>";
                content += "<fieldset>";
                content += "<legend>" + getStoreName() + "</legend>";
                content += stateToHtml();
                content += "</fieldset>";
                content += "</div>";

                content += "</body>";
                content += "</html>";

                writer.write(content);
                writer.flush();
            }
        });

        response.setHeader("Content-Type", "text/html");
        response.setEntity(entity);
    }

    /**
     * Offers three controls. A link re-requests this page with action=download. A GET form sends
     * db_destination with a hidden action=upload. A multipart POST form sends no action, so handle
     * treats it as a file upload.
     */
    @Override
    protected String stateToHtml() {
        String content = "";

        content += "<a href='?action=download'><button>Download SQLlite</button></a><br/>";

        content += "<form action='./sqllite_tool' method='get'>";
        content += "Url of SQLite: <input type='text' name='db_destination'/><br/>";
        content += "<input type='hidden' name='action' value='upload'/>";
        content += "<input type='submit'/><br/>";
        content += "</form>";

        content += "<form action='./sqllite_tool' method='post' enctype='multipart/form-data'>";
        content += "SQLite file: <input type='file' name='db_file'/><br/>";
        content += "<input type='submit'/><br/>";
        content += "</form>";

        return content;
    }
}
