package com.dalsanix.anywhereworks.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import app.util2.FailedRequestQueue;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Replaying failed requests: one that still cannot be sent stays queued for the next retry. */
@RunWith(AppTestRunner.class)
public class RetryHttpRequestServiceTest {

  @Test
  public void aRequestThatCannotBeSentStaysQueued() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    HttpHelper request = new HttpHelper();
    request.setURL("https://api.company.example/v1/interactions/clear");
    request.setRequestMethod(HttpMethod.POST);
    request.setHeaders(Collections.singletonMap("Authorization", "Bearer t1"));
    request.setPayload("{\"ids\":[\"i1\"]}");
    new FailedRequestQueue().addFailedRequest(request);

    Robolectric.buildIntentService(RetryHttpRequestService.class, new Intent()).handleIntent();

    List<HttpHelper> queued = new FailedRequestQueue().getFailedRequests();
    assertEquals(1, queued.size());
    assertEquals("https://api.company.example/v1/interactions/clear", queued.get(0).getURL());
    assertEquals("POST", queued.get(0).getRequestMethod());
    assertEquals("{\"ids\":[\"i1\"]}", queued.get(0).getPayload());
  }
}
