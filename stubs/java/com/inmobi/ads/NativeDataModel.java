/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; a native ad's parsed content: its JSON, texts and root container. The carousel's cards are
 * the children of the root's scrollable container.
 */
package com.inmobi.ads;

import org.json.JSONObject;

final class NativeDataModel {
    final NativeAd nativeAd;

    NativeDataModel(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    static final class NativeAd {
        JSONObject json;
        Content content = new Content();
        ContainerAsset rootContainer;
    }

    static final class Content {
        String title;
        String description;
        String subtitle;
        String linkUrl;
        String body;
        float rating;
        boolean installable;
    }

    int getCardCount() {
        ContainerAsset cards = cardContainer();
        return cards == null ? 0 : cards.childCount;
    }

    ContainerAsset getCard(int index) {
        ContainerAsset cards = cardContainer();
        NativeAsset card = cards == null ? null : cards.getChild(index);
        return card instanceof ContainerAsset ? (ContainerAsset) card : null;
    }

    private ContainerAsset cardContainer() {
        if (nativeAd.rootContainer == null) {
            return null;
        }
        for (NativeAsset asset : nativeAd.rootContainer) {
            if (asset instanceof ContainerAsset && ((ContainerAsset) asset).isScrollable()) {
                return (ContainerAsset) asset;
            }
        }
        return null;
    }
}
