/*
 * Holds a post's title, body and url. Only the body can be read back here.
 */
package com.zalteno.socialhub.a;

public class PostContent
{
    private String title;
    private String body;
    private String url;


    public String getBody() {
        return body;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
