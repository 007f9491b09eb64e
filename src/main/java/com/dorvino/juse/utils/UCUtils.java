/*
 * Validates user-entered passwords, phone numbers and emails with length checks and regular
 * expressions, and keeps login and checkout state in preferences through DataUtils. The login
 * receipt is stored as a string under the cookie key and parsed on demand into a LoginResponse
 * held in a static cache; saveCookie and removeCookie drop that cache so the next getCookie
 * reparses. Checkout fields are plain preference accessors; clearSubmitParam resets them, and
 * checkSubmitParam reports whether all required ones are filled.
 */
package com.dorvino.juse.utils;

import android.text.TextUtils;

import com.dorvino.juse.domain.response.LoginResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 用户中心公用工具类
 */
public class UCUtils {

    /** 使用余额类型 */
    public static final int CARD_TYPE_USE_MONEY = 1;
    /** 使用储值卡类型 */
    public static final int CARD_TYPE_USE_CARD = 2;
    /** 使用优惠券类型 */
    public static final int CARD_TYPE_USE_COUPON = 3;
    
    /** 登录的回执 */
    private static LoginResponse loginResponse;

    /**
     * 校验密码
     */
    public static boolean checkPassword(String password) {
    	// Accepts lengths 6 to 16 inclusive; null or empty fails through TextUtils.isEmpty before
    	// length is read, e.g. a 5-character string returns false and a 16-character one true.
    	boolean isOK = true;
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            isOK = false;
        }
        return isOK;
    }

    /**
     * 校验手机
     * 
     * @param mobileNo
     */
    public static boolean checkPhoneNumber(String mobileNo) {
        // matches() requires the whole string to fit, so it must be exactly 11 digits starting
        // with 1: 10000000000 passes, while a leading +86 or a space fails. The pattern is
        // compiled on every call.
        Pattern p = Pattern.compile("1\\d{10}");
        Matcher m = p.matcher(mobileNo);
        return m.matches();
    }

    /**
     * 验证固定电话
     * 
     * @param phoneNumber
     */
    public static boolean checkTeleNumber(String phoneNumber) {
        // Digits only, 7 to 11 of them; separators make it fail, e.g. 0101234567 passes but
        // 010-1234567 does not.
        Pattern p = Pattern.compile("[0-9]{7,11}");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * 验证邮箱
     * 
     * @param email
     */
    public static boolean checkEmail(String email) {
        boolean isValid = false;
        // A string made only of Chinese characters is rejected before the regex runs; mixed text
        // still reaches the regex, where \w does not match those characters.
        if (!checkChinese(email)) {
            Pattern p = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$");
            Matcher m = p.matcher(email);
            isValid = m.matches();
        }
        return isValid;
    }

    /**
     * 验证中文
     * 
     * @param str
     */
    public static boolean checkChinese(String str) {
        // The + needs at least one character, so an empty string returns false; only characters
        // U+4E00 to U+9FA5 are allowed, and any other character, a space included, fails the whole
        // match.
        return str.matches("^[\u4E00-\u9FA5]+$");
    }
    
    /**
     * 保存cookie（登录成功的回执）
     * @param cookie
     */
    public static void saveCookie(String cookie){
        // The preference is written before the cache is cleared, so a following getCookie reads
        // the new value.
        DataUtils.getInstance().setPreferences("cookie", cookie);
        // Any new cookie drops the cache so that getCookie reads again; getCookie only parses when
        // the cache is null.
        if (TextUtils.isEmpty(cookie)) {
            loginResponse = null;
        }else{
            loginResponse = null;
            // A new non-empty login also resets the checkout fields to their defaults, so details
            // entered before it do not carry over.
            clearSubmitParam();
        }
    }
    
    /**
     * 获取cookie（登录成功的回执）
     */
    public static LoginResponse getCookie(){
        // Parses only on a cache miss; the result stays cached until saveCookie or removeCookie
        // sets it back to null.
        if (UCUtils.loginResponse == null) {
            // The empty string written by removeCookie is treated like a missing key by the
            // isEmpty check below, so either way null is returned.
            String cookie = DataUtils.getInstance().getPreferences("cookie", null);
            if (!TextUtils.isEmpty(cookie)) {
                try {
                    UCUtils.loginResponse = (LoginResponse) JsonUtil.parse("login", cookie);
                } catch (JSONException e) {
                    // On a parse failure the cache stays null, so this call returns null and the
                    // next call parses the same stored text again.
                    e.printStackTrace();
                }
            }
        }
        return loginResponse;
    }
    
    /**
     * 检查提交的参数完整性
     */
    public static boolean checkSubmitParam(){
        // All eight must be non-empty; pay and post mode fall back to non-empty defaults, so after
        // clearSubmitParam this returns false until name, phone and the four address parts are
        // set.
        return !TextUtils.isEmpty(getName())
                && !TextUtils.isEmpty(getPhone())
                && !TextUtils.isEmpty(getProvince())
                && !TextUtils.isEmpty(getCity())
                && !TextUtils.isEmpty(getCounty())
                && !TextUtils.isEmpty(getStreet())
                && !TextUtils.isEmpty(getPayMode())
                && !TextUtils.isEmpty(getPostMode());
    }
    
    /**
     * 清除提交时的参数
     */
    public static void clearSubmitParam(){
        // Card code, card password, coupon code, use money, card type and remark are not reset
        // here.
        setName("");
        setPhone("");
        setProvince("");
        setCity("");
        setCounty("");
        setStreet("");
        // Pay and post mode are reset to the same defaults their getters fall back to, not to
        // empty strings.
        setPayMode("货到付款");
        setPostMode("送货上门");
    }
    
    public static String getName(){
        return DataUtils.getInstance().getPreferences("name", "");
    }
    
    public static void setName(String name){
        DataUtils.getInstance().setPreferences("name", name);
    }
    
    public static String getPhone(){
        return DataUtils.getInstance().getPreferences("phone", "");
    }
    
    public static void setPhone(String phone){
        DataUtils.getInstance().setPreferences("phone", phone);
    }
    
    public static String getProvince(){
        return DataUtils.getInstance().getPreferences("province", "");
    }
    
    public static void setProvince(String province){
        DataUtils.getInstance().setPreferences("province", province);
    }
    
    
    public static String getCity(){
        return DataUtils.getInstance().getPreferences("city", "");
    }
    
    public static void setCity(String city){
        DataUtils.getInstance().setPreferences("city", city);
    }
    
    public static String getCounty(){
        return DataUtils.getInstance().getPreferences("county", "");
    }
    
    public static void setCounty(String county){
        DataUtils.getInstance().setPreferences("county", county);
    }
    
    public static String getStreet(){
        return DataUtils.getInstance().getPreferences("street", "");
    }
    
    public static void setStreet(String street){
        DataUtils.getInstance().setPreferences("street", street);
    }
    
    public static String getPayMode(){
        return DataUtils.getInstance().getPreferences("payMode", "货到付款");
    }
    
    public static void setPayMode(String payMode){
        DataUtils.getInstance().setPreferences("payMode", payMode);
    }
    
    public static String getPostMode(){
        return DataUtils.getInstance().getPreferences("postMode", "送货上门");
    }
    
    public static void setPostMode(String postMode){
        DataUtils.getInstance().setPreferences("postMode", postMode);
    }
    
    public static String getCardCode() {
        return DataUtils.getInstance().getPreferences("cardCode", "");
    }

    public static void setCardCode(String cardCode) {
        DataUtils.getInstance().setPreferences("cardCode", cardCode);
    }
    
    public static String getCardPw() {
        return DataUtils.getInstance().getPreferences("cardPw", "");
    }

    public static void setCardPw(String cardPw) {
        DataUtils.getInstance().setPreferences("cardPw", cardPw);
    }
    
    public static String getCouponCode() {
        return DataUtils.getInstance().getPreferences("couponCode", "");
    }

    public static void setCouponCode(String couponCode) {
        DataUtils.getInstance().setPreferences("couponCode", couponCode);
    }
    
    public static int getUseMoney() {
        return DataUtils.getInstance().getPreferences("useMoney", 0);
    }

    public static void setUseMoney(int useMoney) {
        DataUtils.getInstance().setPreferences("useMoney", useMoney);
    }
    
    public static int getCardType() {
        // Returns 0 when never set, which is none of the CARD_TYPE_ constants 1 to 3.
        return DataUtils.getInstance().getPreferences("cardType", 0);
    }

    public static void setCardType(int cardType) {
        DataUtils.getInstance().setPreferences("cardType", cardType);
    }
    
    public static String getRemark(){
        return DataUtils.getInstance().getPreferences("remark", "");
    }
    
    public static void setRemark(String remark){
        DataUtils.getInstance().setPreferences("remark", remark);
    }
    
    /**
     * 退出登录
     */
    public static void removeCookie(){
        // Stores an empty string rather than deleting the key; getCookie treats empty as logged
        // out.
        DataUtils.getInstance().setPreferences("cookie", "");
        clearSubmitParam();
        loginResponse = null;
    }
    
}
