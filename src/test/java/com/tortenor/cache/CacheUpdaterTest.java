/*
 * Tests CacheUpdater against a local HTTP server that checks the Metadata-Checksum request header.
 * The server answers 204 with no body when the header equals the MD5 of SERVED, 200 with SERVED
 * otherwise, or half the body and then a broken connection while cutShort is set. newUpdater
 * builds each updater from the FALLBACK file and the temp cache directory, and its listener
 * records every onUpdate flag in updates and every error in errors. The tests then check the
 * listener calls, the headers sent, cache.json on disk and the parsed package tree.
 */
package com.tortenor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CacheUpdaterTest {
  /**
   * The first request sends the MD5 of this text, because no cache.json exists yet.
   */
  private static final String FALLBACK =
      "{\"packages\":[{\"identifier\":\"old\",\"metadata\":{\"model\":\"6\"}}]}";
  /**
   * marketingName is set only on headphones, yet the test reads it from the nested en node, so it
   * expects lookups on a child to reach its parent's metadata.
   */
  private static final String SERVED = "{\"packages\":[{\"identifier\":\"headphones\","
      + "\"metadata\":{\"model\":\"6\",\"marketingName\":\"Base\"},"
      + "\"packages\":[{\"identifier\":\"en\",\"metadata\":{\"title\":\"Hello\"}}]}]}";

  private HttpServer server;
  private final List<String> checksums = new ArrayList<>();
  private final List<Boolean> updates = new ArrayList<>();
  private final List<Error> errors = new ArrayList<>();
  private File cacheDir;
  /** The server sends the first half of the body, then the connection breaks. */
  private boolean cutShort;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port, which newUpdater reads back through getAddress().
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/dml/getDMLJSON.php", exchange -> {
      // A request without the header records null.
      String sent = exchange.getRequestHeaders().getFirst("Metadata-Checksum");
      checksums.add(sent);
      byte[] body = SERVED.getBytes(StandardCharsets.UTF_8);
      if (cutShort) {
        // A length of 0 selects chunked encoding, so the client learns the body is short only when
        // the connection breaks; the exception leaves that body unfinished.
        exchange.sendResponseHeaders(200, 0);
        exchange.getResponseBody().write(body, 0, body.length / 2);
        exchange.getResponseBody().flush();
        throw new IOException("connection lost");
      } else if (md5(SERVED).equals(sent)) {
        // A length of -1 sends no body, so the updater has nothing new to save.
        exchange.sendResponseHeaders(204, -1);
      } else {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
      }
      exchange.close();
    });
    server.start();
    // Each test gets a fresh directory, so it starts with no cache.json and the fallback is used.
    cacheDir = Files.createTempDirectory("cache").toFile();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void savesOn200AndKeepsOn204() throws Exception {
    CacheUpdater updater = newUpdater();
    assertEquals("old", updater.root.getChildren().get(0).name);

    // Flow: the fallback checksum gets 200, so the body is saved and onUpdate(true) is reported;
    // then the SERVED checksum gets 204, which reports false.
    updater.update("agent");
    assertEquals(md5(FALLBACK), checksums.get(0));
    assertEquals("[true]", updates.toString());
    assertEquals(SERVED, new String(Files.readAllBytes(new File(cacheDir, "cache.json").toPath()),
        StandardCharsets.UTF_8));
    PackageNode node = updater.root.findChild("headphones");
    assertEquals("Base", node.findChild("en").getMetadata("marketingName"));

    updater.update("agent");
    assertEquals(md5(SERVED), checksums.get(1));
    assertEquals("[true, false]", updates.toString());
    assertTrue(errors.isEmpty());

    // A new updater starts from the saved cache rather than the fallback.
    assertEquals("headphones", newUpdater().root.getChildren().get(0).name);
  }

  @Test
  public void unreachableServerIsAnError() throws Exception {
    CacheUpdater updater = newUpdater();
    // With the server stopped the connection fails; the test expects one error, no onUpdate call
    // and the fallback tree left as it was.
    server.stop(0);
    updater.update(null);
    assertEquals(1, errors.size());
    assertTrue(updates.isEmpty());
    assertNull(updater.root.findChild("headphones"));
  }

  private CacheUpdater newUpdater() throws Exception {
    URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort()
        + "/dml/getDMLJSON.php?f=headphones_metadata");
    MetadataFile fallback = MetadataFile.parse(
        new ByteArrayInputStream(FALLBACK.getBytes(StandardCharsets.UTF_8)));
    CacheUpdater updater = new CacheUpdater(url, fallback, cacheDir.getPath());
    updater.listener = new CacheUpdater.UpdateListener() {
      @Override
      public void onUpdate(CacheUpdater source, boolean changed) {
        updates.add(changed);
      }

      @Override
      public void onError(Error error) {
        errors.add(error);
      }
    };
    return updater;
  }

  private static String md5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      // %032x pads to 32 hex digits, and BigInteger(1, ...) reads the digest as positive, which
      // gives the form the server compares.
      return String.format("%032x", new BigInteger(1, digest));
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void bodyCutShortKeepsTheSavedCache() throws Exception {
    // The cutShort branch is tested before the checksum, so the second updater gets the broken
    // body even though its checksum matches.
    newUpdater().update("agent");
    cutShort = true;
    CacheUpdater updater = newUpdater();
    updater.update("agent");
    // The failed read must leave the earlier cache.json whole, so a third updater still loads
    // headphones.
    assertEquals(1, errors.size());
    assertEquals(SERVED, new String(Files.readAllBytes(new File(cacheDir, "cache.json").toPath()),
        StandardCharsets.UTF_8));
    assertEquals("headphones", newUpdater().root.getChildren().get(0).name);
  }
}
