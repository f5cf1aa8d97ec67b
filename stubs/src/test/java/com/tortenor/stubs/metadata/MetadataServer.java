// Stand-in for the metadata server ({base}/dml/getDMLJSON.php?f=headphones_metadata and
// ?f=headphones_articles) and the firmware file host: a loopback HTTP server (the JDK's HttpServer on
// 127.0.0.1, a free port). A document is answered 204 when the request's Metadata-Checksum is the md5 of
// what would be sent, else 200 with the body; any other path or name gets 404. The documents can be
// changed between requests, and the firmware zip can be served cut short inside its last file. Every
// answer is recorded, e.g. "headphones_metadata 200".
package com.tortenor.stubs.metadata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MetadataServer {
    /** The app's preference naming the server's base URL. */
    public static final String PREFERENCE_KEY_DDS_BASE = "com.tortenor.headphones.PREFERENCE_KEY_DDS_BASE";

    private final HttpServer server;
    private final Map<String, String> documents = new ConcurrentHashMap<>();
    private final List<String> answers = new ArrayList<>();
    private volatile boolean firmwareCut;

    private MetadataServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        // Newer firmware than the app's bundled metadata names, and the articles the app ships.
        documents.put("headphones_metadata", metadata("1004", "1.4.0"));
        documents.put("headphones_articles", new String(Files.readAllBytes(
                new File("src/main/assets/headphones_articles.json").toPath()), StandardCharsets.UTF_8));
    }

    public static MetadataServer start() throws IOException {
        return new MetadataServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The headset product (model "6") with the given latest firmware, served from this server. */
    public String metadata(String version, String title) {
        return "{\"packages\":[{\"identifier\":\"headphones\",\"metadata\":{\"model\":\"6\","
                + "\"marketingName\":\"Tortenor-PX\",\"latestFirmwareVersion\":\"" + version + "\","
                + "\"latestFirmwareTitle\":\"" + title + "\",\"firmwareDownloadURL\":\""
                + baseUrl() + "/firmware/" + version + "/Px_" + title + ".zip\"},\"packages\":[{\"identifier\":\"en\","
                + "\"metadata\":{\"firmwareReleaseNotes\":\"*Firmware " + title + "*\\n\u2022 Fixes and improvements\"}}]}]}";
    }

    /** name: headphones_metadata or headphones_articles. */
    public String document(String name) {
        return documents.get(name);
    }

    public void setDocument(String name, String json) {
        documents.put(name, json);
    }

    /** Whether the firmware zip is served cut short inside its last file, csr.dfu. */
    public void setFirmwareCut(boolean cut) {
        firmwareCut = cut;
    }

    /** The answers given so far, oldest first: "<name> <status>", "firmware 200" for the zip. */
    public synchronized List<String> answers() {
        return new ArrayList<>(answers);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String name = query != null && query.startsWith("f=") ? query.substring(2) : "";
        byte[] body = null;
        int status = 404;
        if (path.equals("/dml/getDMLJSON.php") && documents.containsKey(name)) {
            String json = documents.get(name);
            status = md5(json).equals(exchange.getRequestHeaders().getFirst("Metadata-Checksum")) ? 204 : 200;
            body = json.getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/firmware/") && path.endsWith(".zip")) {
            name = "firmware";
            status = 200;
            body = firmwareZip(path.split("/")[2]);
            if (firmwareCut) {
                body = Arrays.copyOf(body, new String(body, StandardCharsets.ISO_8859_1).indexOf("csr.dfu") + 9);
            }
        }
        synchronized (this) {
            answers.add(name + " " + status);
        }
        if (status == 200) {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(status, -1);
        }
        exchange.close();
    }

    // The four files FirmwareInfo requires, in a folder of the zip: the .cyacd files and eeprom.bin are
    // hex text lines (':' records), csr.dfu is binary: "DFU", 0, then the firmware version it installs.
    private static byte[] firmwareZip(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[][] files = {
                {"Cypress_BLE.cyacd", ":0000001122334455\n:0000016677889900\n"},
                {"Cypress_Capsense.cyacd", ":00000010203040\n"},
                {"eeprom.bin", "0102030405060708\n"},
            };
            for (String[] file : files) {
                zip.putNextEntry(new ZipEntry("Px_firmware/" + file[0]));
                zip.write(file[1].getBytes(StandardCharsets.US_ASCII));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("Px_firmware/csr.dfu"));
            zip.write(("DFU\0" + version).getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
