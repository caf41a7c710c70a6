/*
 * Builds an HttpRequest preset to the DELETE method for the given URI.
 */
package net.jalvovia.request;

import java.net.URI;

public class Delete extends HttpRequest {
    public Delete(URI uri) {
        super();
        this.setMethod("DELETE");
        this.setUri(uri);
    }
}
