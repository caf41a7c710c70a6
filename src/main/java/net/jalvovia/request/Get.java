/*
 * Builds an HttpRequest preset to the GET method for the given URI.
 */
package net.jalvovia.request;

import java.net.URI;

public class Get extends HttpRequest {
    public Get(URI uri) {
        super();
        this.setMethod("GET");
        this.setUri(uri);
    }
}
