/*
 * Part of the replacement server (stand-in for the app's backend): the document domain. The app
 * opens DocDOMAIN + <language suffix> + a page path (about, privacy, terms, FAQ, contact, where to
 * buy) in a WebView; each is answered with a plain page named after the path. The Qi tutorial
 * (QI_TUTORIAL_URL + website suffix) is data/qi-tutorial.html. Another name is no page (null).
 */
package com.ralbero.replacementserver;

final class Docs {

    private static final String[][] TITLES = {
            { "forget-password", "Forgot your password" },
            { "change-password", "Change your password" },
            { "about", "About us" },
            { "privacy", "Privacy policy" },
            { "term", "Terms and conditions" },
            { "tnc", "Terms and conditions" },
            { "faq", "Frequently asked questions" },
            { "contact", "Contact us" },
            { "sales", "Terms and conditions" },
            { "buy", "Where to buy" },
            { "update", "Update the app" },
    };

    private Docs() {
    }

    static String page(String path) {
        String lower = path.toLowerCase();
        if (lower.equals("qi-tutorial-tc") || lower.equals("qi-tutorial-sc")) {
            byte[] tutorial = ReplacementServer.dataFile("qi-tutorial.html");
            return tutorial == null ? null : new String(tutorial, java.nio.charset.StandardCharsets.UTF_8);
        }
        String title = null;
        for (String[] t : TITLES) {
            if (lower.contains(t[0])) {
                title = t[1];
                break;
            }
        }
        if (title == null) {
            return null;
        }
        if ("Terms and conditions".equals(title)) {
            byte[] terms = ReplacementServer.dataFile("terms.txt");
            if (terms != null) {
                return html(title, escape(new String(terms, java.nio.charset.StandardCharsets.UTF_8)));
            }
        }
        return html(title, "This page (" + escape(path) + ") is served by the local replacement server.");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p style=\"white-space:pre-wrap\">" + body + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
