// Stand-in for the studio's level bundle server (RemoteAssets/getAssetBundle.php and the bundle
// files it points at), which can't be had here. It serves the bundle zips found in a folder, over
// HTTPS on this machine (the game turns every URL it is given into https), with a key made for it at
// start; its SSLContext, which also trusts that key, is what a client uses to reach it.
// getAssetBundle.php answers a bundle's url, MD5 checksum and size, computed from the file, or, for
// the version check ("initialize"), the checksums of the bundles named, split by '|', in their order;
// a bundle it hasn't got gets "Bundle Name not defined". A bundle is served whole or in the byte range
// the request names. Started with alterBytes, it changes the last byte of everything it sends, as a
// download corrupted on its way (for a whole zip that byte is in its end record, which unzipping by
// stream never reads, so only the checksum tells).
package bundleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BundleServer {
    private static final String SCRIPT = "/RemoteAssets/getAssetBundle.php", FILES = "/bundles/";

    public final SSLContext ssl;
    private final HttpsServer server;
    private final File folder;
    private final boolean alterBytes;

    public BundleServer(File folder, boolean alterBytes) throws Exception {
        this.folder = folder;
        this.alterBytes = alterBytes;
        ssl = makeContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(SCRIPT, this::answerBundleInfo);
        server.createContext(FILES, this::serveBundle);
        server.start();
    }

    /** The address of getAssetBundle.php. */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort() + SCRIPT;
    }

    public void stop() {
        server.stop(0);
    }

    private void answerBundleInfo(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        String[] names = params.getOrDefault("bundleName", "").split("\\|");
        String answer = "Bundle Name not defined";
        if (params.containsKey("initialize")) {
            StringJoiner checksums = new StringJoiner(",");
            for (String name : names) checksums.add(bundle(name).isFile() ? md5(bundle(name)) : "");
            answer = checksums.toString();
        } else if (bundle(names[0]).isFile()) {
            File file = bundle(names[0]);
            answer = "{\"url\":\"https://" + exchange.getRequestHeaders().getFirst("Host") + FILES + file.getName()
                    + "\",\"checksum\":\"" + md5(file) + "\",\"filesize\":" + file.length() + "}";
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void serveBundle(HttpExchange exchange) throws IOException {
        File file = bundle(exchange.getRequestURI().getPath().substring(FILES.length()));
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int start = 0, end = data.length - 1, status = 200;
        // DownloadPart asks "Bytes=START-END", both ends included.
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.toLowerCase().startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-");
            start = Integer.parseInt(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) end = Math.min(end, Integer.parseInt(bounds[1].trim()));
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        byte[] part = Arrays.copyOfRange(data, start, end + 1);
        if (alterBytes && part.length > 0) part[part.length - 1] ^= 0xFF;
        send(exchange, status, part);
    }

    private File bundle(String name) {
        return new File(folder, new File(name).getName());
    }

    private static String md5(File file) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A key pair for "localhost" made by the JDK's keytool, and a context that serves with it and
     * trusts it, from the TLS provider the host has put first.
     */
    private static SSLContext makeContext() throws Exception {
        File store = File.createTempFile("bundleserver", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] password = "bundleserver".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-alias", "bundleserver", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }
}
