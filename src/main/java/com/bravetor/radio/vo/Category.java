/*
 * Value holder for a category with an id, name, description, amount and title. It is created only
 * through makeDefaultInstance, with empty strings and zero numbers, and then filled in with
 * setters.
 */
package com.bravetor.radio.vo;

public final class Category {

    private final static String CLASS_NAME = Category.class.getSimpleName();

    private int mId;
    private String mName;
    private String mDescription;
    private int mAmount;
    private String mTitle;

    /**
     * The constructor is private so instances come from makeDefaultInstance, and the numeric
     * fields start at 0.
     */
    private Category() {
        mName = "";
        mDescription = "";
        mTitle = "";
    }

    //===========================================================================
    // Getters & Setters
    //===========================================================================

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        // A null name is stored as "", so getName never returns null.
        this.mName = mName == null ? "" : mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        // Unlike setName, a null description is kept, so getDescription may return null after this
        // call.
        this.mDescription = description;
    }

    public int getAmount() {
        return mAmount;
    }

    public void setAmount(int amount) {
        this.mAmount = amount;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        // The title is stored as given, including null.
        this.mTitle = title;
    }

    //===========================================================================
    // Default instance
    //===========================================================================

    public static Category makeDefaultInstance() {
        return new Category();
    }

}
