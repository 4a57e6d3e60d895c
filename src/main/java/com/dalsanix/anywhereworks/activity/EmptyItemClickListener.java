/*
 * Item listener that ignores both taps and long presses, so the attachment strip's touch helper
 * triggers no item action.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import recycler.ItemActionListener;

final class EmptyItemClickListener implements ItemActionListener
{
	@Override
	public final void onItemClick(final int position, final View view) {
	}

	@Override
	public final void onItemLongClick(final int position, final View view) {
	}
}
