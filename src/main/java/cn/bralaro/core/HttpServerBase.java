/*
 * Serves one request per connection. start binds the socket and launches a daemon accept thread,
 * which hands each accepted socket to the Callback from setTaskExecutor; that executor must be set
 * before start, because the thread calls it for every connection. On an executor thread, handle
 * parses the request, asks the subclass's serve for a Response, attaches queued cookies, fills in
 * the request method and writes the answer. It then closes the socket. stop closes the listening
 * socket, which ends the accept loop.
 */
package cn.bralaro.core;

import cn.bralaro.core.log.AppLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A small HTTP/1.1 server: it accepts connections on host:port (a null host listens on every
 * address), hands each to the task executor, reads one request into a Session, asks serve for the
 * Response and writes it.
 */
public abstract class HttpServerBase {
    private static final String LOG_TAG = "HttpServerBase";
    private final String host;
    private final int port;
    /**
     * Set by start and closed by stop; calling stop before start does nothing, since safeClose
     * skips null.
     */
    private ServerSocket serverSocket;
    private Callback taskExecutor;

    public HttpServerBase(String host, int port, String rootDir) {
        this.host = host;
        this.port = port;
    }

    public abstract Response serve(HttpRequest request);

    public void setTaskExecutor(Callback taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    public void start() throws IOException {
        final ServerSocket socket = new ServerSocket();
        // Address reuse must be switched on before bind to take effect; it lets a restarted server
        // bind a port whose earlier sockets are still in TIME_WAIT.
        socket.setReuseAddress(true);
        socket.bind(host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
        serverSocket = socket;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket connection = socket.accept();
                        taskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(connection);
                            }
                        });
                    } catch (IOException e) {
                        // Also reached when stop closes the socket while accept waits; the loop
                        // test then sees the socket closed and the thread ends, while other accept
                        // errors just loop again.
                        AppLog.debug(LOG_TAG, "accept stopped: " + e);
                    }
                }
            }
        }, LOG_TAG);
        // As a daemon, the accept thread does not keep the process alive on its own.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        safeClose(serverSocket);
    }

    private void handle(Socket connection) {
        try {
            OutputStream out = connection.getOutputStream();
            Session session = Session.read(new BufferedInputStream(connection.getInputStream()),
                    connection.getInetAddress().getHostAddress());
            // A null session means the peer closed before sending a request line, so nothing is
            // written.
            if (session != null) {
                Response response = serve(session);
                // Runs after serve so that cookies the handler set during serve land on its own
                // response.
                session.getCookies().unloadQueue(response);
                // A method already set through Response's session constructor is kept; otherwise
                // the session's is copied, so a HEAD request gets headers without a body.
                if (response.requestMethod == null) {
                    response.requestMethod = session.getMethod();
                }
                response.sendResponse(out);
            }
        } catch (IOException e) {
            AppLog.warn(LOG_TAG, "request failed: " + e);
        } finally {
            // Always closes the connection, matching the "Connection: close" header every response
            // sends.
            safeClose(connection);
        }
    }

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
