/* Stand-in for the TalkingData game analytics account: holds and logs the account values it is given. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public enum Gender {
        MALE,
        FEMALE,
        UNKNOW
    }

    private static TDGAAccount current;

    private final String accountId;
    private int age;
    private Gender gender = Gender.UNKNOW;
    private int level;
    private String gameServer;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    /** Makes the account with this id the current one (the same object when the id is unchanged). */
    public static synchronized TDGAAccount setAccount(String accountId) {
        // Only keeps the account in memory and logs it; the real SDK also reports the account to
        // TalkingData.
        if (current == null || (accountId == null ? current.accountId != null : !accountId.equals(current.accountId))) {
            current = new TDGAAccount(accountId);
        }
        Log.i(TalkingDataGA.TAG, "setAccount(" + accountId + ")");
        return current;
    }

    public synchronized void setAge(int value) {
        age = value;
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setAge(" + value + ")");
    }

    public synchronized void setGender(Gender value) {
        gender = value;
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setGender(" + value + ")");
    }

    public synchronized void setLevel(int value) {
        level = value;
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setLevel(" + value + ")");
    }

    public synchronized void setGameServer(String value) {
        gameServer = value;
        Log.i(TalkingDataGA.TAG, "account " + accountId + " setGameServer(" + value + ")");
    }
}
