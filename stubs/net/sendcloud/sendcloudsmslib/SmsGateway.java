// Stand-in for the SMS gateway client (not the vendor's code): no message leaves this machine.
// It refuses a number that is not 11 digits and keeps each sent message, per number, where a run
// can read it; it answers on a thread of its own, as a network client does.
package net.sendcloud.sendcloudsmslib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsGateway {
    private static final Map<String, List<String>> sent = new HashMap<>();

    public interface Callback {
        void onSuccess();

        void onFailure(String msg);
    }

    public static void send(final String phone, final String message, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (phone == null || !phone.matches("\\d{11}")) {
                    callback.onFailure("invalid phone number: " + phone);
                    return;
                }
                synchronized (sent) {
                    if (!sent.containsKey(phone)) {
                        sent.put(phone, new ArrayList<String>());
                    }
                    sent.get(phone).add(message);
                }
                callback.onSuccess();
            }
        }).start();
    }

    /** The messages sent to phone, oldest first. */
    public static List<String> messagesTo(String phone) {
        synchronized (sent) {
            List<String> messages = sent.get(phone);
            return messages == null ? Collections.<String>emptyList() : new ArrayList<>(messages);
        }
    }
}
