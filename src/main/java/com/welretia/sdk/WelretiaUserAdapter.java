package com.welretia.sdk;

/** A channel's login plug-in. */
public abstract class WelretiaUserAdapter {
    public abstract boolean isSupportMethod(String methodName);

    public abstract void login();
}
