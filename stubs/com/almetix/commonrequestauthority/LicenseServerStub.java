/*
 * Stand-in for the licence server (register.example, license-server.example) and the offline-auth server,
 * for the tests and the example; the real servers can't be had here. It listens on 127.0.0.1 at a free port and
 * points the JVM's http.proxyHost/http.proxyPort at itself, so the code's fixed addresses reach it unchanged.
 * It reads each request for real (decrypts it with the project's own cipher and parses it) and always refuses,
 * with a reason built from the request.
 */
package com.almetix.commonrequestauthority;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Runs an HTTP server on a free loopback port and points the JVM-wide http.proxyHost and
 * http.proxyPort at it, so plain HTTP requests reach it once start() has run. answer() picks the
 * reply by path: the two register paths get an encrypted XML refusal, /AppRegister an encrypted
 * semicolon refusal, and a username query gets the device id from the devices map, which holds
 * none. Any other request, or any exception, gets an empty body.
 */
public class LicenseServerStub {
    // 离线授权登记的设备：企业名称 -> 设备唯一码；没有登记任何设备
    private static final Map<String, String> devices = new HashMap<String, String>();
    private static HttpServer server;

    public static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                try {
                    answer = answer(exchange);
                } catch (Exception e) {
                    answer = "";
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    // 停止后代理仍指向该端口，连接被拒绝，即服务器不可达
    public static void stop() {
        server.stop(0);
    }

    private static String answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = AuthorityUtils.readStream(exchange.getRequestBody());
        if (path.endsWith("app2Register.htm") || path.endsWith("app2RegisterVerify.htm")) {
            return refuseXml(URLDecoder.decode(body.substring("requestStr=".length()), "UTF-8"));
        } else if (path.endsWith("/AppRegister")) {
            return refuseSemicolon(URLDecoder.decode(body, "UTF-8"));
        } else if (query != null && query.startsWith("username=")) {
            String companyName = new String(Base64.decode(query.substring("username=".length()), Base64.NO_WRAP), "UTF-8");
            String deviceId = devices.get(companyName);
            return deviceId == null ? "" : deviceId;
        }
        return ""; // 可达性探测
    }

    private static String refuseXml(String requestStr) throws Exception {
        Document request = XmlDocHelper.getInstance().parse(CryptoUtil.decrypt(requestStr, "<license-key>", 0));
        String companySn = request.selectSingleNode("/request/companySn").getText();
        String productType = request.selectSingleNode("/request/productType").getText();
        String reason = "企业" + AuthorityUtils.getCompanyName(companySn) + "的产品" + productType + "没有授权";

        Document answer = DocumentHelper.createDocument();
        Element k = answer.addElement("ks").addElement("k");
        Element rp = k.addElement("rp");
        rp.addElement("rpc").addText(productType);
        rp.addElement("rt").addText(request.selectSingleNode("/request/registerType").getText());
        rp.addElement("csn").addText(companySn);
        rp.addElement("hsn").addText(request.selectSingleNode("/request/hardSn").getText());
        Element rr = k.addElement("rr");
        rr.addElement("f").addText("0");
        rr.addElement("e").addText(encode(reason));
        rr.addElement("rd");
        rr.addElement("ed");
        return new String(CryptoUtil.encrypt(answer.asXML(), "YOUR_LICENSE_KEY", 0), "UTF-8");
    }

    // 请求：companySn;licCode;hardSn;ip;time;ext...  应答：result;reason;companySn;licCode;hardSn;type;regDate;expireDate
    private static String refuseSemicolon(String requestStr) throws Exception {
        String[] request = LicenseCipher.decrypt(requestStr, "YOUR_LICENSE_KEY").split(";");
        String reason = "企业" + AuthorityUtils.getCompanyName(request[0]) + "的授权码" + request[1] + "没有登记";
        String answer = "0;" + encode(reason) + ";" + request[0] + ";" + request[1] + ";" + request[2] + ";;;";
        return LicenseCipher.encrypt(answer, "YOUR_LICENSE_KEY");
    }

    private static String encode(String text) throws IOException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
