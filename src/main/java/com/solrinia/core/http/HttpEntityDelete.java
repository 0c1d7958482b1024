/*
 * A DELETE request that, unlike HttpClient's own HttpDelete, can carry an entity, so RequestBase
 * can give a DELETE a body.
 */
package com.solrinia.core.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpEntityDelete extends HttpEntityEnclosingRequestBase {

    public final static String METHOD_NAME = "DELETE";

    public HttpEntityDelete() {
        super();
    }

    public HttpEntityDelete(final URI uri) {
        super();
        setURI(uri);
    }

    /**
     * @throws IllegalArgumentException
     *             if the uri is invalid.
     */
    public HttpEntityDelete(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        // The method name goes on the request line, while the entity support comes from the
        // superclass.
        return METHOD_NAME;
    }

}
