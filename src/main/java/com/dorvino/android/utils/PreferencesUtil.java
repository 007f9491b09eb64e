/*
 * Reads and writes values in the application's default shared preferences, committing each write
 * synchronously. Getters fall back to an empty string or a fixed boolean when a key is absent.
 * clearData() removes every key, including the order contact details and both flags.
 */
package com.dorvino.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvino.android.Application;

/**
 * Preferences辅助类
 *
 */
public class PreferencesUtil {
    /**
     * Generic string store under any key; the value parameter is stored as given, whatever it
     * holds.
     */
    public static final void saveValue(String key, String time){
        getSharedPreferences().edit().putString(key, time).commit();
    }

    public static final String getValue(String key){
        return getSharedPreferences().getString(key, "");
    }

    /**
     * Reads false until saveGuideEnable has run once, and again after clearData.
     */
    public static final boolean hasGuideEnable(){
        return getSharedPreferences().getBoolean("guide_enable", false);
    }
    public static final void saveGuideEnable(){
        getSharedPreferences().edit().putBoolean("guide_enable", true).commit();
    }

    public static final void saveRecomUpdateTime(String time){
        getSharedPreferences().edit().putString("recom_update_time", time).commit();
    }
    public static final String getRecomUpdateTime(){
        return getSharedPreferences().getString("recom_update_time", "");
    }

    /**
     * The flag is inverted: an absent "ativate" key reads true, and saving stores false.
     * isActivateFlag therefore returns true until this runs, and again after clearData.
     */
    public static final void saveActivateFlag(){
        getSharedPreferences().edit().putBoolean("ativate", false).commit();
    }
    public static final boolean isActivateFlag(){
        return getSharedPreferences().getBoolean("ativate", true);
    }
    public static final void clearData(){
        getSharedPreferences().edit().clear().commit();
    }

    /**
     * Resolved on each call from Application.instance, which must be set before any method here
     * runs.
     */
    private static final SharedPreferences getSharedPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(Application.instance);
    }

    public static final void saveOrderUserName(String userName) {
        getSharedPreferences().edit().putString("order_username", userName).commit();
    }

    public static final String getOrderUserName() {
        return getSharedPreferences().getString("order_username", "");
    }
    public static final void saveOrderPhone(String phone) {
        getSharedPreferences().edit().putString("order_phone", phone).commit();
    }

    public static final String getOrderPhone() {
        return getSharedPreferences().getString("order_phone", "");
    }
    public static final void saveOrderAddress(String address) {
        getSharedPreferences().edit().putString("order_address", address).commit();
    }

    public static final String getOrderAddress() {
        return getSharedPreferences().getString("order_address", "");
    }

}
