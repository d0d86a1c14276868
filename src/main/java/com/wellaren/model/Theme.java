package com.wellaren.model;

/** PrimaryBgColor "DARK" selects the dark layouts; ActionBarBgColor is "#RRGGBB". */
public class Theme {
    public String PrimaryBgColor;
    public String ActionBarBgColor;
}
