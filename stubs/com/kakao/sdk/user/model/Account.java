/*
 * Stand-in for Kakao's account of a signed-in user (see UserApiClient in this folder's parent).
 */
package com.kakao.sdk.user.model;

public class Account {
    private final String email;
    private final String gender;

    public Account(String email, String gender) {
        this.email = email;
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }
}
