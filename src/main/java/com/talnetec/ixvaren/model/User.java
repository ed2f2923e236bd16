/*
 * Holds a user's profile as parsed from JSON; defaultOrgId is the only field with a setter.
 * UserDao stores the whole object as Gson JSON, and RecentlyContactDao gets its rows' ids through
 * getId.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User extends BaseModel {
    /**
     * When the JSON lacks it, Gson leaves it 0, as it does every int count here; UserDao writes it
     * to the id column.
     */
    private int id;
    @SerializedName("user_name")
    private String userName;
    /**
     * 1 for a teacher, who may create course groups.
     */
    @SerializedName("user_type")
    private int userType;
    private String identity;
    private String college;
    private String face;
    private String email;
    private int sex;
    private String province;
    private String city;
    private String mood;
    private String birthday;
    @SerializedName("zdybh")
    private String instructorCode;
    @SerializedName("zdy")
    private String instructorName;
    @SerializedName("bzrbh")
    private String headTeacherCode;
    @SerializedName("bzr")
    private String headTeacherName;
    @SerializedName("weibo_count")
    private int weiboCount;
    @SerializedName("following_count")
    private int followingCount;
    @SerializedName("follower_count")
    private int followerCount;
    @SerializedName("fav_count")
    private int favCount;
    @SerializedName("default_org_id")
    private int defaultOrgId;
    /**
     * Left null when the JSON has no organizations key, so callers must check before looping.
     */
    private List<Organization> organizations;

    public int getId() {
        return id;
    }

    /**
     * Read by LiveRoom's search and by ContactAdapterInTab's rows; it may be null, which the
     * search checks.
     */
    public String getUserName() {
        return userName;
    }

    public int getUserType() {
        return userType;
    }

    public String getIdentity() {
        return identity;
    }

    public String getCollege() {
        return college;
    }

    public String getFace() {
        return face;
    }

    public String getEmail() {
        return email;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getMood() {
        return mood;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getInstructorCode() {
        return instructorCode;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public String getHeadTeacherCode() {
        return headTeacherCode;
    }

    public String getHeadTeacherName() {
        return headTeacherName;
    }

    public int getWeiboCount() {
        return weiboCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFavCount() {
        return favCount;
    }

    public int getDefaultOrgId() {
        return defaultOrgId;
    }

    /**
     * Changes this object only; the copy UserDao stores changes only when saveUser runs again with
     * it, since getLoginedUser parses a fresh User from the stored JSON each time.
     */
    public void setDefaultOrgId(int defaultOrgId) {
        this.defaultOrgId = defaultOrgId;
    }

    /**
     * Returns the field itself, so changes to the list change this user.
     */
    public List<Organization> getOrganizations() {
        return organizations;
    }
}
