package com.tortenor.cache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the current state of the service software stack.
 * Also holds a tree structure representing the state of the stack.
 *
 * @see MetadataFile
 * @see PackageNode
 * @see CacheFile
 */
public final class CacheUpdater implements CacheFile.CacheListener {
  /**
   * Signals when an update is ready.
   */
  public interface UpdateListener {
    /**
     * Fires when the file has been parsed correctly.
     *
     * @param changed If the metadata differs from the one
     *                held before the update
     */
    void onUpdate(CacheUpdater updater, boolean changed);

    /**
     * Fires upon an error while updating the cache file.
     */
    void onError(Error error);
  }

  /**
   * A public public URL instance to check against.
   */
  private URL url;

  /**
   * A locally stored caches represtentation of the stack.
   */
  private CacheFile cacheFile;

  /**
   * A tree structure representing the state of the stack.
   */
  public PackageNode root;

  /**
   * A listener to call when all operations complete.
   */
  public UpdateListener listener;

  /**
   * An updater to keep a local metadata cache file
   * up to date with remote values.
   *
   * @param metadataUrl A public URL to a metadata file.
   * @param fallback A local fallback metadataFile.
   * @param cacheDirectory The location if the local cachefile.
   */
  public CacheUpdater(URL metadataUrl, MetadataFile fallback, String cacheDirectory) {
    this(metadataUrl, new CacheFile(fallback, cacheDirectory));
  }

  /**
   * An updater to keep a local metadata cache file
   * up to date with remote values.
   *
   * @param metadataUrl A public URL to a metadata file.
   * @param localCache A metadata file to look locally first.
   */
  private CacheUpdater(URL metadataUrl, CacheFile localCache) {
    url = metadataUrl;
    cacheFile = localCache;
    // The updater registers itself so that update() results pass through onResult and onError,
    // which refresh the tree before the outer listener hears of them.
    cacheFile.listener = this;
    root = new PackageNode("ROOT PACKAGE");
    // The tree is filled from the local cache or the fallback straight away, before any network
    // update.
    reloadPackages();
  }

  /**
   * Evict all child nodes and repopulate with contents of up to date cache.
   */
  private void reloadPackages() {
    // Children are cleared first so packages dropped from the metadata do not stay in the tree.
    root.clearChildren();

    // With no metadata, or no "packages" array, the tree is left empty.
    if (cacheFile.metadata != null && cacheFile.metadata.packages != null) {
      root.addChildren(cacheFile.metadata.packages);
    }
  }

  /**
   * Callback from {@link CacheFile#listener onError}.
   *
   * @param error A {@link CacheFile.CacheListener#onError CacheListener#onError}
   */
  @Override
  public final void onError(Error error) {
    if (listener != null) {
      listener.onError(error);
    }
  }

  /**
   * Update the {@see CacheFile} instance from
   * the metadata represented by the instances {@see URL}.
   *
   * @param userAgent used as a User-Agent header during HTTP communication
   */
  public final void update(String userAgent) {
    MetadataFile oldMetadata;
    HttpURLConnection connection;
    Error error;

    // Kept so the result can say whether the metadata changed.
    oldMetadata = cacheFile.metadata;
    connection = null;
    error = null;

    try {
      connection = (HttpURLConnection) url.openConnection();

      if (cacheFile.metadata != null) {
        // Sends the checksum of the current metadata. The 204 branch below treats that status as
        // "the cache is already current".
        connection.setRequestProperty("Metadata-Checksum", cacheFile.metadata.checksum);
      }

      if (userAgent != null) {
        connection.setRequestProperty("User-Agent", userAgent);
      }

      // An error status has its body on the error stream, and getInputStream would throw.
      try (InputStream response = connection.getResponseCode() >= 400
          ? connection.getErrorStream() : connection.getInputStream();
          BufferedInputStream input = new BufferedInputStream(response)) {
        int responseCode = connection.getResponseCode();

        switch (responseCode) {
          case 200: {
            // The body is copied to a side file in 1024-byte chunks, which then replaces the cache
            // file, so a failed read or write leaves the cache as it was.
            byte[] buffer = new byte[1024];
            int count;
            File part = new File(cacheFile.file.getPath() + ".part");

            try (FileOutputStream outputStream = new FileOutputStream(part)) {
              while ((count = input.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
              }
            } catch (FileNotFoundException e) {
              error = new Error("Failed to find output file: " + e.getMessage());
            } catch (IOException e) {
              error = new Error(
                  "Failed on read from metadata and write " + "to cache file: " + e.getMessage()
              );
            }
            if (error == null && !part.renameTo(cacheFile.file)) {
              error = new Error("Failed to replace the cache file with " + part);
            }

            // Runs even after an error, when the cache file is unchanged, so metadata is read from
            // it again. That may be the fallback, if the file is absent, or null.
            cacheFile.reload();

            break;
          }
          case 204: {
            // Cached value is up to date.
            break;
          }
          default: {
            // Any status other than 200 or 204 is reported as an error, and the cache file is not
            // rewritten.
            error = new Error("Failed to fetch cache.json - HTTP Error Code : "
                + responseCode);
          }
        }
      }
    } catch (IOException e) {
      error = new Error("Exception occurred reaching remote server:" + e.getMessage());
    } finally {
      // Released on every path, including exceptions thrown while reading.
      if (connection != null) {
        try {
          connection.disconnect();
        } catch (NullPointerException e) {
          // Ignored, the connection is released anyway.
        }
      }
    }

    // Checked after the exchange, so a null cache is reported even when HTTP succeeded, and it
    // replaces any earlier error message.
    if (cacheFile.metadata == null) {
      error = new Error("Unable to create MetadataFile from server response, update ignored");
    }

    // This listener is the updater itself, so onResult rebuilds the tree before the outer listener
    // is told.
    if (cacheFile.listener != null) {
      if (error == null) {
        // MetadataFile defines no equals, so this compares identity. Any reload creates a new
        // object and counts as changed, while a 204 keeps the same object and counts as unchanged.
        boolean updated = ((oldMetadata == null && cacheFile.metadata != null)
            || !oldMetadata.equals(cacheFile.metadata));
        cacheFile.listener.onResult(updated);
      } else {
        cacheFile.listener.onError(error);
      }
    }
  }

  /**
   * Callback from {@link CacheFile#listener onResult}.
   * Repopulates package tree to reflect up to date information
   *
   * @param changed {@link CacheFile.CacheListener#onResult(boolean) CacheListener#onResult}
   */
  @Override
  public final void onResult(boolean changed) {
    // The tree is rebuilt before onUpdate so the outer listener sees the new packages.
    reloadPackages();

    if (listener != null) {
      listener.onUpdate(this, changed);
    }
  }
}
