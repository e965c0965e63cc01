/*
 * Builds the picture location by appending the username, or the uid when the username is null, to
 * Const.BASE_IMAGE_HEAD.
 */
package com.baidu.wearable.profile;

import com.quavitra.util.Const;

/**
 * Where an account's head picture is kept.
 */
public class AvatarUtil {

    /** The account's picture in the account server's head-picture folder, named after the account. */
    public static String getAvataImageUrl(String uid, String username) {
        return Const.BASE_IMAGE_HEAD + (username != null ? username : uid);
    }
}
