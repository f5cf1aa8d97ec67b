package com.tortenor.cache;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code Json} formatted metadata file.
 */
public class MetadataFile {
  /**
   * A static log to display errors.
   */
  private static org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(MetadataFile.class);

  /**
   * A list of leaf nodes under where this instance sits in a tree.
   */
  List<PackageNode> packages;

  /**
   * MD5 checksum of the binary data used to create this instance.
   * <br />
   * Used for comparison against cache file to know if update is needed.
   */
  String checksum;

  /**
   * Parses an {@code Json} file to create a MetadataFile instance.
   *
   * @param stream An {@code InputStream} to create this instance from.
   * @return A MetadataFile instance created if all success. {@code null} on errors
   * @see MetadataFile
   */
  public static MetadataFile parse(InputStream stream) {
    Scanner scanner;
    String json, sum;
    MessageDigest messageDigest;
    JSONObject jsonObject;
    JSONArray packages;
    List<PackageNode> packageList;
    MetadataFile file;

    file = null;

    try {
      // The "\\A" delimiter makes the whole stream one token, and an empty stream gives "".
      scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
      json = scanner.hasNext() ? scanner.next() : "";

      messageDigest = MessageDigest.getInstance("MD5");
      byte[] digest = messageDigest.digest(json.getBytes("UTF-8"));
      BigInteger bigInt = new BigInteger(1, digest);

      // The hex width is twice the digest length, so 16 MD5 bytes give "%032x". Leading zeros are
      // kept, and the checksum is always 32 characters.
      sum = String.format("%0" + (digest.length << 1) + "x", bigInt);

      // Empty input creates no MetadataFile, so parse returns null.
      if (json.length() != 0) {
        jsonObject = new JSONObject(json);
        packages = jsonObject.optJSONArray("packages");
        // When "packages" is missing or not an array, packages stays null rather than an empty
        // list.
        packageList = (packages == null) ? null : parsePackages(packages);
        file = new MetadataFile();
        file.checksum = sum;
        file.packages = packageList;
      }
    } catch (NoSuchAlgorithmException | IOException | JSONException e) {
      // The file could not be parsed, null is returned.
    }

    // Null when the input was empty or any digest, read or JSON error occurred.
    return file;
  }
  

  /**
   * Creates a List of nodes with the suplied {@code JSONArray} objects.
   *
   * @param packages A {@code JSONArray} describing a set of Products with leaf nodes.
   * @return A List of nodes from the suplied {@code JSONArray} describung a service package
   * @see PackageNode
   */
  private static List<PackageNode> parsePackages(JSONArray packages) {
    JSONObject currentJson;
    JSONObject metadataJson;
    String currentIdentifier, key;
    List<PackageNode> packageList;
    Map<String, String> metadata;
    Map<String, IntRange[]> range;
    Iterator<?> keys;
    PackageNode childNode;
    IntRange[] intRanges;
    Object obj;

    packageList = new ArrayList<>();

    try {
      for (int i = 0; i < packages.length(); ++i) {
        currentJson = packages.getJSONObject(i);
        // A missing identifier or metadata object throws, which ends the whole loop. The packages
        // parsed so far are returned and later siblings are dropped.
        currentIdentifier = currentJson.getString("identifier");
        metadataJson = currentJson.getJSONObject("metadata");
        metadata = new HashMap<>();
        // Stays null when no metadata value is an array, and PackageNode then stores an empty map.
        range = null;

        keys = metadataJson.keys();

        while (keys.hasNext()) {
          key = keys.next().toString();

          obj = metadataJson.get(key);

          // An array value is read as {"from","to"} objects. For example, [{"from":1,"to":5}]
          // gives one IntRange(1, 5).
          if (obj instanceof JSONArray) {
            JSONArray rangeValues = (JSONArray) obj;
            intRanges = new IntRange[rangeValues.length()];
            if (range == null) {
              range = new HashMap<>();
            }
            JSONObject currentRangeJson;
            int from, to;

            for (int j = 0; j < rangeValues.length(); j++) {
              currentRangeJson = rangeValues.getJSONObject(j);
              from = currentRangeJson.getInt("from");
              to = currentRangeJson.getInt("to");

              intRanges[j] = new IntRange(from, to);

              range.put(key, intRanges);
            }
          } else if (obj instanceof String) {
            metadata.put(key, (String) obj);
          }
          // Values of any other type are skipped.
        }

        childNode = new PackageNode(currentIdentifier, metadata, range);

        if (currentJson.has("packages")) {
          // Nested "packages" become children of this node. A bad entry inside only shortens that
          // nested list.
          List<PackageNode> childList = parsePackages(currentJson.getJSONArray("packages"));

          childNode.addChildren(childList);
        }

        packageList.add(childNode);
      }
    } catch (JSONException e) {
      // Badly formed package, the packages parsed so far are returned.
    }

    return packageList;
  }
}
