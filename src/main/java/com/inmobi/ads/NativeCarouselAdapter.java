/*
 * A pager adapter that builds one card view per data-model card and adds it to the pager at once.
 * It binds the card's contents later on the main thread, waiting longer the farther the page is
 * from the binder's current position. Pending bind runnables are stored by position so that
 * destroyItem and destroy can cancel them, and the destroyed flag stops any bind that still runs.
 * Views removed from the pager are handed back to the binder's recycler.
 */
package com.inmobi.ads;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

final class NativeCarouselAdapter extends PagerAdapter implements Destroyable {
    private static final String TAG = "NativeCarouselAdapter";
    /**
     * Every adapter instance shares this main-looper handler, so callbacks are removed by their
     * exact runnable.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    boolean destroyed;
    @NonNull
    SparseArray<Runnable> pendingRunnables = new SparseArray<>();
    @NonNull
    private final NativeDataModel dataModel;
    NativeViewBinder listener;

    NativeCarouselAdapter(@NonNull NativeDataModel dataModel, @NonNull NativeViewBinder listener) {
        this.dataModel = dataModel;
        this.listener = listener;
    }

    @Override
    public final int getItemPosition(Object object) {
        // Returns POSITION_NONE for views without an Integer tag, so the pager drops them on
        // notifyDataSetChanged. Otherwise the tag set in instantiateItem is returned.
        int position = POSITION_NONE;
        Object tag = object == null ? null : ((View) object).getTag();
        if (tag != null && (tag instanceof Integer)) {
            position = ((Integer) tag).intValue();
        }
        return position;
    }

    @Override
    public final int getCount() {
        return this.dataModel.getCardCount();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the card view itself, as returned by instantiateItem.
        return view.equals(object);
    }

    @Override
    @TargetApi(21)
    public final Object instantiateItem(final ViewGroup container, int position) {
        final ContainerAsset card = this.dataModel.getCard(position);
        // A position with no card yields null, and nothing is added to the container.
        if (card == null) {
            return null;
        }
        final ViewGroup cardView = this.listener.inflateCard(container, card);
        // For example, with the current page at 2, page 5 waits 150 ms and page 2 itself binds
        // after 0 ms.
        int delay = 50 * Math.abs(this.listener.currentPosition - position);
        // Binds the card's views after a delay that grows with its distance from the current page
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                if (!NativeCarouselAdapter.this.destroyed) {
                    NativeViewFactory.bindCardView(NativeCarouselAdapter.this.listener, cardView, container, card);
                }
            }
        };
        this.pendingRunnables.put(position, runnable);
        handler.postDelayed(runnable, delay);
        cardView.setLayoutParams(NativeViewFactory.getLayoutParams(card, container));
        cardView.setTag(Integer.valueOf(position));
        container.addView(cardView);
        return cardView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, final Object object) {
        container.removeView((View) object);
        // Cancels this position's bind if it has not yet run.
        Runnable runnable = this.pendingRunnables.get(position);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            NativeViewFactory.class.getSimpleName();
        }
        // Recycling is posted to the handler, so it happens after destroyItem returns.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                NativeCarouselAdapter.this.listener.viewRecycler.recycle((View) object);
            }
        });
    }

    @Override
    public final void destroy() {
        // Set before the callbacks are removed, so a bind that runs anyway skips its work.
        this.destroyed = true;
        int size = this.pendingRunnables.size();
        for (int i = 0; i < size; i++) {
            handler.removeCallbacks(this.pendingRunnables.get(this.pendingRunnables.keyAt(i)));
        }
        this.pendingRunnables.clear();
    }
}
