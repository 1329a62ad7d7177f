/*
 * Stores the app's settings (balance, user and deposit status, token, car id, image paths, phone
 * number, order data and a few flags) in a private SharedPreferences file named "ucabconfig".
 * getInstance lazily creates one shared object. Each setter writes one key through the single
 * editor and commits at once. Each getter reads a key back with a fixed default. The application
 * object must already be published through YoucabApplication.setApp before the first construction,
 * because the context field is read from it then.
 */
package com.belleto.youcab;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Read when the object is built; if getApp() still returns null, the getSharedPreferences call
     * in the constructor throws a NullPointerException.
     */
    private Context context = YoucabApplication.getApp();
    private SharedPreferences sharedPrefs;
    /**
     * Shared by every setter; commit() writes synchronously on the calling thread, and its boolean
     * result is not checked anywhere here.
     */
    private SharedPreferences.Editor editor;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AppPrefs instance;

    public AppPrefs() {
        // On a newly built object this field is always null, so every construction opens the file
        // and makes a new editor.
        if(sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("ucabconfig", Context.MODE_PRIVATE);
            editor = sharedPrefs.edit();
        }
    }

    public static AppPrefs getInstance(){
        if(instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    public void setBalance(float balance) {
        editor.putFloat("balance", balance).commit();
    }

    public void setUserStatus(int userStatus){
        editor.putInt("userStatus", userStatus).commit();
    }

    public void setPriceFlushFrequency(long frequency) {
        editor.putLong("priceFlushFrequency", frequency).commit();
    }

    public void setToken(String token) {
        editor.putString("token", token).commit();
    }

    public void setReload(boolean isReload){
        editor.putBoolean("isReload", isReload).commit();
    }

    public String getToken(){
        // Returns an empty string rather than null when no token is stored, so the header built
        // from it in WebBaseActivity is never null.
        return sharedPrefs.getString("token", "");
    }

    public void setCarId(int carId) {
        editor.putInt("carId", carId).commit();
    }

    public void setProgressFlushFrequency(long progressFlushFrequency) {
        editor.putLong("progressFlushFrequency", progressFlushFrequency).commit();
    }

    public void setFirstImg(String firstImg){
        editor.putString("first_img", firstImg).commit();
    }

    public void setChecked(boolean checked) {
        editor.putBoolean("isChecked", checked).commit();
    }

    /**
     * -1 means no status has been stored yet.
     */
    public int getUserStatus(){ return sharedPrefs.getInt("userStatus", -1); }

    public void setDepositStatus(int depositStatus){ editor.putInt("depositStatus", depositStatus).commit(); }

    public void setSecondImg(String secondImg){
        editor.putString("second_img", secondImg).commit();
    }

    public void setShowReservedHintDialog(boolean status){
        editor.putBoolean("isShowReservedHintDialog", status).commit();
    }

    public String getFirstImg(){
        // The image path getters default to null, unlike token, phone number, order id and user
        // name, which default to "".
        return sharedPrefs.getString("first_img", null);
    }

    public void setNoticeId(int noticeId){
        editor.putInt("noticeId", noticeId).commit();
    }

    public void setThirdImg(String thirdImg){
        editor.putString("third_img", thirdImg).commit();
    }

    public String getSecondImg(){
        return sharedPrefs.getString("second_img", null);
    }

    public void setShowGuidePageVersion(int version){
        editor.putInt("showGuidePageVersion", version).commit();
    }

    public void setFourthImg(String fourthImg){
        editor.putString("fourth_img", fourthImg).commit();
    }

    public String getThirdImg(){
        return sharedPrefs.getString("third_img", null);
    }

    public void setFirstCloudImg(String firstCloudImg){
        editor.putString("first_cloud_img", firstCloudImg).commit();
    }

    public String getFourthImg(){
        return sharedPrefs.getString("fourth_img", null);
    }

    public void setSecondCloudImg(String secondCloudImg){
        editor.putString("second_cloud_img", secondCloudImg).commit();
    }


    public String getFirstCloudImg(){
        return sharedPrefs.getString("first_cloud_img", null);
    }

    public void setThirdCloudImg(String thirdCloudImg){
        editor.putString("third_cloud_img", thirdCloudImg).commit();
    }

    public String getSecondCloudImg(){
        return sharedPrefs.getString("second_cloud_img", null);
    }

    public void setFourthCloudImg(String fourthCloudImg){
        editor.putString("fourth_cloud_img", fourthCloudImg).commit();
    }

    public String getThirdCloudImg(){
        return sharedPrefs.getString("third_cloud_img", null);
    }

    public void setPhoneNumber(String number){
        editor.putString("phoneNumber", number).commit();
    }

    public String getFourthCloudImg(){
        return sharedPrefs.getString("fourth_cloud_img", null);
    }

    public void setOrderId(String orderId){
        editor.putString("orderId", orderId).commit();
    }

    public String getPhoneNumber(){
        return sharedPrefs.getString("phoneNumber", "");
    }

    public void setOutTradeNo(String outTradeNo){
        editor.putString("outTradeNo", outTradeNo).commit();
    }

    public String getOrderId(){
        return sharedPrefs.getString("orderId", "");
    }

    /**
     * The push registration id that JPushReceiver hands on when the push service registers.
     */
    public void setRegistrationId(String registrationId){
        editor.putString("registrationId", registrationId).commit();
    }

    public void setUserName(String username){
        editor.putString("userName", username).commit();
    }

    public int getCarId() {
        // -1 until setCarId stores a value.
        return sharedPrefs.getInt("carId", -1);
    }

    public String getUserName(){
        return sharedPrefs.getString("userName", "");
    }

    public float getBalance() {
        // 0 until a balance is stored.
        return sharedPrefs.getFloat("balance", 0f);
    }

    public int getDepositStatus(){ return sharedPrefs.getInt("depositStatus", -1); }

    public boolean isReload() {
        return sharedPrefs.getBoolean("isReload", false);
    }

    public boolean isChecked() {
        // Defaults to true, whereas isReload and isShowReservedHintDialog default to false.
        return sharedPrefs.getBoolean("isChecked", true);
    }

    public boolean isShowReservedHintDialog(){
        return sharedPrefs.getBoolean("isShowReservedHintDialog", false);
    }

    public int getNoticeId(){
        return sharedPrefs.getInt("noticeId", -1);
    }

    public int getShowGuidePageVersion(){
        // Returns -1 until setShowGuidePageVersion has stored a version, so any stored version
        // compares as newer than the default.
        return sharedPrefs.getInt("showGuidePageVersion", -1);
    }

}
