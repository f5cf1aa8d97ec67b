/*
 * Callbacks through which metadata sources report a loaded or cleared device list.
 */
package com.tortenor.headphones.sharedutilities.metadata;

import com.tortenor.cache.PackageNode;

import java.util.List;

public interface MetadataListener {
    void onMetadataLoaded(List<PackageNode> devices);
    void onMetadataCleared();
}
