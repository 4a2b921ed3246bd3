/*
 * HTTP failure carrying the status code, or -1 when no response arrived, together with the
 * response body.
 */
package com.lanvanex.fello_play.sdk;

import org.apache.http.client.ClientProtocolException;

class RequestException extends ClientProtocolException {
    private int statusCode = -1;
    private String result;

    public RequestException(String message, int statusCode, String result) {
        super(message);
        this.statusCode = statusCode;
        this.result = result;
    }
}
