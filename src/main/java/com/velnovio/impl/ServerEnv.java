package com.velnovio.impl;

public class ServerEnv {
    /**
     * 2 selects the -rd hosts; any other value, including the default 0, selects the production
     * hosts.
     */
    private static int environment;

    public static String getApiBaseUrl() {
        return environment == 2 ?
                "https://client-rd.acmemeet.example" :
                "https://client.acmemeet.example";
    }

    public static String getUploadBaseUrl() {
        // Both upload hosts use plain http, unlike the other base URLs.
        return environment == 2 ?
                "http://filesys-upload-rd.acmemeet.example" :
                "http://filesys-upload.acmemeet.example";
    }

    public static String getHomepageBaseUrl() {
        return environment == 2 ?
                "https://homepage-rd.acmemeet.example" :
                "https://acmemeet.example";
    }

    public static String getMobileTaskBaseUrl() {
        return environment == 2 ?
                "https://m-rd.acmemeet.example/task/y/" :
                "https://m.acmemeet.example/task/y/";
    }

    public static String getFilesysBaseUrl() {
        return environment == 2 ?
                "https://filesys-rd.acmemeet.example" :
                "https://filesys.acmemeet.example";
    }

    public static String getPusherHost() {
        // Host name only, with no scheme or path.
        return environment == 2 ?
                "pusher-rd.acmemeet.example" :
                "pusher.acmemeet.example";
    }

    public static void setEnvironment(int env) {
        environment = env;
    }

    public static String getSensitiveWordsUrl() {
        // The same URL in every environment.
        return "https://acme-app-cdn.acmemeet.example/client/sensi_words.txt";
    }


}
