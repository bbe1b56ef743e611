/*
 * Holds one liker's id and name as plain text, with a getter and setter per field and no other
 * behavior.
 */
package com.pritedex.moviereviewtrailer;

/**
 * One user who liked a video, from the "likers" array of the detail reply.
 */
public class LikesPOJO {
    private String user_id;
    private String name;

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
}
