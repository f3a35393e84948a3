/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; makes the card views of a carousel, reusing the views of cards that left it.
 */
package com.inmobi.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

final class NativeViewBinder {
    int currentPosition;
    final ViewRecycler viewRecycler = new ViewRecycler();

    ViewGroup inflateCard(ViewGroup parent, ContainerAsset card) {
        ViewGroup cardView = viewRecycler.obtain();
        return cardView != null ? cardView : new FrameLayout(parent.getContext());
    }

    static final class ViewRecycler {
        private final List<ViewGroup> views = new ArrayList<>();

        void recycle(View view) {
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
                views.add((ViewGroup) view);
            }
        }

        ViewGroup obtain() {
            return views.isEmpty() ? null : views.remove(views.size() - 1);
        }
    }
}
