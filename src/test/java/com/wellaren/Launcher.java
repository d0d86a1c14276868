package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.movies.osman.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Not a test: the start. `mvn -q test -Dtest=Launcher` opens MainActivity against the forum server at
 * settings.forumUrl, waits for the load, prints the screen and writes target/screen.png.
 * -Dforum.user=… -Dforum.password=… are saved first, as a returning user's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** Runs the main thread's work until the condition holds, for ten seconds at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Robolectric leaves the window hidden, so the image library loads no image: shows the account card's
     * avatar at once, as a visible window would, and waits for its image.
     */
    public static SimpleDraweeView showAvatar(Activity activity) throws InterruptedException {
        SimpleDraweeView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        avatar.getHierarchy().setFadeDuration(0);
        avatar.onVisibilityAggregated(true);
        await(() -> avatar.getHierarchy().hasImage());
        return avatar;
    }

    @Test
    public void launch() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        if (System.getProperty("forum.user") != null) {
            ForumSession session = app.forumDataStore.getSession(app.settings.moduleId);
            app.credentialStore.setUsername(session, System.getProperty("forum.user"));
            app.credentialStore.setPassword(session, System.getProperty("forum.password"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        showAvatar(activity);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("Menu: " + menu.getItem(i).getTitle());
            }
        }
        for (int id : new int[] {R.id.card_account, R.id.card_forum}) {
            ViewGroup card = activity.findViewById(id);
            System.out.println("Card: " + ((TextView) card.findViewById(R.id.card_header_title)).getText());
            for (int row = 1; row < card.getChildCount(); row++) {
                System.out.println("  " + ((TextView) card.getChildAt(row).findViewById(R.id.row_label)).getText());
            }
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
