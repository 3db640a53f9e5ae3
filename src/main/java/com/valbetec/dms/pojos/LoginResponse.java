/*
 * Adds the "User" object to what BasicResponse parses; getUser is null when the reply left "User"
 * out.
 */
package com.valbetec.dms.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a login. On success "User" holds the logged-in user's profile and rights; on a wrong
 * password (SD205) it may hold only the attempt counts.
 */
public class LoginResponse extends BasicResponse {

    @Expose
    @SerializedName("User")
    private User user;

    public User getUser() {
        return user;
    }
}
