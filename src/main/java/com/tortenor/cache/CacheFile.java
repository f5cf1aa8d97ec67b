package com.tortenor.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Representation of a {@code json} formatted {@code cache} file.
 *
 * @see MetadataFile
 */
public final class CacheFile {
  private final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(getClass());

  /**
   * A listener object which will be notified of progress
   * on the opening file contained in this CacheFile object.
   */
  public interface CacheListener {
    /**
     * Fires when the file has been parsed correctly.
     *
     * @param changed If the metadata differs from the one
     *                held before the update
     */
    void onResult(boolean changed);

    /**
     * Fires upon an error while updating the cache file.
     */
    void onError(Error error);
  }

  /**
   * A local cache file to represent remote state.
   */
  final File file;

  /**
   * A optional listener to notify of upadtes and errors as they happen.
   */
  CacheListener listener;

  /**
   * A {@link MetadataFile} instance parsed from {@link #file}.
   */
  MetadataFile metadata;

  /**
   * A fallback to default to if {@link #file} is not found.
   */
  private final MetadataFile fallback;

  /**
   * A local cache representation of remote state.
   *
   * @param cacheRoot The directory where to store the {@code cache.json} file
   */
  public CacheFile(MetadataFile fallbackMetadata, String cacheRoot) {
    fallback = fallbackMetadata;
    // The file name is fixed, so every CacheFile built with the same cacheRoot reads and writes
    // the same cache.json.
    file = new File(cacheRoot, "cache.json");
    // Loading happens in the constructor, so metadata is already set when the first caller reads
    // it.
    reload();
  }

  /**
   * Parse contents of {@link #file}.
   */
  final void reload() {
    // A readable file gives whatever parse returns, which is null if it does not parse. A missing
    // file gives the fallback, and any other read error gives null.
    try (FileInputStream input = new FileInputStream(file)) {
      metadata = MetadataFile.parse(input);
    } catch (FileNotFoundException e) {
      metadata = fallback;
    } catch (IOException e) {
      metadata = null;
    }
  }
}
