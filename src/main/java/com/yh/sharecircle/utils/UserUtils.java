/*
 * Reads the logged-in user cached by Hawk under the key "user" and derives a login flag, user id,
 * profile and vip type string from it. When no entry is stored, the user counts as logged out.
 */
package com.yh.sharecircle.utils;

import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.model.UserModel;

public class UserUtils {

    public static boolean isUserLogin(){
       UserModel user =  Hawk.get("user");
        return user != null;
    }
    public static String getUserId(){
        // Stays empty when nobody is logged in, so callers get "" rather than null.
        String  mu_id ="";
        UserModel user =  Hawk.get("user");
        if(user != null){
            mu_id = user.getMu_id();
        }
        return mu_id;
    }

    public static UserModel getUserInfo(){
        // Callers get an empty model instead of null when no user is stored.
        UserModel user = new UserModel();
        if(Hawk.get("user") != null){
            user  =Hawk.get("user");
        }
        return user;
    }

    /**
     * Returns "2" only for a logged-in user whose is_vip equals "1" and whose "line" entry is
     * missing or equals "2"; e.g. is_vip "1" with line "1" gives "1". Every other path gives "1".
     */
    public static String getVipType(){
        String vip;
        if(UserUtils.isUserLogin()){
            // 确保有会员资格
            if (UserUtils.getUserInfo().getIs_vip().equals("1")) {
                if (Hawk.get("line") != null) {
                    if (Hawk.get("line").equals("2")) {
                        vip = "2";
                    } else {
                        vip = "1";
                    }
                } else {
                    vip = "2";
                }
            } else {
                vip = "1";
            }

        }else{
            vip = "1";
        }
        return vip;
    }
}
