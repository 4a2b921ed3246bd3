/*
 * Keeps the set of in-flight Apache HTTP requests so they can all be aborted together. reset must
 * be called before any request is added, since the set starts null, and it drops whatever was
 * tracked. cancel aborts every tracked request but leaves them in the set.
 */
package com.lanvanex.fello_play.sdk;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Class to keep track of HTTP requests being performed
 *
 */
class RequestTracker {

    private Set<HttpUriRequest> requests = null;

    public void reset() {
        requests = new HashSet<HttpUriRequest>();
    }

    public void cancel() {
        abortAll();
    }

    public synchronized void addRequest(HttpUriRequest request) {
        requests.add(request);
    }

    public synchronized void removeRequest(HttpUriRequest request) {
        requests.remove(request);
    }

    public synchronized void abortAll() {
        for (HttpUriRequest request : requests) {
            request.abort();
        }
    }
}
