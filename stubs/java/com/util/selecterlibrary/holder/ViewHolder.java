/*
 * Stand-in for com.util.selecterlibrary.holder.ViewHolder, from an unpublished city selector
 * library: the holder HeaderWrapperAdapter creates for its header rows.
 */
package com.util.selecterlibrary.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {
	public ViewHolder(View itemView) {
		super(itemView);
	}
}
