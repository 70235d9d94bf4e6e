/*
 * Stand-in for Naver's profile of a signed-in user (see NaverIdLoginSDK in com.navercorp.nid).
 */
package com.navercorp.nid.profile.data;

public class NidProfile {
    private final String id;
    private final String email;
    private final String gender;

    public NidProfile(String id, String email, String gender) {
        this.id = id;
        this.email = email;
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }
}
