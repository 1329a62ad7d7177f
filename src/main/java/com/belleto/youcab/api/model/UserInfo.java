/*
 * Keeps the user's account fields as received and reads back those the app acts on: name, status,
 * deposit, deposit state, balance, offence state and blacklist flag. userId, phoneNumber,
 * identityCardId, openId, transactionId and registerTime can be set but are not read back through
 * this class.
 */
package com.belleto.youcab.api.model;

/** The user's account state. */
public class UserInfo {
    private int userId;
    private String userName;
    private String phoneNumber;
    private String identityCardId;
    private String openId;
    private String transactionId;
    private long registerTime;
    private int userStatus;  // 0 to 4; /queryCarStatus calls it status
    /**
     * deposit and balance are kept as floats and depositStatus as a separate int; none of them is
     * checked against the others here.
     */
    private float deposit;
    private int depositStatus;
    private float balance;
    private int offenceStatus;  // state of the offence reminder dialog
    private int blacklistUser;  // 1 = blacklisted

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setIdentityCardId(String identityCardId) {
        this.identityCardId = identityCardId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Returns userStatus exactly as set; nothing here keeps it in the 0 to 4 range.
     */
    public int getUserStatus() {
        return userStatus;
    }

    public void setDeposit(float deposit) {
        this.deposit = deposit;
    }

    public float getDeposit() {
        return deposit;
    }

    public void setDepositStatus(int depositStatus) {
        this.depositStatus = depositStatus;
    }

    public int getDepositStatus() {
        return depositStatus;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getBalance() {
        return balance;
    }

    public void setOffenceStatus(int offenceStatus) {
        this.offenceStatus = offenceStatus;
    }

    public int getOffenceStatus() {
        return offenceStatus;
    }

    public void setBlacklistUser(int blacklistUser) {
        this.blacklistUser = blacklistUser;
    }

    /**
     * Returns blacklistUser as an int for the caller to compare with 1; no other value is treated
     * specially here.
     */
    public int getBlackListed() {
        return blacklistUser;
    }
}
