package com.valmetia.newsinshort;

public final class BuildConfig {
    public final static boolean DEBUG = true;
    // The feed server's address; the system property newsinshort.feed points the app at another one.
    public final static String FEED_URL = System.getProperty("newsinshort.feed", "https://news.google.com/news/feeds");
}
