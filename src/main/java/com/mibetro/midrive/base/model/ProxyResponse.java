package com.mibetro.midrive.base.model;

/**
 * Result of a proxied request: the head, and the body text (null on failure).
 */
public class ProxyResponse {

    private ProxyResponseHead head;
    private String responseBody;

    public ProxyResponseHead getHead() {
        return head;
    }

    public void setHead(ProxyResponseHead head) {
        this.head = head;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
