// Stand-in for the receiver board (a device at 192.168.0.50): a small HTTP server on 127.0.0.1 that
// takes POST /commands.fhtml with the form field Output (JSON), decodes it, records and prints what it
// did, and answers with the same words.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Board {

    private final HttpServer mServer;
    private final List<String> mActions = Collections.synchronizedList(new ArrayList<String>());

    /** Starts the board on 127.0.0.1 at the given port (0 takes a free one). */
    public Board(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/commands.fhtml", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** What the board did, one line per command, in order. */
    public List<String> getActions() {
        return new ArrayList<>(mActions);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod()))
                throw new IllegalArgumentException("Only POST is accepted");
            answer = execute(new JSONObject(formField(read(exchange.getRequestBody()), "Output")));
            mActions.add(answer);
            System.out.println("[board] " + answer);
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            answer = "Bad command: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String execute(JSONObject command) throws JSONException {
        if (command.has("btnPressed")) {
            return "Button " + command.getInt("btnPressed") + " pressed";
        }
        if (command.has("setWifiMode")) {
            return "Wi-Fi mode " + command.getString("setWifiMode") + ", SSID " + command.getString("SSID")
                    + ", PSK " + command.getString("PSK") + " set";
        }
        throw new IllegalArgumentException("Unknown command " + command);
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && decode(pair.substring(0, equals)).equals(name))
                return decode(pair.substring(equals + 1));
        }
        throw new IllegalArgumentException("No form field " + name);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
