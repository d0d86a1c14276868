package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.data.CredentialStore;
import com.wellaren.data.ForumDataStore;
import com.wellaren.model.Settings;
import com.wellaren.model.Theme;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The application: reads the settings from assets/settings.json and holds the forum data store and the
 * credential store that the screens share.
 */
public class ApplicationContext extends Application {
    public Settings settings;
    public ForumDataStore forumDataStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Images are kept in Java memory and decoded by the platform, so no native library is needed.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        try (InputStream in = getAssets().open("settings.json")) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject theme = json.getJSONObject("theme");
            settings = new Settings();
            settings.forumUrl = json.getString("forumUrl");
            settings.moduleId = json.getLong("moduleId");
            settings.theme = new Theme();
            settings.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
            settings.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("assets/settings.json", e);
        }
        forumDataStore = new ForumDataStore(settings);
        credentialStore = new CredentialStore(this);
    }

    /** The screens start their activities from here, outside an activity: each in a new task. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
