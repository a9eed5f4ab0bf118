/*
 * Stand-in for the management service, the outside server that logs devices in and commands them (tests only).
 * - HTTPS on 127.0.0.1 (the test JVM maps the app's fixed lookup host to this machine with stubs/hosts through
 *   -Djdk.net.hosts.file): POST /deviceservices.ashx (GetDomain) answers <Response><DNS>its own host:port</DNS>;
 *   POST /mqttgateway/brokerurl takes {customerId: Base64(Base64(id)), gatewayPassword: SHA-512 hex} and answers
 *   "false:host:port" of the MQTT broker, INVALID PASSWORD or GATEWAY DISABLED from a small account table.
 *   Its certificate is made at start with the JDK's keytool; start() makes this JVM's HTTPS connections trust it.
 * - MQTT: a client on the test broker that answers each PINGREQ on PINGRES/thingId/customerId (while answerPings),
 *   publishes commands on CONNECTORTODEVICE/thingId/customerId and broadcast/customerId, and collects what the
 *   devices send on DEVICETOCONNECTOR.
 * startBroker() starts the real broker (io.moquette, Maven Central) on 127.0.0.1.
 */
package management;

import com.hivemq.client.mqtt.mqtt3.Mqtt3Client;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ManagementService {
    public static final String HOST = "mdm.vendor.example";
    /** customerId -> {password, "enabled" | "disabled"} */
    public final Map<String, String[]> accounts = new HashMap<>();
    public volatile boolean answerPings = true;
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final int brokerPort;
    private HttpsServer https;
    private Mqtt3Client mqtt;

    public ManagementService(int brokerPort) {
        this.brokerPort = brokerPort;
    }

    public static int freePort() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static Server startBroker(int port) throws Exception {
        // At TRACE moquette 0.17 logs each outgoing PUBLISH through DebugUtils.payload2Str, which moves the payload's
        // reader index, so subscribers get cut payloads; the app's file logging sets the root logger to ALL
        ((Logger) LoggerFactory.getLogger("io.moquette")).setLevel(Level.DEBUG);
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("data_path", System.getProperty("java.io.tmpdir"));
        Server server = new Server();
        server.startServer(new MemoryConfig(p));
        return server;
    }

    public void start(int httpsPort) throws Exception {
        File ks = File.createTempFile("mgmt", ".p12");
        ks.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "mgmt", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST + ",ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        // TLS of the first provider: under Robolectric that is Conscrypt (the JDK's own TLS fails there, its EC
        // groups can't be set up through Conscrypt)
        SSLContext serverCtx = SSLContext.getInstance("TLS");
        serverCtx.init(kmf.getKeyManagers(), null, null);
        SSLContext clientCtx = SSLContext.getInstance("TLS");
        clientCtx.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCtx.getSocketFactory());

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverCtx));
        https.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String reply;
            if (path.equals("/deviceservices.ashx") && body.contains("<MsgType>GetDomain</MsgType>")) {
                reply = "<?xml version=\"1.0\"?><Response><DNS>" + HOST + ":" + httpsPort + "</DNS></Response>";
            } else if (path.equals("/mqttgateway/brokerurl")) {
                reply = brokerUrl(body);
            } else {
                reply = "";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        https.start();

        mqtt = Mqtt3Client.builder().identifier("management-service").serverHost("127.0.0.1").serverPort(brokerPort).build();
        mqtt.toBlocking().connect();
        mqtt.toAsync().subscribeWith().topicFilter("PINGREQ").callback(publish -> {
            String ping = new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8);
            if (answerPings) {
                mqtt.toAsync().publishWith().topic("PINGRES/" + field(ping, "thingId") + "/" + field(ping, "customerId"))
                        .payload("{\"status\":\"online\"}".getBytes(StandardCharsets.UTF_8)).send();
            }
        }).send().get();
        mqtt.toAsync().subscribeWith().topicFilter("DEVICETOCONNECTOR").callback(publish ->
                received.add(new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8))).send().get();
    }

    private String brokerUrl(String body) {
        try {
            String id = new String(Base64.getDecoder().decode(Base64.getDecoder().decode(field(body, "customerId"))),
                    StandardCharsets.UTF_8);
            String[] account = accounts.get(id);
            if (account == null || !sha512(account[0]).equals(field(body, "gatewayPassword"))) return "INVALID PASSWORD";
            if (!"enabled".equals(account[1])) return "GATEWAY DISABLED";
            return "\"false:127.0.0.1:" + brokerPort + "\"";
        } catch (Exception e) {
            return "INVALID PASSWORD";
        }
    }

    /** Sends a command the way the server does: {"subTopic": .., "data": ..} to one device. */
    public void command(String thingId, String customerId, String message) {
        mqtt.toBlocking().publishWith().topic("CONNECTORTODEVICE/" + thingId + "/" + customerId)
                .payload(message.getBytes(StandardCharsets.UTF_8)).send();
    }

    public void broadcast(String customerId, String message) {
        mqtt.toBlocking().publishWith().topic("broadcast/" + customerId).payload(message.getBytes(StandardCharsets.UTF_8)).send();
    }

    /** The next device message whose subTopic is the one given (earlier other ones are dropped), or null. */
    public String next(String subTopic, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        for (String m; (m = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (subTopic.equals(field(m, "subTopic"))) return m;
        }
        return null;
    }

    public void stop() {
        try {
            mqtt.toBlocking().disconnect();
        } catch (Exception ignored) {
        }
        https.stop(0);
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    static String sha512(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
