/*
 * Builds an HttpRequest preset to the PUT method for the given URI.
 */
package net.jalvovia.request;

import java.net.URI;

public class Put extends HttpRequest {
    public Put(URI uri) {
        super();
        this.setMethod("PUT");
        this.setUri(uri);
    }
}
