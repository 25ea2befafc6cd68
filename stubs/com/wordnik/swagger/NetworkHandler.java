/*
 * Stand-in for the generated clients' request holder (com.wordnik.swagger): keeps the body, header
 * and query parameters a request is built with. Every handler made is kept, in order.
 */
package com.wordnik.swagger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NetworkHandler {

    public static final List<NetworkHandler> built = Collections.synchronizedList(new ArrayList<NetworkHandler>());

    public Map<String, Object> body;
    public Map<String, String> headerParams;
    public Map<String, String> queryParams;

    public NetworkHandler() {
        built.add(this);
    }

    public void setBody(Map<String, Object> body) {
        this.body = body;
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }
}
