/*
 * Holds one review as plain strings, with a getter and setter per field and no other logic.
 * is_like and rating stay as the text the reply sends, so any comparison or arithmetic on them
 * needs parsing by the caller.
 */
package com.pritedex.moviereviewtrailer;

/**
 * One review of a video, from the "rating" array of the detail reply.
 */
public class CommentPOJO {
    private String user_id;
    private String name;
    private String comment;
    /**
     * Kept as text; in the reviews the tests post, 1 counts as a like and 0 as a dislike.
     */
    private String is_like;
    private String rating;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
