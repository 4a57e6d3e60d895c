/*
 * Replays the HTTP requests stored in FailedRequestQueue, one at a time. It collects the responses
 * with status 200 or 201, removes them from the list and saves the rest back for a later retry.
 */
package com.dalsanix.anywhereworks.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util2.SentryReporting;
import app.util2.FailedRequestQueue;

public class RetryHttpRequestService extends IntentService {
	public RetryHttpRequestService() {
		super("RetryHttpRequestService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		FailedRequestQueue queue = new FailedRequestQueue();
		List<HttpHelper> requests = queue.getFailedRequests();

		// When the queue is null or empty, there is nothing to send, and the saved queue is not
		// rewritten.
		if (requests == null || requests.size() == 0) return;

		List<HttpHelper> success = new ArrayList<>();
		for (HttpHelper httpHelper : requests) {
			try {
				HttpHelper response = HttpSender.execute(httpHelper);

				if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
					success.add(response);
				}

			} catch (IOException e) {
				SentryReporting.SentryEventBuilder.reportException(e);
				e.printStackTrace();
			}
		}

		requests.removeAll(success);
		queue.saveFailedRequests(requests);
	}
}
