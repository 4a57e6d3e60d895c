/*
 * Bridges the voice SDK's message callback to a suspended coroutine by resuming its continuation
 * with the incoming invite. It then logs the worker's callInvite field. A cancelled invite does
 * not resume the continuation.
 */
package com.dalsanix.voiceclientsdk.worker

import app.util.MiscUtils
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CallInviteListener(private val answerWorker: AnswerCallWorker, private val continuation: Continuation<CallInvite>) : MessageListener {
    override fun onCallInvite(callInvite: CallInvite) {
        continuation.resume(callInvite)
        MiscUtils.logInfo(answerWorker.logTag,"mCallInvite Value on onCallInvite"+answerWorker.callInvite)
    }

    /**
     * Leaves the continuation untouched, so a coroutine waiting on it stays suspended.
     */
    override fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, callException: CallException?) {
        // unused
    }
}
