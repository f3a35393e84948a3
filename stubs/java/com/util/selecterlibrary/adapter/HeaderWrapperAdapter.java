/*
 * Stand-in for com.util.selecterlibrary.adapter.HeaderWrapperAdapter, from an unpublished city
 * selector library. Wraps an adapter and puts header rows above its items; a header row's view
 * type is its layout id, and onBindHeaderHolder binds it. Header rows are registered in
 * the headers map (layout id to data); the app registers none.
 */
package com.util.selecterlibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.util.selecterlibrary.holder.ViewHolder;

public abstract class HeaderWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected final SparseArray<Object> headers = new SparseArray<Object>();
	private final RecyclerView.Adapter inner;

	public HeaderWrapperAdapter(RecyclerView.Adapter inner) {
		this.inner = inner;
	}

	protected abstract void onBindHeaderHolder(ViewHolder holder, int position, int layoutId, Object data);

	public int getHeaderViewCount() {
		return headers.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getHeaderViewCount()) {
			return headers.keyAt(position);
		}
		return inner.getItemViewType(position - getHeaderViewCount());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (headers.indexOfKey(viewType) >= 0) {
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
		}
		return inner.onCreateViewHolder(parent, viewType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position < getHeaderViewCount()) {
			int layoutId = headers.keyAt(position);
			onBindHeaderHolder((ViewHolder) holder, position, layoutId, headers.get(layoutId));
			return;
		}
		inner.onBindViewHolder(holder, position - getHeaderViewCount());
	}

	@Override
	public int getItemCount() {
		return getHeaderViewCount() + inner.getItemCount();
	}
}
