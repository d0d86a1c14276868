package com.wellaren.model.forum;

/** A signed-in forum user; canMessage and canConverse are "1" or "0". */
public class ForumUser {
    public String userId;
    public String name;
    public String avatarUrl;
    public String canMessage;
    public String canConverse;
}
