/*
 * Holds the account data Gson fills from the server's login and user-info replies, matching JSON
 * keys to field names. The nested User carries the profile, and AccountCache reads its dyId
 * together with the token when it tells observers of login and logout.
 */
package com.norvivik.doyao.body.i.model;

/**
 * 账户信息 (Gson: the data of login and user info).
 */
public class Account {

    /**
     * Null if the reply had no user object; AccountCache.loginAccount dereferences it, so a login
     * reply must carry one.
     */
    private User user;
    /**
     * Number fields stay 0 when the JSON leaves them out, as Gson does not touch fields it finds
     * no key for.
     */
    private int score;
    private int totalScore;
    private int surplusTime;
    private int orderQuantity;
    private int safetyDegree;
    private String vipEndDate;
    /**
     * Passed to account observers along with the dyId; setToken replaces it in this same object.
     */
    private String token;
    private boolean vip;
    /**
     * Filled from the JSON key "isSign"; renaming the field would break that mapping.
     */
    private boolean isSign;

    public User getUser() {
        return user;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getSurplusTime() {
        return surplusTime;
    }

    public int getOrderQuantity() {
        return orderQuantity;
    }

    public int getSafetyDegree() {
        return safetyDegree;
    }

    public String getVipEndDate() {
        return vipEndDate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isSign() {
        return isSign;
    }

    public void setIsSign(boolean isSign) {
        this.isSign = isSign;
    }

    /**
     * 用户资料.
     */
    public static class User {

        /**
         * Used as the user's key: LoginPrefs keeps login counts under it and the sign-in URL is
         * built from it.
         */
        private String dyId;
        private String phone;
        private String name;
        private String nickName;
        private String emergencyPhone;
        private String imagePath;

        public String getDyId() {
            return dyId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public String getNickName() {
            return nickName;
        }

        public String getEmergencyPhone() {
            return emergencyPhone;
        }

        public void setEmergencyPhone(String emergencyPhone) {
            this.emergencyPhone = emergencyPhone;
        }

        public String getImagePath() {
            return imagePath;
        }
    }
}
