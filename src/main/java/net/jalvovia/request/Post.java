/*
 * Builds an HttpRequest preset to the POST method for the given URI.
 */
package net.jalvovia.request;

import java.net.URI;

public class Post extends HttpRequest {
    public Post(URI uri) {
        super();
        this.setMethod("POST");
        this.setUri(uri);
    }
}
