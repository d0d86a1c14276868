package com.wellaren.activity.forum;

import android.app.Activity;

/** A forum screen that the account screen starts; its content is not part of this app yet. */
public class ForumStatisticsActivity extends Activity {
}
