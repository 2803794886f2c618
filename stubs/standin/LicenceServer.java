// Stand-in for the vendor's licence server (https://www.vendor.example/app/v2/index.php): an HTTPS
// server on 127.0.0.1 with a self-signed key that keytool makes at start. It always refuses: every
// GET that carries licenseNumber, installationId and operation is recorded, printed and answered
// {"licenseStatus":"INVALID"}.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LicenceServer {

    private static final String[] PARAMETERS = {"licenseNumber", "installationId", "operation"};
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer mServer;
    private final List<Map<String, String>> mRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Starts the server on 127.0.0.1 at the given port (443 is the one the app calls). */
    public LicenceServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mServer.createContext("/app/v2/index.php", this::handle);
        mServer.start();
    }

    /** The query parameters of each request that reached the server, in order. */
    public List<Map<String, String>> getRequests() {
        return new ArrayList<>(mRequests);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String answer = "{\"licenseStatus\":\"INVALID\"}";
        for (String name : PARAMETERS) {
            if (!query.containsKey(name)) {
                status = 400;
                answer = "Missing " + name;
            }
        }
        if (status == 200) {
            mRequests.add(query);
        }
        System.out.println("[licence server] " + query + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** A TLS context with a fresh self-signed key for www.vendor.example, made by the JDK's keytool. */
    private static SSLContext sslContext() throws IOException, GeneralSecurityException, InterruptedException {
        File file = File.createTempFile("licence-server", ".p12");
        file.delete();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "licence-server", "-keyalg", "RSA", "-dname", "CN=www.vendor.example", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } finally {
            file.delete();
        }
    }
}
