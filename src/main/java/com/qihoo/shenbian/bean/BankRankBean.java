/*
 * Holds a list of strings under userbank, reached through its getter and setter.
 */
package com.qihoo.shenbian.bean;

import java.util.List;

public class BankRankBean {

    private List<String> userbank;

    public List<String> getUserbank() {
        return userbank;
    }

    public void setUserbank(List<String> userbank) {
        this.userbank = userbank;
    }
}
