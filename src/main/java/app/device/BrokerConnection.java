/*
 * Finds the broker's DNS name for a customer, then builds a shared MQTT 3 client from stored
 * settings and connects it with the customer id and password. The client and the ready flag are
 * static and shared by every caller. After a successful blocking connect, connectBroker calls
 * subscribePingResponses, which subscribes to this device's response topic and then calls
 * publishPing. publishPing and subscribePingResponses need connectBroker to have set client first.
 * Every failure is logged and not rethrown.
 */
package app.device;

import android.content.Context;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppUtils;
import app.PrefsStore;
import app.log.AppLogger;

import com.hivemq.client.mqtt.mqtt3.Mqtt3Client;
import com.hivemq.client.mqtt.mqtt3.Mqtt3ClientBuilder;

import java.io.StringReader;
import java.util.Objects;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BrokerConnection {
    /**
     * Null until connectBroker builds it, and replaced with a new client on every call.
     */
    public static Mqtt3Client client;
    /**
     * BrokerLoginThread sets this to true after connectBroker returns, and LoginWaitThread reads
     * it to decide whether to show the login-failure message.
     */
    public static boolean ready;

    /**
     * Returns the text of the first DNS element, or null when the response is blank or any step
     * throws. A reply with no <Response> tag makes indexOf return -1 and substring throw, and a
     * reply with no DNS element makes item(0) null, so both end in null.
     */
    public static String fetchBrokerDns(String customerId) {
        DocumentBuilderFactory documentBuilderFactory = null;
        DocumentBuilder documentBuilder = null;
        InputSource inputSource = null;
        NodeList childNodes = null;
        String response = null;
        String requestBody = null;

        try {
            requestBody = AppUtils.buildGetDomainXml(customerId);
            response = AppUtils.postText("https://mdm.vendor.example/deviceservices.ashx", requestBody);

            // Text before the first <Response> tag is cut off before parsing.
            if (!AppUtils.isBlank(response)) {
                // Identify the <Response> needed from the response
                String extractedResponse = response.substring(response.indexOf("<Response>"));

                documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // Refuse DOCTYPE declarations where the parser supports it, so no external entities get resolved
                try {
                    documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
                inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(extractedResponse));

                Document document = documentBuilder.parse(inputSource);
                childNodes = document.getElementsByTagName("DNS");
                return childNodes.item(0).getTextContent();
            }
        } catch (Exception localException) {
        }

        return null;
    }

    public static void connectBroker(Context context) {
        try {
            // A random UUID makes each call use a fresh client identifier.
            Mqtt3ClientBuilder clientBuilder = Mqtt3Client.builder().identifier(UUID.randomUUID().toString());

            // BrokerLoginThread stores this flag from the first field of the gateway reply, and
            // true adds TLS with the default configuration.
            if (PrefsStore.getBoolean("isbrokersecure", false)) {
                client = clientBuilder.serverHost(PrefsStore.getBrokerUrl(context)).serverPort(PrefsStore.getBrokerPort(context)).sslWithDefaultConfig().build();
            } else {
                client = clientBuilder.serverHost(PrefsStore.getBrokerUrl(context)).serverPort(PrefsStore.getBrokerPort(context)).build();
            }

            String customerId = PrefsStore.getCustomerId(BlockCamApplication.appContext);
            // The blocking connect waits for the broker's answer. If it fails, it throws, so the
            // subscribe step is never reached.
            client.toBlocking().connectWith().simpleAuth().username(customerId)
                    .password(PrefsStore.getPassword(BlockCamApplication.appContext).getBytes()).applySimpleAuth().send();

            subscribePingResponses(context);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public static void publishPing(Context context) {
        try {
            String topic = "PINGREQ";
            JSONObject pingData = new JSONObject();
            pingData.put("thingId", DeviceJobProcessor.getThingId(context));
            pingData.put("customerId", PrefsStore.getCustomerId(context));
            AppLogger.logInfo("Publishing data: " + pingData);

            // The payload is the JSON text, for example {"thingId":"T1","customerId":"C1"},
            // published on topic PINGREQ.
            client.toBlocking().publishWith().topic(topic).payload(pingData.toString().getBytes()).send();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public static void subscribePingResponses(Context context) {
        try {
            // For example, thing id T1 and customer C1 give the topic PINGRES/T1/C1.
            String topic = "PINGRES/" + DeviceJobProcessor.getThingId(BlockCamApplication.appContext) + "/" + PrefsStore.getCustomerId(BlockCamApplication.appContext);
            // Subscribes asynchronously. Each message on the topic goes to
            // EmployeeDetailsLauncher, which completes the login.
            client.toAsync().subscribeWith().topicFilter(topic).callback(new EmployeeDetailsLauncher(context)).send();

            publishPing(context);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
