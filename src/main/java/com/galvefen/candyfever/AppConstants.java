package com.galvefen.candyfever;

import java.util.ArrayList;

public class AppConstants {
    public static int firstThreshold = 10;
    public static int secondThreshold = 16;

    public static int thirdThreshold = 20;
    public static int pageSize = 2;
    /**
     * Every preference key of both classes lives in this file. Renaming it drops isFrist,
     * nextNTime and the daily counts.
     */
    public static String PREFS_NAME = "MY_PREFS_NAME";
    public static int defaultRequestCode = 0;
    /**
     * Base address of the ad-data server; AppActivity appends getadsdata.php and
     * defaultconfiguration.php. The start and the tests point it at the stand-in on this machine.
     */
    public static String serverBaseUrl = "https://ads-server.example/www/serverdata/";
    public static ArrayList<String> primaryList = new ArrayList<String>();
    public static ArrayList<String> secondaryList = new ArrayList<String>();
    public static ArrayList<String> tertiaryList = new ArrayList<String>();
    public static ArrayList<String> quaternaryList = new ArrayList<String>();
    public static ArrayList<String> quinaryList = new ArrayList<String>();
}
