package com.wellaren.model;

/** The app's settings: the forum server, the module that MainActivity shows and the theme. */
public class Settings {
    public String forumUrl;
    public long moduleId;
    public Theme theme;
}
