/*
 * Part of the replacement server (stand-in for the app's backend): SMS and e-mail are not sent
 * anywhere. Each message (activation code or link, invitation, new password) is kept here and
 * printed on the console, so a person or a test reads the code from there.
 */
package com.ralbero.replacementserver;

import java.util.ArrayList;
import java.util.List;

public final class Outbox {

    /** One SMS or e-mail the server would have sent. */
    public static final class Message {
        public final String channel;
        public final String to;
        public final String text;
        public final String code;

        Message(String channel, String to, String text, String code) {
            this.channel = channel;
            this.to = to;
            this.text = text;
            this.code = code;
        }

        @Override
        public String toString() {
            return channel + " to " + to + ": " + text;
        }
    }

    private static final List<Message> MESSAGES = new ArrayList<Message>();

    private Outbox() {
    }

    static synchronized void send(String channel, String to, String text, String code) {
        Message m = new Message(channel, to, text, code == null ? "" : code);
        MESSAGES.add(m);
        System.out.println("[replacement server] " + m);
    }

    static synchronized void clear() {
        MESSAGES.clear();
    }

    public static synchronized Message last() {
        return MESSAGES.isEmpty() ? null : MESSAGES.get(MESSAGES.size() - 1);
    }

    public static synchronized String lastCode() {
        for (int i = MESSAGES.size() - 1; i >= 0; i--) {
            if (MESSAGES.get(i).code.length() > 0) {
                return MESSAGES.get(i).code;
            }
        }
        return null;
    }

    public static synchronized List<Message> all() {
        return new ArrayList<Message>(MESSAGES);
    }
}
