/*
 * Shows the invite-people response screen with a fixed title and two buttons, each click listener
 * receiving this activity and a numeric code.
 */
package com.dalsanix.anywhereworks.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import databinding.ActivityInviteFlowResponseBinding
import app.listeners.ActivityDispatchClickListener
import app.listeners.ActivityNavigationClickListener

class InviteFlowResponseActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Setting the transition right after super.onBackPressed makes the exit use the pop slide
        // animations instead of the default ones.
        overridePendingTransition(R.anim.slide_pop_enter, R.anim.slide_pop_exit)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val binding = ActivityInviteFlowResponseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val titleText = "Invite People"
        binding.title.text = titleText

       binding.navigationButton.setOnClickListener(ActivityNavigationClickListener(this,9))
       binding.dispatchButton.setOnClickListener(ActivityDispatchClickListener(this,7))
    }
}
