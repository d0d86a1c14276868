/*
 * Drives MainActivity end to end under Robolectric against a local HTTP server that is started
 * once for the class from a properties file. Each test points the app's forumUrl at that server,
 * changes the shared settings and saves credentials before open(). open() builds the activity and
 * waits until the forum card shows; the tests then read the rendered cards, the menu and the
 * started intents. Asynchronous work is driven by Launcher.await, which idles the main looper in
 * 50 ms steps, and avatarColour relies on Launcher.showAvatar to force the image load.
 */
import static com.wellaren.Launcher.await;
import static com.wellaren.Launcher.showAvatar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.movies.osman.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The jobs of the account screen, through MainActivity, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountFragmentTest {
    private static HttpServer server;
    private ApplicationContext app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which pointAtServer reads back through
        // getAddress.
        server = ForumServer.start(0, Paths.get("stubs/forum-server/forum.properties"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void pointAtServer() {
        // Robolectric gives each test a new application, so settings edits and saved credentials
        // don't carry into the next test.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.settings.forumUrl = "http://localhost:" + server.getAddress().getPort();
    }

    @Test
    public void opensInTheThemesLayoutWithProgressUntilTheLoadEndsEvenWithNoServer() throws Exception {
        app.settings.theme.PrimaryBgColor = "DARK";
        MainActivity activity;
        // The socket accepts connections but never answers, so the load is still running while the
        // assertions below check the loading state. Closing it at the end of the block lets the
        // load fail.
        try (ServerSocket silent = new ServerSocket(0)) {
            app.settings.forumUrl = "http://localhost:" + silent.getLocalPort();
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.card_forum).getVisibility());
        }
        // The forum card still appears once the failed load ends.
        assertTrue(await(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE));
        // The test expects 0xFF121212 for the DARK theme; the light default gives 0xFFEEEEEE
        // below.
        assertEquals(0xFF121212, background(activity));
        // With nothing loaded, only the sign-in row and the statistics row are expected.
        assertEquals(List.of("Sign in"), rows(activity, R.id.card_account));
        assertEquals(List.of("Statistics"), rows(activity, R.id.card_forum));
    }

    @Test
    public void signedOutLoadShowsSignInSignUpAndTheForumsRows() throws Exception {
        MainActivity activity = open();
        assertEquals(0xFFEEEEEE, background(activity));
        assertEquals("Account", header(activity));
        // No user is signed in, so the avatar shows the app's default light image.
        assertEquals(0xFF607D8B, avatarColour(activity));  // default_avatar_light
        assertEquals(List.of("Sign in", "Sign up"), rows(activity, R.id.card_account));
        assertEquals(List.of("People", "Statistics"), rows(activity, R.id.card_forum));
    }

    @Test
    public void savedCredentialsShowTheUsersNameAvatarAndRows() throws Exception {
        // Credentials are stored per module, so the module is set before they are saved.
        app.settings.moduleId = 2;
        saveCredentials("alice", "alice-secret");
        MainActivity activity = open();
        assertEquals("Alice Moreau", header(activity));
        assertEquals(0xFFFF9800, avatarColour(activity));  // the server's avatars/alice.png
        assertEquals(List.of("Messages", "Profile", "Sign out"), rows(activity, R.id.card_account));
        assertEquals(List.of("People", "Statistics"), rows(activity, R.id.card_forum));
    }

    @Test
    public void refusedSignInLeavesTheSignedOutRows() throws Exception {
        // The test expects the server to refuse this pair, which leaves no token and so the guest
        // rows.
        saveCredentials("alice", "wrong");
        MainActivity activity = open();
        assertEquals(List.of("Sign in", "Sign up"), rows(activity, R.id.card_account));
        assertFalse(app.forumDataStore.hasCredentials());
    }

    @Test
    public void refreshRunsANewLoadAndTheMenuFollowsIt() throws Exception {
        app.settings.moduleId = 2;  // no people, sign-up or guest search
        MainActivity activity = open();
        // On module 2 a guest gets no search item.
        assertFalse(menuItem(activity, R.id.menu_search).isVisible());
        saveCredentials("bob", "bob-secret");
        // Saving credentials changes nothing on screen by itself; the refresh item starts the load
        // that signs bob in.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // await also runs the posted UI work, letting the background load finish and the header
        // update.
        assertTrue(await(() -> header(activity).equals("Bob Lindqvist")));
        assertTrue(await(() -> menuItem(activity, R.id.menu_search).isVisible()));
    }

    @Test
    public void searchShowsForGuestsWithIconsAgainstTheBarAndOpensTheSearchScreen() throws Exception {
        // A light yellow bar, so the test expects the black icon variants.
        app.settings.theme.ActionBarBgColor = "#FFEB3B";
        MainActivity activity = open();
        MenuItem search = menuItem(activity, R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(menuItem(activity, R.id.menu_refresh).getIcon()).getCreatedFromResId());
        ((SearchView) search.getActionView()).setQuery("avatars", true);
        // Submitting the query starts the search screen with the query as ARG_SEARCH_QUERY.
        assertEquals("avatars", opened(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void accountRowsOpenTheirScreens() throws Exception {
        MainActivity guest = open();
        tap(guest, R.id.card_account, "Sign in");
        opened(ForumSignInActivity.class);
        // The test expects sign-in to be started for a result with request code 3, and sign-up
        // below with code 7.
        assertEquals(3, shadowOf(guest).getNextStartedActivityForResult().requestCode);
        tap(guest, R.id.card_account, "Sign up");
        opened(ForumSignUpActivity.class);
        assertEquals(7, shadowOf(guest).getNextStartedActivityForResult().requestCode);
        saveCredentials("bob", "bob-secret");
        // A second activity is built after saving bob's credentials, because the first one has
        // already loaded as a guest.
        MainActivity bob = open();
        tap(bob, R.id.card_account, "Messages");
        opened(ForumMessageActivity.class);
        tap(bob, R.id.card_account, "Conversations");
        opened(ForumConversationActivity.class);
        tap(bob, R.id.card_account, "Profile");
        Intent profile = opened(ForumProfileActivity.class);
        assertEquals("Bob Lindqvist", profile.getStringExtra("ARG_USER_NAME"));
        // The user id arrives as a string, as ForumUser.userId holds it.
        assertEquals("12", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void forumRowsOpenPeopleAndStatistics() throws Exception {
        MainActivity activity = open();
        tap(activity, R.id.card_forum, "People");
        opened(ForumPeopleActivity.class);
        tap(activity, R.id.card_forum, "Statistics");
        opened(ForumStatisticsActivity.class);
    }

    @Test
    public void signOutAsksFirstThenClearsUserCredentialsAndCachesSoTheNextLoadAsksTheServer() throws Exception {
        app.settings.moduleId = 2;
        saveCredentials("bob", "bob-secret");
        MainActivity activity = open();
        // getSession returns the object the load filled, so its user field can be checked after
        // sign-out.
        ForumSession session = app.forumDataStore.getSession(2);
        // Cancelling the confirmation must leave the user, the token and the saved name untouched.
        answerSignOut(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(session.isSignedIn() && app.forumDataStore.hasCredentials());
        assertEquals("bob", app.credentialStore.getUsername(session));

        answerSignOut(activity, DialogInterface.BUTTON_POSITIVE);
        // Sign-out finishes in the background, so the test waits until the token and both caches
        // are cleared.
        assertTrue(await(() -> !app.forumDataStore.hasCredentials() && app.forumDataStore.cachedForum == null
                && app.forumDataStore.cachedAccount == null));
        assertNull(session.user);
        assertNull(app.credentialStore.getUsername(session));
        assertNull(app.credentialStore.getPassword(session));
        assertFalse(menuItem(activity, R.id.menu_search).isVisible());

        // With the caches cleared, the next refresh fetches a new account instead of reusing
        // bob's.
        saveCredentials("alice", "alice-secret");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(await(() -> header(activity).equals("Alice Moreau")));
    }

    @Test
    public void resultWithRequestCode111Reloads() throws Exception {
        MainActivity activity = open();
        saveCredentials("bob", "bob-secret");
        // Calls the fragment's onActivityResult directly; request code 111 is expected to start a
        // reload that picks up the newly saved credentials.
        activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, Activity.RESULT_OK, null);
        assertTrue(await(() -> header(activity).equals("Bob Lindqvist")));
    }

    /** Starts the app and waits for the first load. */
    private MainActivity open() throws InterruptedException {
        // setup() runs create, start, resume and visible, so onCreate adds the fragment and its
        // load begins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The forum card turning visible marks the end of the first load, whether it succeeded or
        // not.
        assertTrue(await(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE));
        return activity;
    }

    private void saveCredentials(String user, String password) {
        // Uses the app's own getSession, so the preference keys match the module being shown.
        ForumSession session = app.forumDataStore.getSession(app.settings.moduleId);
        app.credentialStore.setUsername(session, user);
        app.credentialStore.setPassword(session, password);
    }

    private static int background(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content area's first child is the fragment's root view; its background has to be a
        // ColorDrawable or the cast fails.
        return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title)).getText().toString();
    }

    /** The colour at the middle of the account card's avatar, once its image is in. */
    private static int avatarColour(Activity activity) throws InterruptedException {
        SimpleDraweeView avatar = showAvatar(activity);
        // Drawing into an offscreen bitmap lets the test read real pixels, which the native
        // graphics mode renders.
        Bitmap bitmap = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(bitmap));
        return bitmap.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
    }

    private static MenuItem menuItem(Activity activity, int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    /** The card's row labels, in order. */
    private static List<String> rows(Activity activity, int card) {
        ViewGroup view = activity.findViewById(card);
        List<String> labels = new ArrayList<>();
        // Starts at 1 because child 0 of each card is its header, not a row.
        for (int i = 1; i < view.getChildCount(); i++) {
            labels.add(((TextView) view.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    /**
     * indexOf plus one skips the header child; a label that isn't shown gives -1 + 1 = 0, which
     * clicks the header.
     */
    private static void tap(Activity activity, int card, String label) {
        ((ViewGroup) activity.findViewById(card)).getChildAt(rows(activity, card).indexOf(label) + 1).performClick();
    }

    private void answerSignOut(Activity activity, int button) {
        tap(activity, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work that the dialog's click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the app started last, for this module. */
    private Intent opened(Class<? extends Activity> screen) {
        // Each call takes the next intent the application started, in order, because the screens
        // start their activities through ApplicationContext.startActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every screen must receive the module id of the current settings.
        assertEquals(app.settings.moduleId, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }
}
