/*
 * A container asset that holds child NativeAssets in an array and counts them with childCount. It
 * can be iterated in insertion order, and its asset name marks it as the root or as a scrollable
 * card.
 */
package com.inmobi.ads;

import java.util.Iterator;

import org.json.JSONObject;

public final class ContainerAsset extends NativeAsset implements Iterable<NativeAsset> {
    long containerId = 0;
    NativeAsset[] children;
    int childCount;
    int capacity;

    /**
     * Walks children from index 0 up to childCount; remove is unsupported.
     */
    private final class ChildIterator implements Iterator {
        private int index;

        public ChildIterator() {
            this.index = 0;
        }

        @Override
        public final boolean hasNext() {
            // Bounded by childCount rather than children.length, because array slots past the
            // count hold no children.
            return this.index < ContainerAsset.this.childCount;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return ContainerAsset.this.children[this.index++];
        }
    }

    public ContainerAsset(String containerType, String group, AssetStyle assetStyle, NativeTracker[] tracker, int displayOrder, JSONObject jsonObject, int maxFetchCount) {
        super(containerType, group, AssetType.ASSET_TYPE_CONTAINER, assetStyle, tracker);
        this.assetJson = jsonObject;
        // Starts with a single slot and a count of zero; capacity takes the max fetch count.
        this.children = new NativeAsset[1];
        this.displayOrder = displayOrder;
        this.childCount = 0;
        this.capacity = maxFetchCount;
    }

    @Override
    public final Iterator<NativeAsset> iterator() {
        return new ChildIterator();
    }

    public ContainerAsset(String containerType, String group, AssetStyle assetStyle, int displayOrder, JSONObject jsonObject, int maxFetchCount) {
        this(containerType, group, assetStyle, new NativeTracker[0], displayOrder, jsonObject, maxFetchCount);
    }

    public final NativeAsset getChild(int index) {
        // An out-of-range index returns null instead of throwing, so getChild(0) on an empty
        // container gives null.
        if (index < 0 || index >= this.childCount) {
            return null;
        }
        return this.children[index];
    }

    public final boolean isRoot() {
        // The match ignores case, so "ROOT" and "Root" both count as root.
        return "root".equalsIgnoreCase(this.assetName);
    }

    public final boolean isScrollable() {
        return "card_scrollable".equalsIgnoreCase(this.assetName);
    }
}
