package com.tortenor.url;

import java.net.URL;

public final class UrlHolder {
  /**
   * A url held onto.
   */
  public URL url;

  /**
   * Constructor for the holder.
   *
   * @param url A url to store.
   */
  public UrlHolder(URL url) {
    this.url = url;
  }

  @Override
  public final String toString() {
    // Throws NullPointerException when url is null, because url.toString() is called directly.
    return String.format(
      "%1s Object {URL : %2s}",
      getClass().getName(),
      url.toString()
    );
  }
}
