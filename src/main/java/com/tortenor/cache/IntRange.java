package com.tortenor.cache;

/**
 * A range item that provides two values.
 */
public final class IntRange {
  /**
   * Fixed at construction, with no check that from is not greater than to.
   */
  private final int from;
  private final int to;

  /**
   * Create a new IntRange object with from and to values provided.
   *
   * @param from value for from.
   * @param to   value for to.
   */
  public IntRange(int from, int to) {
    this.from = from;
    this.to = to;
  }
}
