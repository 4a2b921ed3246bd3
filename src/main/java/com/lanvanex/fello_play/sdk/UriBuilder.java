/*
 * Joins a host and a path into a URI string with no separator, so hosts must end in a slash; a
 * missing host or path raises URISyntaxException.
 */
package com.lanvanex.fello_play.sdk;

import java.net.URISyntaxException;

class UriBuilder {
    private String host = null;
    private String path = null;
    private String query = "";

    public void setHost(String host) {
        this.host = host;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String build() throws URISyntaxException {
        if (host == null || path == null) {
            throw new URISyntaxException("", "");
        }
        return host + path + query;
    }
}
