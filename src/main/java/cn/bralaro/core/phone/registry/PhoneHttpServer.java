/*
 * Serves the phone's HTTP endpoints. serve wraps the request headers read-only and hands them to
 * respondAll, which sends the root path to respondMain and every other path to routeRequest.
 * routeRequest normalises the path, rejects traversal patterns and rewrites static-asset prefixes.
 * It then picks a handler by the first matching prefix and serves /download and /web directly from
 * the app assets. The root page is served only after createNewDirectUrl has set directUri to "/",
 * which also clears the stored client identity and sets the state to WAITING.
 */
package cn.bralaro.core.phone.registry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.HttpServerBase;
import cn.bralaro.core.Response;
import cn.bralaro.core.Status;
import cn.bralaro.core.apshare.ApShareInfo;
import cn.bralaro.core.ap.util.ApAddressUtil;
import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.phone.waiter.ApShareListHandler;
import cn.bralaro.core.phone.waiter.ApStatusHandler;
import cn.bralaro.core.phone.waiter.AudioFetchHandler;
import cn.bralaro.core.phone.waiter.CanSlideHandler;
import cn.bralaro.core.phone.waiter.CloneProgressHandler;
import cn.bralaro.core.phone.waiter.CountHandler;
import cn.bralaro.core.phone.waiter.DownloadApSharedFileHandler;
import cn.bralaro.core.phone.waiter.DownloadAppIconHandler;
import cn.bralaro.core.phone.waiter.DownloadSharedFileHandler;
import cn.bralaro.core.phone.waiter.IconHandler;
import cn.bralaro.core.phone.waiter.ImageHandler;
import cn.bralaro.core.phone.waiter.ImageInfoHandler;
import cn.bralaro.core.phone.waiter.ImagesFetchHandler;
import cn.bralaro.core.phone.waiter.InviteFriendHandler;
import cn.bralaro.core.phone.waiter.LanHandler;
import cn.bralaro.core.phone.waiter.MessengerHandler;
import cn.bralaro.core.phone.waiter.NameCardHandler;
import cn.bralaro.core.phone.waiter.NameHandler;
import cn.bralaro.core.phone.waiter.OtherFetchHandler;
import cn.bralaro.core.phone.waiter.ReceiveAppInfoHandler;
import cn.bralaro.core.phone.waiter.RequestAllAppInfoHandler;
import cn.bralaro.core.phone.waiter.RequestAppInfoHandler;
import cn.bralaro.core.phone.waiter.ShareSomethingHandler;
import cn.bralaro.core.phone.waiter.StatHandler;
import cn.bralaro.core.phone.waiter.VideoFetchHandler;
import cn.bralaro.core.phone.waiter.WaitingAllIpHandler;
import cn.bralaro.core.phone.waiter.WaitingClientIpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class PhoneHttpServer extends HttpServerBase {

    private static final String LOG_TAG = PhoneHttpServer.class.getSimpleName();
    /**
     * Looked up by lowercase file extension in mimeTypeFor.
     */
    private static final Map<String, String> MIME_TYPES = new MimeTypes();
    private final boolean quietMode;
    public ServerState state = ServerState.INITIAL;
    private int port;
    /**
     * Starts as a random UUID, which never equals a request path, so respondMain refuses "/" until
     * createNewDirectUrl replaces it.
     */
    private String directUri = UUID.randomUUID().toString();
    private String token = UUID.randomUUID().toString();
    private String clientIp = null;
    private String clientId = null;
    private Context context;


    private static String EMPTY_TEXT = "";


    public PhoneHttpServer(Context context, String host, int port, ServerOptions options, String rootDir) {
        super(null, port, rootDir);
        this.context = context;
        this.port = port;
        this.quietMode = true;
        // The task executor is installed during construction, so it is in place before any request
        // is served.
        setupCallback();
    }


    /**
     * Adds Accept-Ranges to a plain text response; used for the forbidden replies.
     */
    private Response newBytesResponse(Status status, String mimeType, String content) {
        Response response = new Response(status, mimeType, content);
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    private Response respondAll(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        Response resp;
        // A null path yields 400; only the exact path "/" reaches respondMain, and everything
        // else, including an empty string, goes to routeRequest.
        if (uri == null) {
            resp = new Response(Status.BAD_REQUEST, "text/plain", "bad request");
        } else {
            AppLog.info(LOG_TAG, "respondAllRequest uri=" + uri);
            if ("/".equals(uri)) {
                resp = respondMain(headers, session, uri);
            } else {
                resp = routeRequest(headers, session, uri);
            }

        }
        return resp;
    }


    private Response routeRequest(Map<String, String> headers, HttpRequest session,
                                  String uri) throws IOException {
        Response response;
        String originalUri;
        if (TextUtils.isEmpty(uri)) {
            response = forbiddenResponse("Access is Forbidden");
        } else {
            // Separator characters are normalised to '/' before any prefix test, so every check
            // below sees forward slashes.
            originalUri = uri.trim().replace(File.separatorChar, '/');
            // Drops the query string: "/download/a.png?download=1" becomes "/download/a.png"; the
            // parameters are still read from the session later.
            if (originalUri.indexOf('?') >= 0) {
                originalUri = originalUri.substring(0, originalUri.indexOf('?'));
            }
            // Prohibit getting out of current directory
            if (originalUri.startsWith("src/main") || originalUri.endsWith("src/main") || originalUri.contains("../")) {
                response = forbiddenResponse("Won't serve ../ for security reasons.");
            } else {
                // Rewrites bare asset paths so they land in the asset branch below.
                // "/css/Roboto-Regular.ttf" becomes "/web/css/Roboto-Regular.ttf", while
                // "/css/app.css" becomes "/download/css/app.css". "/images/fetch" is tested first
                // so that it escapes the generic "/images/" rewrite.
                if (originalUri.startsWith("/images/fetch")) {
                    // fetch requests keep their path
                } else if (originalUri.startsWith("/css/Roboto-")) {
                    originalUri = "/web" + originalUri;
                } else if (originalUri.startsWith("/css/") || originalUri.startsWith("/models/") || originalUri.startsWith("/images/") || originalUri.startsWith("/favicon.ico")) {
                    originalUri = "/download" + originalUri;
                }
                // Branches are tried in order and the first prefix match wins, so a longer prefix
                // must stay above any shorter one it starts with. Any path beginning "/5" goes to
                // ApStatusHandler. A new handler is built for every request.
                if (originalUri.startsWith("/5")) {
                    response = new ApStatusHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/andouMessenger")) {
                    response = new MessengerHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/requestAllAppInfo")) {
                    response = new RequestAllAppInfoHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/receiveAppInfo")) {
                    response = new ReceiveAppInfoHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/requestAppInfo")) {
                    response = new RequestAppInfoHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/CanSlide")) {
                    response = new CanSlideHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/count")) {
                    response = new CountHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/downloadAppIcon")) {
                    response = new DownloadAppIconHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/downloadSharedFile")) {
                    response = new DownloadSharedFileHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/icon")) {
                    response = new IconHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/imageinfo")) {
                    // Must stay above "/waiter/image", which also matches "/waiter/imageinfo".
                    response = new ImageInfoHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/image")) {
                    response = new ImageHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/inviteFriendOnRes")) {
                    response = new InviteFriendHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/lan")) {
                    response = new LanHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/namecard")) {
                    // Must stay above "/waiter/name", which also matches "/waiter/namecard".
                    response = new NameCardHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/name")) {
                    response = new NameHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/shareSomethingOnMessage")) {
                    response = new ShareSomethingHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/stat")) {
                    response = new StatHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/waitingClientIPOnAP")) {
                    response = new WaitingClientIpHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/waitingAllIPOnWifi")) {
                    response = new WaitingAllIpHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/apsharelist")) {
                    response = new ApShareListHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/downloadApSharedFile")) {
                    response = new DownloadApSharedFileHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/download") || originalUri.startsWith("/web")) {
                    // Asset paths are relative, so the leading slash is dropped:
                    // "/download/css/app.css" opens the asset "download/css/app.css". A missing
                    // asset throws IOException, which serve turns into its generic error response.
                    String targetUri = originalUri.substring(1);
                    String mimeType = mimeTypeFor(targetUri);
                    Map<String, String> paras = session.getParameters();
                    String isDownFile = paras.get("download");
                    // Any "download" parameter, whatever its value, makes the browser save the
                    // file instead of showing it.
                    String contentDisposition = isDownFile != null ? "attachment" : "inline";
                    AppLog.info(LOG_TAG, "uri=" + targetUri + "-------mimeTypeForFile=" + mimeType);
                    response = new Response(Status.OK,
                            mimeType, context.getAssets().open(targetUri));
                    response.addHeader("Content-Encoding", "UTF-8");
                    response.addHeader("Accept-Ranges", "bytes");
                    response.addHeader("Access-Control-Allow-Origin", "*");
                    response.addHeader("Content-Disposition", contentDisposition + ";filename=" + targetUri);
                } else if (originalUri.startsWith("/images/fetch")) {
                    response = new ImagesFetchHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/video/fetch")) {
                    response = new VideoFetchHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/audio/fetch")) {
                    response = new AudioFetchHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/other/fetch")) {
                    response = new OtherFetchHandler(context).respond(headers, session, originalUri);
                } else if (originalUri.startsWith("/waiter/cloneProgress")) {
                    response = CloneProgressHandler.respondProgress(context, headers, session, originalUri);
                } else {
                    // Unknown paths get 400 rather than 404.
                    response = new Response(Status.BAD_REQUEST, "text/plain", "bad request");
                }
            }
        }
        return response;
    }


    private String buildUrl(String uri) {
        return "http://" + ApAddressUtil.getLocalIp(context) + (port == 80 ? "" : ":" + port) + uri;
    }


    @SuppressLint("DefaultLocale")
    private String mimeTypeFor(String file) {
        String mime = null;
        int dot = file.lastIndexOf('.');
        if (dot >= 0) {
            mime = MIME_TYPES.get(file.substring(dot + 1).toLowerCase());
        }
        return mime == null ? "application/octet-stream" : mime;
    }

    @Override
    public Response serve(final HttpRequest session) {
        String uri = session.getUri();
        final Map<String, String> headers = session.getHeaders();
        final Map<String, String> params = session.getParameters();
        if (!quietMode) {
            AppLog.debug(LOG_TAG, session.getMethod() + " '" + uri + "' ");
            for (String name : headers.keySet()) {
                AppLog.debug(LOG_TAG, "  HDR: '" + name + "' = '" + headers.get(name) + "'");
            }

            for (String name : params.keySet()) {
                AppLog.debug(LOG_TAG, "  PRM: '" + name + "' = '" + params.get(name) + "'");
            }
        }

        Response resp = null;
        try {
            final Map<String, String> hdr = Collections.unmodifiableMap(headers);
            resp = respondAll(hdr, session, uri);
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Response("error");
        }
        return resp;
    }

    /**
     * Succeeds only when the requested path equals directUri, which is "/" once createNewDirectUrl
     * has run. It records the caller's address from the "http-client-ip" header and issues a fresh
     * random id cookie.
     */
    Response respondMain(Map<String, String> headers, HttpRequest session, String uri) {
        Log.d(LOG_TAG, "-----------------respondMain-----------------------");
        Response res;
        if (directUri.equals(uri)) {
            clientIp = headers.get("http-client-ip");
            clientId = UUID.randomUUID().toString();
            session.getCookies().set("id", clientId, 1);
            try {
                // The share page is chosen whenever ApShareInfo holds a non-null list, even an
                // empty one; otherwise the index page is served.
                String name = ApShareInfo.getInstance().getList() != null ? "download/share.html" : "download/index.html";
                res = new Response(Status.OK, "text/html;charset=utf-8;boundary=xxxyyyzzzweline", context.getResources().getAssets().open(name));
                // Chunked transfer lets the asset stream be sent without knowing its length; the
                // no-cache header makes the browser fetch the page again on every visit.
                res.setChunkedTransfer(true);
                res.addHeader("Cache-control", " no-cache, no-store, max-age=0, must-revalidate");
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                return new Response(Status.INTERNAL_ERROR, "text/plain", "open stream failed");
            }
        } else {
            return forbiddenResponse("Access is Forbidden");
        }
    }

    /**
     * The state is a public field, so it can also be assigned directly; only this setter logs the
     * change.
     */
    public void setState(ServerState state) {
        this.state = state;
        AppLog.debug(LOG_TAG, "state:" + state);
    }

    protected Response forbiddenResponse(String s) {
        return newBytesResponse(Status.FORBIDDEN, "text/plain",
                "FORBIDDEN: " + s);
    }


    /**
     * Resets the session for a new visitor: the root page becomes servable, the previous client's
     * address and id are forgotten, and the state becomes WAITING. It returns the full URL of that
     * page on the local address.
     */
    public String createNewDirectUrl() {
        Log.d(LOG_TAG, "------------------createNewDirectUrl---------------------------------");
        directUri = "/";
        clientIp = null;
        clientId = null;
        setState(ServerState.WAITING);
        return buildUrl(directUri);
    }


    public void setupCallback() {
        setTaskExecutor(new CallbackExecutor(this));
    }
}
