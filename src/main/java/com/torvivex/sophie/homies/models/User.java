/*
 * User profile holding email, family, name, id, default image number, score and balance. The two
 * short constructors and setEmail store the email in lowercase.
 */
package com.torvivex.sophie.homies.models;

import java.util.List;

public class User {
    private String email;

    private String family;

    private String name;

    private String userID;

    private int defaultImg;

    private int score;

    private int balance;

    public User() { }

    /**
     * The email is lowercased, so it must not be null.
     */
    public User(String email, String name, String family) {
        this.email = email.toLowerCase();
        this.name = name;
        this.family = family;
    }

    public User(String email, String name, int defaultImg) {
        this.email = email.toLowerCase();
        this.name = name;
        this.defaultImg = defaultImg;
    }

    /**
     * The email is stored as given here and in the two constructors below, without lowercasing.
     */
    public User(String email, String family, int defaultImg, String name, List<String> idProduct) {
        this.email = email;
        this.family = family;
        this.defaultImg = defaultImg;
        this.name = name;
    }

    public User(String userID, int defaultImg, String email, String family, String name, int score) {
        this.userID = userID;
        this.defaultImg = defaultImg;
        this.email = email;
        this.family = family;
        this.name = name;
        this.score = score;
    }

    public User(String userID, int defaultImg, String email, String family, String name, int score, int balance) {
        this.userID = userID;
        this.defaultImg = defaultImg;
        this.email = email;
        this.family = family;
        this.name = name;
        this.score = score;
        this.balance = balance;
    }

    public int getDefaultImg() { return defaultImg; }

    public void setDefaultImg(int defaultImg) { this.defaultImg = defaultImg; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email.toLowerCase(); }

    public String getFamily() { return family; }

    public void setFamily(String family) { this.family = family; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getUserID() { return userID; }

    public void setUserID(String userID) { this.userID = userID; }

    public int getScore() { return score; }

    /**
     * Takes a Long and narrows it with intValue. A null argument throws, and values beyond the int
     * range are truncated. setScoreByInt sets the int directly.
     */
    public void setScore(Long score) { this.score = score.intValue(); }

    public void setScoreByInt(int score) { this.score = score; }

    public int getBalance() { return balance; }

    /**
     * Narrows the Long the same way setScore does.
     */
    public void setBalance(Long balance) { this.balance = balance.intValue(); }

    public void setBalanceByInt(int balance) { this.balance = balance; }

    /**
     * Copies all seven fields into a new User through the full constructor, so changes to the copy
     * don't touch this one.
     */
    @Override
    public User clone(){
        return new User(userID, defaultImg, email, family, name, score, balance);
    }

}
