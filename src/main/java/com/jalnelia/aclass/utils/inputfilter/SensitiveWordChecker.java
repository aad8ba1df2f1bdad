/*
 * Holds a word list that download replaces in a single assignment, so containsSensitiveWord always
 * iterates one complete list, either the old or the new. Until loadWords succeeds, and after
 * release, the list is empty and every text passes. released only gates the callback.
 */
package com.jalnelia.aclass.utils.inputfilter;

import android.text.TextUtils;

import com.base.utils.ValueCallback;
import com.velnovio.impl.ServerEnv;
import com.velnovio.utils.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks a text against the sensitive word list the server serves (one word a line,
 * ServerEnv.getSensitiveWordsUrl()). The list is downloaded by loadWords, off the main thread;
 * the callback gets, on the main thread, whether it was loaded.
 */
public class SensitiveWordChecker {
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * volatile together with whole-list replacement lets the UI thread read words without a lock
     * while the background thread swaps them.
     */
    private volatile List<String> words = new ArrayList<>();
    private volatile boolean released;

    public void loadWords(ValueCallback<Boolean> callback) {
        ThreadUtils.runInBackground(() -> {
            boolean loaded = download();
            ThreadUtils.runOnUiThread(() -> {
                if (!released) {
                    callback.onResult(loaded);
                }
            });
        });
    }

    private boolean download() {
        Request request = new Request.Builder().url(ServerEnv.getSensitiveWordsUrl()).build();
        try (Response response = client.newCall(request).execute()) {
            // Any unsuccessful status, a missing body, a network error or a malformed URL
            // (IllegalArgumentException from the builder) reports false and keeps the previous
            // list.
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            List<String> list = new ArrayList<>();
            // Lines are split on \n and trimmed, so \r\n endings and blank lines don't produce bad
            // entries.
            for (String line : response.body().string().split("\n")) {
                String word = line.trim();
                if (!word.isEmpty()) {
                    list.add(word);
                }
            }
            words = list;
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    public boolean containsSensitiveWord(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // A case-insensitive substring match: with "bad" in the list, "so BADly" is flagged.
        String lower = text.toLowerCase();
        for (String word : words) {
            if (lower.contains(word.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the list; a load still running calls back no more.
     */
    public void release() {
        released = true;
        words = new ArrayList<>();
    }
}
