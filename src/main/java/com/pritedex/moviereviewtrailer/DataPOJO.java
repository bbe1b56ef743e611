/*
 * Holds one listed or searched video as plain text fields, each with a getter and setter and
 * nothing else. Any number in it, such as an average or a count, must be parsed by whoever reads
 * it. A field the reply leaves out stays null.
 */
package com.pritedex.moviereviewtrailer;

/**
 * One video of a list or search reply. The six credit fields hold the JSON text of their arrays.
 */
public class DataPOJO {
    /**
     * Two identifiers, vid and video_id, are kept side by side, and nothing here converts one into
     * the other.
     */
    private String vid;
    private String name;
    private String video_id;
    private String category;
    private String release_date;
    private String image;
    /**
     * average_review and the three total_ fields keep exactly the text of the reply, such as "4.0"
     * or "1". Showing them needs no formatting, but comparing or adding them needs parsing first.
     */
    private String average_review;
    private String total_comments;
    private String total_likes;
    private String total_reviews;
    /**
     * Each of these six holds a whole JSON array as one string. A reader must parse it as an array
     * before it can count or show the names, and null or empty text leaves nothing to parse.
     */
    private String directed_by;
    private String produced_by;
    private String starring;
    private String music_by;
    private String production_company;
    private String distributed_by;
    /**
     * country and language are single text values, unlike the credit fields above, so they can be
     * shown without parsing.
     */
    private String country;
    private String language;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRelease_date() {
        return release_date;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAverage_review() {
        return average_review;
    }

    public void setAverage_review(String average_review) {
        this.average_review = average_review;
    }

    public String getTotal_comments() {
        return total_comments;
    }

    public void setTotal_comments(String total_comments) {
        this.total_comments = total_comments;
    }

    public String getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    public String getTotal_reviews() {
        return total_reviews;
    }

    public void setTotal_reviews(String total_reviews) {
        this.total_reviews = total_reviews;
    }

    public String getDirected_by() {
        return directed_by;
    }

    public void setDirected_by(String directed_by) {
        this.directed_by = directed_by;
    }

    public String getProduced_by() {
        return produced_by;
    }

    public void setProduced_by(String produced_by) {
        this.produced_by = produced_by;
    }

    public String getStarring() {
        return starring;
    }

    public void setStarring(String starring) {
        this.starring = starring;
    }

    public String getMusic_by() {
        return music_by;
    }

    public void setMusic_by(String music_by) {
        this.music_by = music_by;
    }

    public String getProduction_company() {
        return production_company;
    }

    public void setProduction_company(String production_company) {
        this.production_company = production_company;
    }

    public String getDistributed_by() {
        return distributed_by;
    }

    public void setDistributed_by(String distributed_by) {
        this.distributed_by = distributed_by;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
