package com.tallezo.smsstory_android;

/**
 * Static settings shared across the app; the fields are plain mutable statics, so any class can
 * change them at runtime.
 */
public class GlobalConstants {
    /*fonts and color*/
    public static String colorForCover = "#ffffff";
    /**
     * Colors are parsed with Color.parseColor, so each must stay a valid "#rrggbb" or "#aarrggbb"
     * string or the call throws.
     */
    public static String colorDesc = "#d3d3d3";
    /*fonts and color*/

    /*Directories for server*/
    public static String urlForSubscription = "https://storyhost.example/subscription";
    public static String urlForTermsOfService = "https://storyhost.example/tos";
    public static String urlForPrivacyPolicy = "https://storyhost.example/privacy";
    public static String urlForCopyright = "https://storyhost.example/copyright";
    public static String urlForRegister = "https://api.storyhost.example/register";
    /**
     * Home feed; MainActivity expects top-level "featured" and "normal" arrays in this JSON.
     */
    public static String urlForHome = "https://storyhost.example/vgf/main.json";
    public static String urlForTutorial = "https://storyhost.example/smsstories/tutorial/tutorial.json";
    public static String nameOfApp = "avgf";
    public static boolean showImgOfApp = false;
    public static String urlForDummyStorie = "https://storyhost.example/smsstories/dummy/dummy.json";
    public static String urlMe = "https://api.storyhost.example/me";
    /** GamePlayCall loads a call's cover from here + its "mp3Bgr" + "/cover.jpg". */
    public static String urlForCallCovers = "https://content.example/";
    /*Directories for server*/

    public static String numberForAdMobInit = "ca-app-pub-0000000000000000~0000000000";
    public static String numberForAdMobInterstitial = "ca-app-pub-0000000000000000/0000000000";
    /**
     * When false, MainActivity treats every launch as a returning user and never opens the
     * tutorial.
     */
    public static boolean shouldPlayTutorial = true; /* if games should show tutorial pop up overlay */
    public static String numberForAdMobInterstitialOnStartUp = "ca-app-pub-0000000000000000/1111111111"; /*Interstitial id for first enter*/


}
