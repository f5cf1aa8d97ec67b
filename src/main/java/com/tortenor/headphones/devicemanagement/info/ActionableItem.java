package com.tortenor.headphones.devicemanagement.info;

/**
 * Represents an actionable item
 */
public interface ActionableItem<T> extends ListItem<T> {
}
