/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; builds a card's views from its assets: a text view for each text, an image view (loaded
 * with Picasso) for each image or icon, a nested layout for each container.
 */
package com.inmobi.ads;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

final class NativeViewFactory {

    static void bindCardView(NativeViewBinder binder, ViewGroup cardView, ViewGroup parent, ContainerAsset card) {
        cardView.removeAllViews();
        for (NativeAsset asset : card) {
            if (asset instanceof ContainerAsset) {
                ViewGroup child = new FrameLayout(cardView.getContext());
                bindCardView(binder, child, cardView, (ContainerAsset) asset);
                child.setLayoutParams(getLayoutParams(asset, cardView));
                cardView.addView(child);
            } else if (asset instanceof TextAsset) {
                TextView text = new TextView(cardView.getContext());
                text.setText(asset.assetValue);
                text.setLayoutParams(getLayoutParams(asset, cardView));
                cardView.addView(text);
            } else if (asset.assetValue != null && !asset.assetValue.isEmpty()) {
                ImageView image = new ImageView(cardView.getContext());
                image.setLayoutParams(getLayoutParams(asset, cardView));
                cardView.addView(image);
                Picasso.with(cardView.getContext()).load(asset.assetValue).into(image);
            }
        }
    }

    static ViewGroup.LayoutParams getLayoutParams(NativeAsset asset, ViewGroup parent) {
        AssetStyle style = asset.assetStyle;
        int width = style != null && style.extent.x > 0 ? style.extent.x : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = style != null && style.extent.y > 0 ? style.extent.y : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        if (style != null) {
            params.setMargins(style.margin.x, style.margin.y, style.margin.x, style.margin.y);
        }
        return params;
    }
}
