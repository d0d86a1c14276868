/*
 * Shows a forum module's account screen: an account card and a forum card, each a list of tappable
 * rows, plus an optional search box in the action bar. Once the activity exists, LoadTask runs in
 * the background to load the forum, sign in with stored credentials when the data store holds
 * none, and refresh the account. It then rebuilds both cards from the shared ForumSession. Each
 * row carries an action string, and tapping it launches the matching forum activity with the
 * module ID. Sign-out clears the session user and stored credentials, then signs out on the server
 * in the background.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.task.BaseAsyncTask.Status;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.movies.osman.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the search view listeners itself, so query submission and closing of the action-bar
 * search box are handled here rather than in the host activity.
 */
public final class AccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener  {
	protected ApplicationContext appContext;
	/**
	 * Read from the fragment arguments in onActivityCreated, and passed as ARG_MODULE_ID to every
	 * activity this screen launches and to the data store calls.
	 */
	protected long moduleId;
	/**
	 * Stays null until onCreateOptionsMenu runs, and is also set when search ends up hidden, so
	 * onQueryTextSubmit can collapse it.
	 */
	protected MenuItem searchItem = null;
	/**
	 * Shared by the load task, the card builders and the click handlers, so every card reflects
	 * whatever state the session holds when it is built.
	 */
	private ForumSession forumSession;
    /**
     * Kept so a refresh can see whether a load is still running and avoid starting a second one
     * alongside it.
     */
    private LoadTask loadTask;
	private SearchView searchView;
	/**
	 * Both card views start hidden and are shown only after the first load finishes and gives them
	 * content.
	 */
	private CardViewNative accountCard;
    private CardViewNative forumCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected,
        // so neither refresh nor search would appear.
        this.setHasOptionsMenu(true);
        // Needs the application object to be an ApplicationContext, because settings, the data
        // store and the credential store are all reached through it.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other theme value falls
        // through to the light one.
        if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent, so a fragment created without this
        // argument works with module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // The session is looked up once here and reused afterwards; the cards read it again each
        // time they are rebuilt.
        forumSession = appContext.forumDataStore.getSession(moduleId);
	    accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
	    // Hidden until LoadTask's onPostExecute sets a card and makes the view visible, so an
	    // empty card never shows.
	    accountCard.setVisibility(View.GONE);
	    forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
	    forumCard.setVisibility(View.GONE);
	    // A fresh load starts every time the activity is created, for example after a
	    // configuration change.
	    loadTask = new LoadTask();
	    loadTask.execute();
    }
    
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
       	try {
	        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
	        searchItem = menu.findItem(R.id.menu_search);

        	// Search is offered only when the session allows searching or is signed in, and only
        	// inside MainActivity; in every other case the item is hidden and the refresh icon
        	// keeps its default.
        	if ((forumSession.canSearch() || forumSession.isSignedIn()) && getActivity() instanceof MainActivity) {
        		searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();

            	// Search setup has its own try, so a failure here is logged and the icon colouring
            	// below still runs.
            	try {
            		searchView.setIconifiedByDefault(true);
            		searchView.setQueryHint(getString(R.string.search_hint));
                    // Assumes current activity is the searchable activity
    	        	SearchManager searchManager = (SearchManager)appContext.getSystemService(Context.SEARCH_SERVICE);
    	        	// getSystemService may return null, in which case the search view is left
    	        	// without searchable info but keeps its listeners.
    	        	if (searchManager != null) {
        	        	SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
        	        	searchView.setSearchableInfo(info);
    	        	}
                    // Routes submitted queries to onQueryTextSubmit, which opens the search
                    // activity instead of relying only on the searchable configuration.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            	
            	// The icons are chosen to stand out against the action bar: if contrastColor gives
            	// Color.WHITE for the bar colour, both icons are white, otherwise both are black.
            	// A colour string that Color.parseColor rejects throws, and the outer catch logs
            	// it, leaving both icons unchanged.
            	if (ColorUtils.contrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE)
            	{
            		refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                	searchItem.setIcon(R.drawable.ic_search_white_24dp);
            	}
        		else
        		{
        			refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
    	        	searchItem.setIcon(R.drawable.ic_search_black_24dp);
        		}
        	} else {
        		searchItem.setVisible(false);
        	}

        } catch (Exception ex) {
        	// Catches failures anywhere in menu setup, so an error is logged and the menu stays as
        	// inflated instead of crashing the screen.
        	ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Switch on the ID of the item, to get what the user selected.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
            	// Taps on refresh while a load is running are ignored; a new task is created only
            	// when there is none yet or the last one is no longer RUNNING.
            	if (loadTask == null || loadTask.status != Status.RUNNING) {
            		loadTask = new LoadTask();
                    loadTask.execute();
            	}
                break;
        }
        // The refresh is handled above, but the item is still passed to the superclass, which
        // decides the return value.
        return super.onOptionsItemSelected(item);
    }    
    
    /**
     * Progress Bar Animation
     *
     */
    final class ProgressHider implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHider(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public final void onAnimationStart(Animation animation) {
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationEnd(Animation animation) {
            // GONE rather than INVISIBLE, so the bar leaves no gap above the cards.
            progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the progress bar, runs loadAccount off the main thread, then rebuilds both cards and
     * fades the progress bar out.
     */
    private final class LoadTask extends BaseAsyncTask {

        /**
         * Each step runs only when the session lacks that data: the forum is loaded if missing,
         * and the account is fetched if no user is set. The first exception stops the sequence, is
         * logged and yields false; otherwise the result is true.
         */
        private Boolean loadAccount() {
            try {
	            if (forumSession.forum == null) {
	            	appContext.forumDataStore.loadForum(moduleId);
	            }
	            if (forumSession.user == null) {
	            	// Stored credentials are used only when the data store has none of its own, so
	            	// an existing login is reused rather than repeated.
	            	if (!appContext.forumDataStore.hasCredentials()) {
	            		String userName = appContext.credentialStore.getUsername(forumSession);
	            		String password = appContext.credentialStore.getPassword(forumSession);
	            		appContext.forumDataStore.signIn(userName, password);
	            	}
	            	// Runs whether or not a sign-in was just attempted, as long as the session
	            	// still had no user when the check was made.
	            	appContext.forumDataStore.refreshAccount(moduleId);
	            }
        	} catch (Exception ex) {
        		ErrorLogger.log(ex);
        		return false;
        	}

            return true;
        }

        @Override
        protected final Object doInBackground() {
    		// The Boolean from loadAccount becomes the task result that is handed to
    		// onPostExecute.
    		return loadAccount();
        }

        @Override
        protected final void onPreExecute() {
	        try {
	            // If the fragment has no view yet, the failure is logged and the load still goes
	            // ahead without a visible progress bar.
	            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
	            progressBar.setVisibility(View.VISIBLE);
	        } catch (Exception e) {
	            ErrorLogger.log(e);
	        }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The task can finish after the fragment has been detached; in that case every UI
            // update is skipped.
            if (isAdded()) {
                // New card objects are built on every load, so rows and header always match the
                // session state at the moment the load ends.
                AccountCard newAccountCard = new AccountCard(appContext);
                newAccountCard.w();
                // The first load gives the view its card through setCard; later loads pass the new
                // card to the view's a method instead.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(newAccountCard);
                } else {
                    accountCard.a(newAccountCard);
                }
	            accountCard.setVisibility(View.VISIBLE);
                
                // The forum card follows the same build-and-attach steps as the account card
                // above.
                ForumCard newForumCard = new ForumCard(appContext);
                newForumCard.w();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(newForumCard);
                } else {
                    forumCard.a(newForumCard);
                }
	            forumCard.setVisibility(View.VISIBLE);
	            // The menu was built before this load; Search follows the session as it is now.
	            ((MainActivity) getActivity()).refreshMenu();

	            try {
                	// Re-checks the view because it can be gone even though the fragment is still
                	// added; the fade-out is then skipped.
                	if (getView() != null) {
	                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
	
	                    // start animation
	                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
	                    // ProgressHider sets the bar to GONE when the fade-out ends; starting the
	                    // animation alone would leave it visible once the animation finishes.
	                    fadeOut.setAnimationListener(new ProgressHider(progressBar));
	                    progressBar.startAnimation(fadeOut);
                	}
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
    
    /**
     * Returning false leaves the SearchView's default close behaviour in place.
     */
    public final boolean onClose() {
        return false;
    }

    /**
     * Launches the search activity with the module ID and the query through the application
     * context. It then collapses the search box and returns true to mark the submission as
     * handled.
     */
    public final boolean onQueryTextSubmit(String query) {
    	Intent i = new Intent(appContext, ForumSearchActivity.class);
   		i.putExtra("ARG_MODULE_ID", moduleId);
   		i.putExtra("ARG_SEARCH_QUERY", query);
   		appContext.startActivity(i);
   		searchItem.collapseActionView();
        return true;
    }

    /**
     * Returning false leaves text changes to the SearchView's own handling; nothing is done while
     * the user types.
     */
    public final boolean onQueryTextChange(String newText) {
    	return false;
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 reloads the screen; results for any other request code are passed
        // to the superclass and otherwise ignored.
        if (requestCode == 111) {
        	loadTask = new LoadTask();
            loadTask.execute();
        }
    }
    
    /**
     * Performs the server sign-out off the main thread and drops the data store's cached account
     * and forum, so the next load has to fetch them again.
     */
    private final class SignOutTask extends BaseAsyncTask {
        private boolean signedOut;

		@Override
        protected final Object doInBackground() {
    		// The outcome of signOut is stored in the field, but the cache clearing below runs
    		// regardless of it.
    		signedOut = appContext.forumDataStore.signOut(moduleId);
    		
    		// Clearing both caches means a later LoadTask cannot rebuild the cards from data
    		// belonging to the signed-out user.
    		appContext.forumDataStore.cachedAccount = null;
    		appContext.forumDataStore.cachedForum = null;

    		return null;
        }

        @Override
        protected final void onPreExecute() {
        	
        }

        @Override
        protected final void onPostExecute(Object result) {
        	try {
        		isAdded();
            } catch (Exception e) {
        		ErrorLogger.log(e);
        	}
        }

        @Override
        protected final void onCancelled() {
        }
    }
    
    /**
     * Forum-level card: its header is titled with the forum string, and its rows are an optional
     * People entry followed by Statistics.
     */
    public final class ForumCard extends a_2 {
    	
        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // Only the title is set, so the header's avatarUrl stays null and its icon is hidden.
            ForumCardHeader header = new ForumCardHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        private List<c_2> items;

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            // The list is rebuilt on every call, so the rows always reflect the session at the
            // time the card is built.
            items = new ArrayList<c_2>();
            // This is our main data represented by this Card
            boolean showPeople = ((forumSession.forum != null) && (!forumSession.isBusy()) && ((forumSession.forum.peopleEnabled != null && forumSession.forum.peopleEnabled.equals("1"))||(forumSession.isSignedIn())));

            // People appears only when the forum is loaded, the session is not busy, and either
            // peopleEnabled is "1" or the user is signed in. For example, with the forum loaded,
            // not busy, peopleEnabled "0" and no sign-in, only Statistics is listed. A null forum
            // short-circuits the check before peopleEnabled is read.
            if (showPeople) {
                ForumItem peopleItem = new ForumItem(this);
                peopleItem.label = getString(R.string.people);
    			peopleItem.action = "PEOPLE";
    			peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
    			items.add(peopleItem);
            }

            // Added unconditionally, so this card always has at least one row.
            ForumItem statisticsItem = new ForumItem(this);
            statisticsItem.label = getString(R.string.statistics);
			statisticsItem.action = "STATISTICS";
			statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(statisticsItem);
            
            return items;
        }

        @Override
        public final View a(c_2 listObject, View view) {
            // Binds one row: label, value and icon come from the ForumItem. No value is set when
            // items are built, so the value column stays empty.
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            ForumItem item = (ForumItem) listObject;
            labelView.setText(item.label);
            valueView.setText(item.value);
            iconView.setImageResource(item.iconRes);
            // Every row icon gets the same fixed colour filter, whatever the theme.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            // Row layout follows the same "DARK" test as the fragment's own layout.
            return appContext.settings.theme.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark
                    : R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Header view binder: shows the avatar when a URL is set, hides the icon otherwise, and
         * colours the title to match the theme.
         */
        public final class ForumCardHeader extends i {

    		public String avatarUrl;
    		
            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {

                // The binder may be called with no view; in that case nothing is bound.
                if (view!=null) {

                    //Retrieve the SimpleDraweeView after inflation
                    SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

                    //Fill with the ImageUrl if present
                    if (icon!=null){
                    	// Null and empty URLs both hide the icon instead of leaving an empty image
                    	// slot.
                    	if (TextUtils.isEmpty(avatarUrl)) {
                    		icon.setVisibility(View.GONE);
                    	} else {
                        	try {
	                            // Passing the old controller lets Fresco reuse it for the new
	                            // request, and animated images are not started automatically.
	                            icon.setController(Fresco.newDraweeControllerBuilder()
	                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
	                                    .setOldController(icon.getController()).build());
	                        } catch (Exception ex) {
	                        	ErrorLogger.log(ex);
	                        }
                    	}
                    }

                    TextView tv = (TextView) view.findViewById(R.id.card_header_title);
                    if (tv != null) {
                        // A is the header title assigned when the header was created in the card
                        // above.
                        tv.setText(A);
                        if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                        	tv.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                        	tv.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                }

            }
        }        
        
    	/**
    	 * Row model whose click handler opens the screen named by its action string; an action
    	 * matching neither branch does nothing.
    	 */
    	public final class ForumItem extends a_2.a_3 {
    		
    		public String value;
    		public String label;
    		public String action;
			public int iconRes;

            public ForumItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                //Set onClick listener
                a(new a_2.d_2() {
                    @Override
                    public void a(c_2 cardItem) {
                    	ForumItem clickedItem = (ForumItem) cardItem;
                    	// Action strings are compared exactly, and each row built by this card
                    	// always sets one of the two values handled here.
                    	if (clickedItem.action.equals("STATISTICS")) {
           	        		//launch
                        	Intent i = new Intent(appContext, ForumStatisticsActivity.class);
                    		i.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(i);
                    	} else if (clickedItem.action.equals("PEOPLE")) {
                        	Intent i = new Intent(appContext, ForumPeopleActivity.class);
                    		i.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(i);
                    	}
                    }
                });
            }
        }
    }
    
    /**
     * Account card: the header shows the user's name and avatar when signed in, and the rows
     * depend on sign-in state and session capabilities.
     */
    public final class AccountCard extends a_2 {
    	
        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
        	AccountCardHeader header = new AccountCardHeader(v);
        	// A signed-out session or an empty user name falls back to the generic account title.
        	// Because of short-circuiting, user.name is read only when the session is signed in.
        	if (!forumSession.isSignedIn() || TextUtils.isEmpty(forumSession.user.name)) {
            	header.A = getString(R.string.account);
        	} else {
            	header.A = forumSession.user.name;
            	header.avatarUrl = forumSession.user.avatarUrl;
        	}
			return header;
        }

        private List<c_2> items;

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            // Row order is fixed: sign-in rows, then Messages, Conversations, Profile and Sign
            // out. For example, a signed-in user who can message but not converse gets Messages,
            // Profile and Sign out.
            items = new ArrayList<c_2>();
            // This is our main data represented by this Card
            if (!forumSession.isSignedIn()) {
	            AccountItem item;
	            
    	            item = new AccountItem(this);
    				item.label = getString(R.string.sign_in);
    				item.action = "SIGNIN";
    				item.iconRes = R.drawable.ic_person_grey600_18dp;
    				items.add(item);   				

    			if (!forumSession.isSignedIn() && (forumSession.forum != null) && (forumSession.forum.signUpEnabled != null) && (forumSession.forum.signUpEnabled.equals("1"))) {
    	            item = new AccountItem(this);
    				item.label = getString(R.string.sign_up);
    				item.action = "SIGNUP";
    				item.iconRes = R.drawable.ic_person_grey600_18dp;
    				items.add(item);
    			}
            }
            
            // Messages and Conversations each need both a signed-in session and the matching
            // capability check on the session.
            if (forumSession.isSignedIn() && forumSession.canMessage()) {
	            AccountItem item = new AccountItem(this);
				item.label = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);            	
            }
            
            if (forumSession.isSignedIn() && forumSession.canConverse()) {
	            AccountItem item = new AccountItem(this);
				item.label = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);            	
            }
            
            // Profile and Sign out are listed together and only for a signed-in session.
            if (forumSession.isSignedIn()) {
            	AccountItem profileItem = new AccountItem(this);
    			profileItem.label = getString(R.string.profile);
    			profileItem.action = "PROFILE";
    			profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
    			items.add(profileItem);
    			
    			AccountItem signOutItem = new AccountItem(this);
    			signOutItem.label = getString(R.string.sign_out);
    			signOutItem.action = "SIGNOUT";
    			signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
    			items.add(signOutItem);

            }
                        
            return items;
        }

        @Override
        public final View a(c_2 listObject, View view) {
            // Same row binding as the forum card; value is not set when rows are built, so its
            // text stays empty.
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            AccountItem item = (AccountItem) listObject;
            labelView.setText(item.label);
            valueView.setText(item.value);
            iconView.setImageResource(item.iconRes);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            return appContext.settings.theme.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark
                    : R.layout.forum_account_cardwithlist_item_light;
        }

       /**
        * Account header binder: falls back to a default avatar matching the theme instead of
        * hiding the icon.
        */
       public final class AccountCardHeader extends i {

    		public String avatarUrl;
    		
            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {

                if (view!=null) {

                    //Retrieve the SimpleDraweeView after inflation
                    SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

                    //Fill with the ImageUrl if present, else with the default avatar
                    if (icon!=null){
                    	try {
    	                    // An empty or null URL loads the bundled default avatar as a resource,
    	                    // the dark or light variant following the same "DARK" test.
    	                    if (TextUtils.isEmpty(avatarUrl)) {
								 if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			                            icon.setController(Fresco.newDraweeControllerBuilder()
			                                    .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
			                                    .build()).setAutoPlayAnimations(false).setOldController(icon.getController()).build());
								 } else {
			                            icon.setController(Fresco.newDraweeControllerBuilder()
			                                    .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
			                                    .build()).setAutoPlayAnimations(false).setOldController(icon.getController()).build());
								 }
	                    	} else {
	                            icon.setController(Fresco.newDraweeControllerBuilder()
	                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
	                                    .setOldController(icon.getController()).build());
	                    	}              
	                    } catch (Exception ex) {
	                    	ErrorLogger.log(ex);
	                    }
                    }

                    // Title colour follows the theme, so the header stays readable on both dark
                    // and light layouts.
                    TextView tv = (TextView) view.findViewById(R.id.card_header_title);
                    if (tv != null) {
                        tv.setText(A);
                        if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                        	tv.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                        	tv.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                }

            }
        }
        
    	/**
    	 * Row model whose click handler routes each action string to its screen, or to the
    	 * sign-out confirmation.
    	 */
    	public final class AccountItem extends a_2.a_3 {
    		
    		public String value;
    		public String label;
    		public String action;
			public int iconRes;

			public AccountItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                //Set onClick listener
                a(new a_2.d_2() {
                    @Override
                    public void a(c_2 cardItem) {
                    	AccountItem clickedItem = (AccountItem) cardItem;
                    	// Every launch passes the module ID, so the target screen works on the
                    	// same forum module as this fragment.
                    	if (clickedItem.action.equals("MESSAGE")) {
           	        		//launch
                        	Intent i = new Intent(appContext, ForumMessageActivity.class);
                    		i.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(i);
                    	} else if (clickedItem.action.equals("CONVERSATION")) {
                        	Intent i = new Intent(appContext, ForumConversationActivity.class);
                    		i.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(i);
                    	} else if (clickedItem.action.equals("SETTINGS")) {
           	        		//launch
                        	Intent i = new Intent(appContext, ForumSettingsActivity.class);
                    		i.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(i);
                    	} else if (clickedItem.action.equals("PEOPLE")) {
                        	Intent i = new Intent(appContext, ForumPeopleActivity.class);
                    		i.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(i);
                    	} else if (clickedItem.action.equals("PROFILE")) {
                    		// Signed-in state is checked again at tap time because the session can
                    		// change after the card was built, and the profile needs the user's
                    		// name and ID.
                    		if (forumSession.isSignedIn()) {
	                        	Intent i = new Intent(appContext, ForumProfileActivity.class);
	                    		i.putExtra("ARG_MODULE_ID", moduleId);
                        	    i.putExtra("ARG_USER_NAME", forumSession.user.name);
                        		i.putExtra("ARG_USER_ID", forumSession.user.userId);
	                    		appContext.startActivity(i);                    			
                    		}
                    	} else if (clickedItem.action.equals("SIGNIN")) {
                        	//launch
                        	Intent i = new Intent(appContext, ForumSignInActivity.class);
                    		i.putExtra("ARG_MODULE_ID", moduleId);
                    		// Sign-in and sign-up are started through the host activity with
                    		// request codes 3 and 7, so their results are delivered to that
                    		// activity.
                    		getActivity().startActivityForResult(i, 3);
                    	} else if (clickedItem.action.equals("SIGNUP")) {
                        	//launch
                        	Intent i = new Intent(appContext, ForumSignUpActivity.class);
                    		i.putExtra("ARG_MODULE_ID", moduleId);
                    		getActivity().startActivityForResult(i, 7);
                    	} else if (clickedItem.action.equals("SIGNOUT")) {
            				// Sign-out asks for confirmation first; choosing No closes the dialog
            				// and changes nothing.
            				new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
            				.setMessage(getString(R.string.sign_out_prompt))
            				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            				    public final void onClick(DialogInterface dialog, int which) {
        	            			// The local user and stored credentials are cleared at once on
        	            			// the main thread; the server sign-out and cache clearing then
        	            			// run in SignOutTask, followed by a menu refresh.
        	            			forumSession.user = null;
        	        		    	appContext.credentialStore.setUsername(forumSession, null);
        	        		    	appContext.credentialStore.setPassword(forumSession, null);
        	        		    	new SignOutTask().execute();
        	            			((MainActivity) getActivity()).refreshMenu();
            				    }
            				}).setNegativeButton(getString(R.string.no), null).show();                		
                    	}
                    }
                });
            }
        }
    }
}
