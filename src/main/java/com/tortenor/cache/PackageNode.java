package com.tortenor.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Representation of a generic product node within a product tree.
 */
public final class PackageNode {
  /**
   * A human readable name for this product.
   */
  public String name;

  /**
   * A parent to this product within a tree.
   */
  private PackageNode parent;

  /**
   * products within the tree hierarchy sitting below this instance.
   */
  private Map<String, PackageNode> children;

  /**
   * Custom attributes used for comparisson between nodes.
   */
  private Map<String, String> metadata;

  /**
   * A possible range equivalent to metadata.
   */
  private Map<String, IntRange[]> ranges;

  /**
   * A product node representing product values within a tree.
   *
   * @param name A human readable name describing this product
   * @param metadata Custom metadata values used for comparison between nodes
   * @param ranges Custom range values used for comparison between nodes
   * @see PackageNode
   */
  public PackageNode(String name, Map<String, String> metadata,
      Map<String, IntRange[]> ranges) {
    this.name = name;
    // Both maps are copied, so later changes to the caller's maps do not reach the node. A null
    // map becomes an empty one.
    this.metadata = new HashMap<>();
    if (metadata != null) {
      this.metadata.putAll(metadata);
    }
    this.ranges = new HashMap<>();
    if (ranges != null) {
      this.ranges.putAll(ranges);
    }
    children = new HashMap<>();
  }

  /**
   * A product node representing product values within a tree.
   *
   * @param name A human readable name describing this product
   *
   * @see PackageNode
   */
  public PackageNode(String name) {
    this(name, null, null);
  }

  /**
   * Add a child {@link PackageNode} to {@link this#children}.
   *
   * @param node A product node to be added as child of this instance
   */
  private void addChild(PackageNode node) {
    String childName = node.name;
    // The first node with a given name wins. Later duplicates are ignored and their parent is left
    // unchanged.
    if (!children.containsKey(childName)) {
      // This link is what getMetadata follows upward.
      node.parent = this;
      children.put(childName, node);
    }
  }

  /**
   * Retrieve metadata of this package.
   * <p>
   * If not found, will be look into parent for value of metadata and can go up the tree
   * </p>
   *
   * @param key the key of the metadata to retrieve.
   * @return The metadata for the provided value.
   */
  public final String getMetadata(String key) {
    // The lookup climbs toward the root until some node holds the key, and returns null if none
    // does.
    String data = metadata.get(key);
    if (data == null && parent != null) {
      data = parent.getMetadata(key);
    }
    return data;
  }

  /**
   * Clear {@link #children} Map.
   */
  final void clearChildren() {
    children.clear();
  }

  /**
   * Add a all children nodes from {@code List} to {@link #children} Map.
   *
   * @param childList A list of {@link PackageNode} with values to add to {@link #children}
   */
  final void addChildren(List<PackageNode> childList) {
    for (PackageNode child : childList) {
      addChild(child);
    }
  }

  /**
   * Fetch the {@link PackageNode} which is a child of this instance.
   *
   * @param childName A human readable name representing to fetch from children
   * @return A {@link PackageNode} belonig to {@link this#children}
   */
  public final PackageNode findChild(String childName) {
    // Returns null when no child has that name.
    for (PackageNode node : children.values()) {
      if (node.name.equals(childName)) {
        return node;
      }
    }
    return null;
  }

  /**
   * Provides a list of children to this package.
   *
   * @return A list of all children nodes to this package
   */
  public final List<PackageNode> getChildren() {
    // A copy, so callers cannot change children through it. Its order follows HashMap iteration
    // and is unspecified.
    return new ArrayList<>(children.values());
  }
}
