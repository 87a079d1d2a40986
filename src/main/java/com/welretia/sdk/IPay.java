package com.welretia.sdk;

/** A pay plug-in. */
public interface IPay {
    void pay(PayParams payParams);

    boolean isSupportMethod(String methodName);
}
