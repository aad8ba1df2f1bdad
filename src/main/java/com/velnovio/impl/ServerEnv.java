/*
 * Process-wide switch for server addresses. Each getter first checks the ameeting.server system
 * property and, when it is set, derives its value from it. Otherwise environment 2 selects the -rd
 * hosts, and any other value, including the default 0, selects the production hosts. The
 * environment is static state set through setEnvironment and read on every call, so a change
 * applies to all later lookups.
 */
package com.velnovio.impl;

public class ServerEnv {
    private static int environment;

    /**
     * The system property "ameeting.server" (e.g. http://127.0.0.1:8080, see stubs/server) points
     * every base URL at that server; unset, the hosts below apply.
     */
    private static String localServer() {
        return System.getProperty("ameeting.server");
    }

    public static String getApiBaseUrl() {
        // The property is read on each call and not cached, so setting it later still takes
        // effect.
        if (localServer() != null) return localServer();
        return environment == 2 ?
                "https://client-rd.acmemeet.example" :
                "https://client.acmemeet.example";
    }

    public static String getUploadBaseUrl() {
        if (localServer() != null) return localServer();
        return environment == 2 ?
                "https://filesys-upload-rd.acmemeet.example" :
                "https://filesys-upload.acmemeet.example";
    }

    public static String getHomepageBaseUrl() {
        if (localServer() != null) return localServer();
        return environment == 2 ?
                "https://homepage-rd.acmemeet.example" :
                "https://acmemeet.example";
    }

    public static String getMobileTaskBaseUrl() {
        if (localServer() != null) return localServer() + "/task/y/";
        return environment == 2 ?
                "https://m-rd.acmemeet.example/task/y/" :
                "https://m.acmemeet.example/task/y/";
    }

    public static String getFilesysBaseUrl() {
        if (localServer() != null) return localServer();
        return environment == 2 ?
                "https://filesys-rd.acmemeet.example" :
                "https://filesys.acmemeet.example";
    }

    public static String getPusherHost() {
        if (localServer() != null) return java.net.URI.create(localServer()).getAuthority();
        return environment == 2 ?
                "pusher-rd.acmemeet.example" :
                "pusher.acmemeet.example";
    }

    public static int getEnvironment() {
        return environment;
    }

    public static void setEnvironment(int env) {
        environment = env;
    }

    public static String getSensitiveWordsUrl() {
        // Unlike the other getters, the remote address does not depend on the environment.
        if (localServer() != null) return localServer() + "/client/sensi_words.txt";
        return "https://acme-app-cdn.acmemeet.example/client/sensi_words.txt";
    }


}
