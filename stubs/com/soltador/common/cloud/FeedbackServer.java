/*
 * Stand-in for the feedback server (https://service.example/send_feedback.php) that cannot be had
 * here: a small HTTP server on 127.0.0.1 that takes the feedback POSTs of Api.FeebackTask, keeps
 * each text (in memory, and appended to a file when one is given) and answers 200.
 * Api sends to it when the system property Api.SERVER_SETTING holds its address (getAddress()).
 * Run it on its own: java -cp target/classes com.soltador.common.cloud.FeedbackServer [port] [file]
 */
package com.soltador.common.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FeedbackServer {

    private static final String PATH = "/send_feedback.php";

    private final HttpServer mServer;
    private final File mFile;
    private final List<String> mFeedback = new ArrayList<>();

    /**
     * Listens on 127.0.0.1:port (0 takes a free port); each text is also appended to file unless
     * it is null.
     */
    public FeedbackServer(int port, File file) throws IOException {
        mFile = file;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The value for Api.SERVER_SETTING, e.g. http://127.0.0.1:8080 */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The texts received so far, oldest first. */
    public synchronized List<String> getFeedback() {
        return new ArrayList<>(mFeedback);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            status = 404;
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            String text = read(exchange.getRequestBody());
            if (text.trim().isEmpty()) {
                status = 400;
            } else {
                keep(text);
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private synchronized void keep(String text) throws IOException {
        mFeedback.add(text);
        if (mFile != null) {
            try (OutputStream out = new FileOutputStream(mFile, true)) {
                out.write((text + "\n----\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = new File(args.length > 1 ? args[1] : "feedback.txt");
        FeedbackServer server = new FeedbackServer(port, file);
        System.out.println("Feedback server at " + server.getAddress() + ", texts go to " + file.getAbsolutePath());
        System.out.println("Point the app at it with -D" + Api.SERVER_SETTING + "=" + server.getAddress());
    }
}
