/*
 * A post made of a title, a media type and a PostContent. The type can be set here but has no
 * getter.
 */
package com.zalteno.socialhub.a;

public class Post
{
    public enum MediaType { IMAGE, VIDEO }

    private MediaType type;
    private String title;
    private PostContent content;

    public String getTitle() {
        return title;
    }

    public void setContent(PostContent content) {
        this.content = content;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PostContent getContent() {
        return content;
    }
}
