package com.welretia.account;

/** Interrupt is set when the user switches account, so a late login answer is not delivered. */
public class MTag {
    public static Boolean Interrupt = false;
}
