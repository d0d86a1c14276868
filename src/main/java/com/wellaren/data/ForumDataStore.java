/*
 * Talks to the forum server over HTTP. loadForum and refreshAccount fill a per-module ForumSession
 * from caches that all modules share, fetch only while a cache is null, and mark the session busy
 * while they run. signIn stores the token that open sends as the Authorization header on each
 * later request; signOut and a 401 from /account drop it. read turns any status other than 200
 * into an IOException and parses each body as one JSON object. signIn has to run before
 * refreshAccount, since without a token the account is not fetched.
 */
package com.wellaren.data;

import com.wellaren.model.Settings;
import com.wellaren.model.forum.Forum;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Client of the forum server at settings.forumUrl. Each call runs on the caller's thread and throws an
 * IOException when the server can't be reached. The forum and the account are fetched only while their
 * cache is empty; the sign-in token is kept here.
 */
public class ForumDataStore {
    /**
     * Shared by every module's session and never reset in this class, so a value stays until other
     * code sets it to null.
     */
    public volatile Forum cachedForum;
    public volatile ForumUser cachedAccount;
    private final Settings settings;
    /**
     * Guarded by the synchronized getSession: one session per module id, created on first request
     * and kept for the store's life.
     */
    private final Map<Long, ForumSession> sessions = new HashMap<>();
    /**
     * volatile, so a token set on one background thread is seen by requests made from another.
     */
    private volatile String token;

    public ForumDataStore(Settings settings) {
        this.settings = settings;
    }

    public synchronized ForumSession getSession(long moduleId) {
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession();
            session.moduleId = moduleId;
            sessions.put(moduleId, session);
        }
        return session;
    }

    public void loadForum(long moduleId) throws IOException, JSONException {
        ForumSession session = getSession(moduleId);
        // busy is cleared in finally, so a failed request still leaves the session idle.
        session.busy = true;
        try {
            // The cache is not keyed by module, so a later load for another moduleId reuses the
            // forum fetched first.
            if (cachedForum == null) {
                JSONObject json = read(open("GET", "/forums/" + moduleId, null));
                Forum forum = new Forum();
                forum.peopleEnabled = json.optString("peopleEnabled");
                forum.signUpEnabled = json.optString("signUpEnabled");
                forum.searchEnabled = json.optString("searchEnabled");
                cachedForum = forum;
            }
            session.forum = cachedForum;
        } finally {
            session.busy = false;
        }
    }

    public boolean hasCredentials() {
        return token != null;
    }

    /** Keeps the token that the server gives; a refused pair leaves none, a null user sends nothing. */
    public void signIn(String user, String password) throws IOException, JSONException {
        if (user == null) {
            return;
        }
        // Cleared first, so a refused or failing sign-in never leaves the previous token in place.
        token = null;
        String form = "user=" + URLEncoder.encode(user, "UTF-8")
                + (password == null ? "" : "&password=" + URLEncoder.encode(password, "UTF-8"));
        HttpURLConnection connection = open("POST", "/signin", form);
        // Only 401 counts as refused. Any other status but 200 makes read throw an IOException,
        // and a 200 body without "token" throws a JSONException.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
            token = read(connection).getString("token");
        }
    }

    public void refreshAccount(long moduleId) throws IOException, JSONException {
        ForumSession session = getSession(moduleId);
        session.busy = true;
        try {
            // Without a token no request is made, and session.user gets whatever is cached, null
            // for a guest.
            if (cachedAccount == null && token != null) {
                HttpURLConnection connection = open("GET", "/account", null);
                // A 401 drops the token so hasCredentials turns false, and cachedAccount stays
                // null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    token = null;
                } else {
                    JSONObject json = read(connection);
                    ForumUser user = new ForumUser();
                    user.userId = json.optString("userId");
                    user.name = json.optString("name");
                    user.avatarUrl = json.optString("avatarUrl");
                    user.canMessage = json.optString("canMessage");
                    user.canConverse = json.optString("canConverse");
                    cachedAccount = user;
                }
            }
            session.user = cachedAccount;
        } finally {
            session.busy = false;
        }
    }

    /** Drops the token whatever happens, and returns whether the server confirmed the sign-out. */
    public boolean signOut(long moduleId) {
        try {
            // Any status but 200 returns false. An unreachable server is logged and not thrown.
            return open("POST", "/signout", null).getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            // Runs after the request, so the sign-out POST still carries the Authorization header.
            token = null;
        }
    }

    /**
     * Writing the form sends the body before any response is read; a null form sends a request
     * with no body.
     */
    private HttpURLConnection open(String method, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(settings.forumUrl + path).openConnection();
        connection.setRequestMethod(method);
        // The token is the whole header value, with no scheme prefix.
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        return connection;
    }

    private static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
        // getResponseCode performs the request if it hasn't happened yet and blocks until the
        // status arrives.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(connection.getResponseCode() + " from " + connection.getURL());
        }
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes next() return the whole stream as one token; an empty body
            // makes Scanner throw NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
