package com.wellaren.model.forum;

/** What a forum allows, each "1" or "0". */
public class Forum {
    public String peopleEnabled;
    public String signUpEnabled;
    public String searchEnabled;
}
