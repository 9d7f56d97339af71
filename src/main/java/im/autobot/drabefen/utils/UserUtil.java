/*
 * Reads the logged-in user from the object stored in file "USER" under key "PHONE", and returns
 * null when no user is stored or the stored phone is empty.
 */
package im.autobot.drabefen.utils;

import android.text.TextUtils;

import im.autobot.drabefen.bean.User;

public class UserUtil {

    public static User getLoginUser(){
        User user = (User) SharedPreferenceUtil.getObject("USER","PHONE");
        if(user == null || TextUtils.isEmpty(user.getPhone())){
            return null;
        }

        return user;
    }

}
