/*
 * Binds an EditProfileActivity, a RecyclerView and a PhoneNumberClickListener to ClickableAdapter
 * and adds no behaviour of its own.
 */
package com.dalsanix.anywhereworks.activity

import androidx.recyclerview.widget.RecyclerView
import recycler.ClickableAdapter

class PhoneNumberAdapter(
    activity: EditProfileActivity,
    recyclerView: RecyclerView,
    listener: PhoneNumberClickListener
) : ClickableAdapter(activity, recyclerView, listener)
