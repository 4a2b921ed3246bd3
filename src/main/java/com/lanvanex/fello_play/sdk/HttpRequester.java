/*
 * Performs one blocking HTTP request and returns the body of a 2xx response as text, turning any
 * other status or I/O failure into RequestException. The request stays registered with the
 * RequestTracker while it runs and is removed afterwards, whatever the outcome.
 */
package com.lanvanex.fello_play.sdk;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class HttpRequester {
    String clientName = "HttpClient";

    public HttpRequester() {
        super();
    }

    public String execute(RequestTracker tracker, HttpUriRequest request) throws RequestException {
        String result;
        // A new client for every call, shut down in finally, so no connection state carries over
        // between requests.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        tracker.addRequest(request);

        try {
            HttpParams httpParameters = httpClient.getParams();
            // Connecting and reading each time out after 5000 ms, which surfaces as an
            // IOException.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);

            result = httpClient.execute(request, new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    int status = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    String httpEntityResponse = "";
                    if (entity != null) {
                        httpEntityResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                    }

                    // Only 200 to 299 counts as success; for example a 404 with body x throws
                    // RequestException with status 404 and result x.
                    if (status >= 200 && status < 300) {
                        return httpEntityResponse;
                    }
                    throw new RequestException("failed to request", status, httpEntityResponse);
                }
            });
        }
        catch (RequestException e) {
            throw e;
        }
        catch (IOException e) {
            throw new RequestException("failed to request", -1, "");
        }
        finally {
            httpClient.getConnectionManager().shutdown();
            tracker.removeRequest(request);
        }
        return result;
    }
}
