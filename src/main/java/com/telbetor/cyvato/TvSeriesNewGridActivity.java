/*
 * Shows a TV series catalog as a category list, a poster grid and a details panel, and lets the
 * user page through series, mark favourites, browse history, search and open a series' seasons. A
 * category selection is debounced by loadRunnable, which switches between three modes: a remote
 * category drawn by MovieGridAdapter from lazily downloaded pages, the favourites list from
 * FavouriteStore, or the history list from HistoryStore. Remote data arrives through a
 * one-at-a-time queue: queueDownload adds a deduplicated DownloadRequest, dequeueDownload starts a
 * MovieDownloadTask for the head, and onMovieListLoaded removes the head and starts the next. The
 * listeners, tasks and adapter share the activity's public fields (favouriteMode, historyMode,
 * downloading, clickLocked, currentItems, totalCount) and the static collections in AppState.
 * Clicking a series runs a SeasonLoadTask that shows its seasons in a dialog.
 */
package com.telbetor.cyvato;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppState;
import app.cyvato.ui.Channel;
import app.player.core.DateHelper;
import app.player.core.Movie;
import app.player.core.MovieCategory;
import app.player.core.MovieListListener;
import app.player.core.SearchListener;
import app.cyvato.ui.SeasonItem;
import app.cyvato.ui.SeriesDismissListener;
import app.cyvato.ui.SeasonDetailClickListener;
import app.player.core.adapter.CategoryAdapter;
import app.player.core.adapter.FavouriteAdapter;
import app.player.core.adapter.HistoryAdapter;
import app.player.core.adapter.SeasonAdapter;
import app.player.core.store.FavouriteStore;
import app.player.core.store.HistoryStore;
import com.squareup.picasso.RequestCreator;

import com.shtv.familys23.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * State lives in public fields that the key and item listeners, the inner tasks and the grid
 * adapter read and write directly. Background code writes downloading, totalCount, seasonEpisodes
 * and ApiSession.token from doInBackground, so those fields are touched from two threads.
 */
public class TvSeriesNewGridActivity extends AppCompatActivity implements MovieListListener, SearchListener {
    public ImageView posterView;
    public TextView movieNameText, ageText, genreText, yearText, lengthText, directorText, actorsText, descriptionText, pubDateText, dateTimeText;
    public RatingBar ratingBar;
    /**
     * Filled by SeasonLoadTask.doInBackground and read in its onPostExecute. A failed fetch leaves
     * it null, and then no season dialog is shown.
     */
    public Vector<SeasonItem> seasonEpisodes;
    public ImageView sampleImage;
    public DateHelper dateHelper;
    public HorizontalScrollView horizontalScroll;
    /**
     * The first selection event the category list reports only updates the header label. Loading
     * starts from the second event on, because onCreate or the first download has already
     * configured the grid.
     */
    public boolean firstSelectionDone;
    /**
     * True once loadRunnable has loaded the current selection. While it is false, loadRunnable
     * keeps reposting itself every 100 ms until the selection has been still for more than 500 ms.
     */
    public boolean contentLoaded;
    /**
     * Position in the category list. 1 means favourites, 2 means history, and any other value
     * indexes AppState.getCategories() directly.
     */
    public int selectedCategory;
    public TextView categoryText;
    /**
     * SystemClock.uptimeMillis() of the latest category selection, which is the reference time for
     * the debounce in loadRunnable.
     */
    public long lastSelectTime;
    public LinearLayout infoLayout;
    public RelativeLayout topLayout;
    /**
     * Set in onCreate from the default display and snapped to common sizes; the snapping rules are
     * shown where they are computed.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Set at the start of every long click. While it is set, onItemClick returns at once. The
     * dialog buttons, a null item and any new category selection clear it.
     */
    public boolean clickLocked;
    /**
     * Set when the grid sees BACK pressed. The grid's key listener runs before onKeyDown, which
     * then consumes that one BACK and resets the flag instead of finishing the activity.
     */
    public boolean ignoreBack;
    // ui
    public ListView categoryList;
    public GridView movieGrid;
    public MovieGridAdapter movieAdapter;
    /**
     * Denominator of the "position / total" counter. It comes from category.total for remote
     * categories and from currentItems.size() for favourites and history.
     */
    public int totalCount;
    /**
     * One-based position of the current grid selection, used as the counter's numerator.
     */
    public int currentPosition = 0;
    public HistoryAdapter historyAdapter;
    public FavouriteAdapter favouriteAdapter;
    /**
     * Backing list for the favourites and history grids. It is always refilled in place with clear
     * and add, after which the matching adapter is notified.
     */
    public Vector<Movie> currentItems = new Vector<Movie>();
    public HistoryStore historyStore;
    public FavouriteStore favouriteStore;
    /**
     * True while a MovieDownloadTask is running. dequeueDownload starts nothing while it is set,
     * and onMovieListLoaded clears it.
     */
    public boolean downloading;
    /**
     * Exactly one of the three modes is active: favourites, history, or remote when both flags are
     * false. The click, long-click, selection and favourite-key handlers all branch on these
     * flags.
     */
    public boolean favouriteMode = false;
    public boolean historyMode = false;
    /**
     * Once true, clockRunnable stops reposting itself and onMovieListLoaded returns without
     * touching the UI.
     */
    public boolean destroyed;
    public TextView countText;
    /**
     * When true, hideSystemUiIfNeeded hides the system bars again each time they reappear.
     */
    public boolean keepSystemUiHidden;
    // Load the selected category once the selection has settled
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                if(SystemClock.uptimeMillis() - lastSelectTime > 500) {

                    // enough time has passed, load the category

                    contentLoaded = true;

                    // Hiding sampleImage ends the pending state, so the next selection posts a
                    // fresh loadRunnable instead of only moving lastSelectTime.
                    sampleImage.setVisibility(View.GONE);

                    if(selectedCategory == 0) {
                        historyMode = false;
                        favouriteMode = false;
                        AppConfig.isTrial = false;
                        // The position is used directly as the category index, so categories 1 and
                        // 2 of the stored list are never reached through this path.
                        MovieCategory category = (MovieCategory) AppState.getCategories().get(selectedCategory);
                        if(movieAdapter == null)
                            movieAdapter = new MovieGridAdapter(TvSeriesNewGridActivity.this);
                        movieAdapter.category = category;

                        // The "*" category, when it is not a search, keeps its series in
                        // AppState.allSeries, and every other category keeps them in its own
                        // channels list. The first pages, (0, 1), are queued only when less than
                        // one page is held, or for other categories when the total is still
                        // unknown (0).
                        if(category.id.equalsIgnoreCase("*") && !category.isSearch) {

                            if(AppState.allSeries.size() < category.pageSize) {

                                queueDownload(category, 0, 1);
                            }

                        } else {

                            if (category.total == 0 || category.channels.size() < category.pageSize)
                                queueDownload(category, 0, 1);
                        }

                        // The adapter is notified and reattached so the grid redraws from position
                        // 0 with the new category, even when the same adapter object is reused.
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.setAdapter(movieAdapter);

                        if(countText == null)
                            return;

                        totalCount = category.total;
                        // A new list always restarts the counter at 1; the grid's selection
                        // listener updates it as the user moves.
                        countText.setText("1 / "+totalCount);

                    } else if(selectedCategory == 1) {

                        historyMode = false;
                        favouriteMode = true;
                        AppConfig.isTrial = true;
                        // The grid is detached before currentItems is cleared and refilled; a new
                        // adapter over the refilled list is attached afterwards.
                        movieGrid.setAdapter(null);
                        currentItems.clear();
                        // AppState.filterSource holds the unfiltered copy of the local list.
                        // filterItems searches it, so it is refilled together with currentItems.
                        AppState.filterSource.clear();
                        if(favouriteStore == null)
                            return;
                        currentItems.addAll(favouriteStore.getAll(AppConfig.portalPassword));
                        AppState.filterSource.addAll(favouriteStore.getAll(AppConfig.portalPassword));
                        // "no" reloads the favourite ids without notifying movieAdapter, because
                        // the grid is about to show the favourites adapter instead.
                        refreshFavourites("no");

                        favouriteAdapter = new FavouriteAdapter(TvSeriesNewGridActivity.this,
                                R.layout.category_text_item93, currentItems);

                        favouriteAdapter.notifyDataSetChanged();
                        movieGrid.setAdapter(favouriteAdapter);

                        if(countText == null || currentItems == null)
                            return;

                        totalCount = currentItems.size();
                        countText.setText("1 / "+totalCount);
                    } else if(selectedCategory == 2) {

                        historyMode = true;
                        favouriteMode = false;
                        movieGrid.setAdapter(null);
                        currentItems.clear();
                        AppState.filterSource.clear();
                        if(historyStore == null)
                            return;
                        // The store's list is copied in reverse order into both lists, so a store
                        // holding A, B, C shows C, B, A.
                        Vector<Movie> support = historyStore.getAll(AppConfig.portalPassword);

                        if(!support.isEmpty()) {

                            for(int i = support.size() - 1; i >= 0; i--) {
                                currentItems.add(support.get(i));
                                AppState.filterSource.add(support.get(i));
                            }
                        }
                        historyAdapter = new HistoryAdapter(TvSeriesNewGridActivity.this,
                                R.layout.category_text_item93, currentItems);
                        historyAdapter.notifyDataSetChanged();
                        movieGrid.setAdapter(historyAdapter);

                        if(countText == null || currentItems == null)
                            return;

                        totalCount = currentItems.size();
                        countText.setText("1 / "+totalCount);

                    } else {

                        historyMode = false;
                        favouriteMode = false;
                        AppConfig.isTrial = false;
                        MovieCategory category = (MovieCategory) AppState.getCategories().get(selectedCategory);
                        if(movieAdapter == null)
                            movieAdapter = new MovieGridAdapter(TvSeriesNewGridActivity.this);
                        movieAdapter.category = category;

                        if(category.id.equalsIgnoreCase("*") && !category.isSearch) {

                            if(AppState.allSeries.size() < category.pageSize) {

                                queueDownload(category, 0, 1);
                            }

                        } else {

                            if (category.total == 0 || category.channels.size() < category.pageSize)
                                queueDownload(category, 0, 1);
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.setAdapter(movieAdapter);
                        if(countText == null)
                            return;
                        totalCount = category.total;
                        countText.setText("1 / "+totalCount);
                    }
                } else if(!contentLoaded) {
                    // schedule
                    Handler handler = new Handler();
                    // Reposting happens only while the current selection is still unloaded. After
                    // a load, a late run that sees a recent selection stops here, and the next
                    // selection posts its own runnable.
                    handler.postDelayed(loadRunnable, 100);
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Writes the time as "HH:mm | full weekday, dd. full month yyyy" and reposts itself every 20 s
     * until destroyed is set.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat format2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText(format1.format(currentTime.getTime()) + " | " + format2.format(currentTime.getTime()));
                }
                if(!destroyed) {
                    // schedule executing itself again after 20 seconds
                    Handler handler = new Handler();
                    handler.postDelayed(clockRunnable, 20000);
                }

            } catch(Exception e) {
                Log.d("Tarn", "Exception in setTime");
            }
        }
    };

    /**
     * Search text with every space replaced by %20. MovieDownloadTask reads it when the queued
     * category is a search.
     */
    public String searchQuery = null;
    /**
     * When the category is a search and this is non-null but searchQuery is null,
     * MovieDownloadTask returns without fetching anything.
     */
    public String searchFilter = null;
    /**
     * Reusable category that receives search results. addToCategory runs on the download thread
     * and resetSearchCategory on the main thread, so both lock on this object.
     */
    public MovieCategory searchCategory = new MovieCategory();

    /**
     * The head entry is the request being downloaded. It stays in the list until onMovieListLoaded
     * removes it, so queueDownload also deduplicates against the running request.
     */
    public List<DownloadRequest> downloadQueue = new ArrayList<DownloadRequest>();
    public MovieDownloadTask downloadTask;
    public Thread workerThread;
    /**
     * True until the category list receives its adapter. updateMovieList uses it to choose between
     * building the category list and refreshing the grid.
     */
    public boolean firstLoad = true;
    /**
     * Kept so that a later failed download does not open a second error dialog while one is still
     * showing.
     */
    public AlertDialog alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_new_grid);
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the background drawable into topLayout. A plain setting color is used
            // while the load runs and when it fails.
            com.bumptech.glide.Glide.with(this)
                    .load(R.drawable.chan_list_background)
                    .into(new com.bumptech.glide.request.target.CustomTarget() {
                        @Override
                        public void onResourceReady(Object o, com.bumptech.glide.request.transition.Transition transition) {
                            Drawable resource = (Drawable) o;
                            topLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(TvSeriesNewGridActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(TvSeriesNewGridActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }
                    });
        }
        catch (Exception e){
            // The same plain color is used if starting the Glide load throws.
            topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(TvSeriesNewGridActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        firstSelectionDone = false;
        movieNameText = findViewById(R.id.movie_name_is);
        genreText = findViewById(R.id.genre);
        ageText = findViewById(R.id.age);
        yearText = findViewById(R.id.year);
        lengthText = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        directorText = findViewById(R.id.director);
        actorsText = findViewById(R.id.actors);
        descriptionText = findViewById(R.id.description);
        posterView = findViewById(R.id.poster);
        pubDateText = findViewById(R.id.img_pub_date);
        dateHelper = new DateHelper();
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        sampleImage = findViewById(R.id.sample_img);
        infoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        categoryText = (TextView) findViewById(R.id.channels_category);
        historyStore = new HistoryStore(TvSeriesNewGridActivity.this);

        // The screen is kept on and shown fullscreen. The decor flag value is passed as a raw
        // number, and the action bar is hidden if one exists.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar mActionBar = getActionBar();
        if(mActionBar !=null)
            mActionBar.hide();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            hideSystemUiIfNeeded();
        favouriteStore = new FavouriteStore(TvSeriesNewGridActivity.this);
        // Fills AppState.favouriteIds before the grid draws, so getView can show the favourite
        // icon. "no" is passed because no grid adapter exists yet.
        refreshFavourites("no");

        // Cached series are dropped so that every category is fetched again for this screen.
        AppState.allSeries.clear();

        AppState.seriesCache.clear();

        MovieCategory.clearAll();
        Channel.clearAll();

        try {
            // The clock text is shown at once; after that, clockRunnable refreshes it every 20 s.
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar currentTime = Calendar.getInstance();
            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat format2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String time = format1.format(currentTime.getTime()) + " | " + format2.format(currentTime.getTime());
            dateTimeText.setText(time);

            // schedule executing itself again after 20 seconds
            Handler handler = new Handler();
            handler.postDelayed(clockRunnable, 20000);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // ui
        categoryList = (ListView)findViewById(R.id.cat_list);

        movieGrid = (GridView)findViewById(R.id.vod_chan_list);

        countText = (TextView) findViewById(R.id.channels_count);

        // On BACK pressed while the grid has focus, the horizontal view scrolls back left and the
        // info panel is hidden. Returning false lets the key reach onKeyDown, where ignoreBack
        // stops it from finishing the activity.
        movieGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_DOWN) {

                    ignoreBack = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                    if (infoLayout != null) {
                        infoLayout.setVisibility(View.GONE);
                    }

                }
                return false;
            }
        });

        // DPAD_RIGHT on the category list selects and focuses the first grid item, scrolls the
        // horizontal view right and shows the info panel. Returning false keeps the default key
        // handling too.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("TvSeriesNewGridActivity", "onKey: calls");
                        movieGrid.setSelection(0);
                        movieGrid.requestFocus();
                        horizontalScroll.setSmoothScrollingEnabled(true);

                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);

                        if (infoLayout != null) {
                            infoLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Whenever the category list regains focus, the info panel is hidden again, mirroring the
        // BACK handling on the grid.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (infoLayout != null) {
                        infoLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        categoryList.setNextFocusRightId(R.id.vod_chan_list);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("TvSeriesNewGridActivity", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display =  wm.getDefaultDisplay();
        // A height from 1001 to 1399 becomes 1080 and one from 651 to 799 becomes 720; other
        // heights stay as reported. For example, 1200 becomes 1080.
        screenHeight = display.getHeight();  // deprecated
        Log.d("TvSeriesNewGridActivity", "Height: " + screenHeight );

        if(screenHeight > 1000 && screenHeight < 1400)
            screenHeight = 1080;
        else if(screenHeight > 650 && screenHeight < 800)
            screenHeight = 720;


        screenWidth = display.getWidth();  // deprecated
        Log.d("TvSeriesNewGridActivity", "Width: " + screenWidth );

        // A width from 1851 to 1999 becomes 1920 and one from 1201 to 1349 becomes 1280; other
        // widths stay as reported.
        if(screenWidth > 1850 && screenWidth < 2000)
            screenWidth = 1920;
        else if(screenWidth > 1200 && screenWidth < 1350)
            screenWidth = 1280;


        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only a reported densityDpi of exactly 560 sets five columns; every other density keeps
        // the layout's column count.
        if(metrics.densityDpi == 560) {
            movieGrid.setNumColumns(5);
        }

        // click events
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any category selection clears a click lock that a long click may have left
                    // set.
                    clickLocked = false;
                    TextView catName = (TextView) view.findViewById(R.id.label);

                    if (catName != null) {
                        if (categoryText != null) {
                            if (position == 1) {
                                categoryText.setText("Group " + catName.getText().toString());
                            } else {
                                categoryText.setText("Group  |  " + catName.getText().toString());
                            }
                        }
                    }

                    if(firstSelectionDone) {

                        selectedCategory = position;

                        // A visible sampleImage means a loadRunnable is already pending, so only
                        // the time moves forward. This keeps many fast selections down to a single
                        // load.
                        if(sampleImage.getVisibility() == View.VISIBLE) {

                            // a load is already pending, simply update the selection time
                            lastSelectTime = SystemClock.uptimeMillis();
                        } else {

                            contentLoaded = false;

                            Handler handler = new Handler();
                            handler.postDelayed(loadRunnable, 100);

                            lastSelectTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                         }
                    }

                    firstSelectionDone = true;

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the seasons of the clicked series, but only with a live network connection. In
        // favourites and history mode the item comes from currentItems; otherwise it comes from
        // the adapter. The adapter returns null for a position whose page has not arrived and
        // queues that page, so the click is ignored.
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(clickLocked) {
                    return;
                }

                try {

                    if(isNetworkConnected()) {

                        Movie channel;
                        MovieCategory category = movieAdapter.category;
                        if(favouriteMode) {

                            channel = currentItems.get(position);
                        } else if(historyMode) {

                            channel = currentItems.get(position);
                        } else {

                            channel = (Movie) movieAdapter.getItem(position);
                        }
                        if(channel == null)
                            return;
                        AppState.currentSeries = channel;

                        // Only items with a positive seriesId open the season list; other items do
                        // nothing on click.
                        if (channel.seriesId > 0) {

                            // Local items carry no category, so one is looked up by the item's
                            // genre name. When no category has that name, a new "*" category named
                            // "All" stands in for it in AppState.currentCategory.
                            if(favouriteMode || historyMode) {

                                Log.d("TvSeriesNewGridActivity", "onItemClick: "+channel.genre);

                                MovieCategory mCategory = MovieCategory.findByName(channel.genre);

                                if (mCategory != null) {

                                    Log.d("TvSeriesNewGridActivity", "onItemClick: in if");
                                } else {

                                    Log.d("TvSeriesNewGridActivity", "onItemClick: in else");
                                    mCategory = new MovieCategory("*", "All", "All", 0);
                                }
                                AppState.currentCategory = mCategory;
                            } else {

                                AppState.currentCategory = category;
                            }
                            Log.d("TvSeriesNewGridActivity", "onItemClick: drama viva "+channel.seriesId);
                            // The task is always given movieAdapter's category, whatever was
                            // stored in AppState.currentCategory above.
                            SeasonLoadTask seasonLoadTask = new SeasonLoadTask(category, channel);
                            seasonLoadTask.execute();
                        }

                    } else {

                        Toast.makeText(TvSeriesNewGridActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TvSeriesNewGridActivity.this, "e: "+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sets clickLocked first and then opens one of two dialogs: delete-from-history in history
        // mode, or a favourite add/remove dialog otherwise. Both dialogs are non-cancelable, so
        // only their buttons clear the lock. Returning false leaves the event unconsumed.
        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                clickLocked = true;

                if(historyMode) {

                    Movie historyChannel = currentItems.get(position);
                    if(historyChannel == null)
                        return false;

                    Dialog dialog = new Dialog(TvSeriesNewGridActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView historyText = (TextView) dialogView.findViewById(R.id.history_text);
                    Button okayButton = (Button) dialogView.findViewById(R.id.dialog_yes);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_no);

                    dialog.setCancelable(false);

                    historyText.setText("Do you want to delete " + historyChannel.name + " from history?");

                    okayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (historyStore != null) {
                                    // After removal, currentItems and filterSource are rebuilt
                                    // from the store in reverse order, as in loadRunnable, so the
                                    // grid and the search source stay in step.
                                    historyStore.remove(historyChannel, AppConfig.portalPassword);
                                    currentItems.clear();

                                    AppState.filterSource.clear();

                                    Vector<Movie> hHistory = historyStore.getAll(AppConfig.portalPassword);
                                    if(!hHistory.isEmpty()) {

                                        for (int i = hHistory.size() - 1; i >= 0; i--) {
                                            currentItems.add(hHistory.get(i));

                                            AppState.filterSource.add(hHistory.get(i));
                                        }
                                    }

                                    // Only the existing history adapter is notified; it keeps
                                    // drawing from currentItems, which was refilled in place.
                                    historyAdapter.notifyDataSetChanged();
                                    movieGrid.invalidate();

                                    if(countText != null && currentItems != null) {
                                        totalCount = currentItems.size();
                                        countText.setText("1 / "+totalCount);
                                    }
                                }
                                clickLocked = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                clickLocked = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                } else {

                    Movie channel;
                    // In favourites mode the dialog can only remove. In a remote category it
                    // offers to add or to remove, depending on whether the item's streamId is
                    // already stored.
                    if(favouriteMode) {

                        channel = currentItems.get(position);
                    } else {

                        channel = (Movie) movieAdapter.getItem(position);
                    }

                    Log.d("TvSeriesNewGridActivity", "onItemLongClick: here 1");
                    // A null item, such as a position still loading, unlocks clicks and shows no
                    // dialog.
                    if(channel == null) {
                        clickLocked = false;
                        return false;
                    }

                    Dialog dialog = new Dialog(TvSeriesNewGridActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView favText = (TextView) dialogView.findViewById(R.id.fav_text);
                    Button okayButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);

                    dialog.setCancelable(false);

                    if(favouriteMode) {

                        favText.setText("Do you want to remove " + channel.name + " from Favorite?");
                        okayButton.setText("Remove");

                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (favouriteStore != null) {
                                        // Same rebuild as the favourite key in onKeyDown: the item
                                        // is removed, both lists are reloaded from the store, the
                                        // ids are refreshed and the counter restarts at 1.
                                        favouriteStore.remove(channel, AppConfig.portalPassword);
                                        currentItems.clear();
                                        AppState.filterSource.clear();
                                        currentItems.addAll(favouriteStore.getAll(AppConfig.portalPassword));

                                        AppState.filterSource.addAll(favouriteStore.getAll(AppConfig.portalPassword));

                                        refreshFavourites("no");
                                        favouriteAdapter.notifyDataSetChanged();
                                        movieGrid.invalidate();

                                        if(countText != null && currentItems != null) {
                                            totalCount = currentItems.size();
                                            countText.setText("1 / "+totalCount);
                                        }

                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                clickLocked = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    clickLocked = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    } else {

                        // The label is chosen when the dialog opens, but the button checks
                        // contains again, so the action matches the store at the moment of the
                        // press.
                        if(favouriteStore != null) {

                            if (favouriteStore.contains(channel.streamId, AppConfig.portalPassword)) {

                                favText.setText("Do you want to remove " + channel.name + " from Favourite?");
                                okayButton.setText("Remove");
                            } else {

                                favText.setText("Do you want to add " + channel.name + " to Favourite?");
                                okayButton.setText("Add");
                            }
                        }
                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if(favouriteStore != null) {

                                    if (favouriteStore.contains(channel.streamId, AppConfig.portalPassword)) {

                                        favouriteStore.remove(channel, AppConfig.portalPassword);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {

                                        favouriteStore.add(channel, AppConfig.portalPassword);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }

                                    // "yes" reloads the favourite ids and redraws the remote grid,
                                    // so the favourite icon on that cell appears or disappears.
                                    refreshFavourites("yes");
                                }
                                clickLocked = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    clickLocked = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                return false;
            }
        });

        // Fills the details panel and the counter for the focused item. The item comes from the
        // same source as in the click handler. A null item, still loading, leaves the panel
        // unchanged but still moves the counter.
        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    Movie channel;

                    if(favouriteMode) {

                        channel = currentItems.get(position);
                    } else if(historyMode) {

                        channel = currentItems.get(position);
                    } else {

                        channel = (Movie) movieAdapter.getItem(position);
                    }

                    if (channel != null) {

                        try {
                            // update logo
                            RequestCreator request = com.squareup.picasso.Picasso.with(TvSeriesNewGridActivity.this).load(channel.cover);
                            request.noFade();
                            request.error(R.drawable.placeholderblue1);
                            request.placeholder(R.drawable.placeholderblue1);
                            request.into(posterView, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        movieNameText.setText(channel.name);
                        ageText.setText("" + channel.age);
                        genreText.setText("" + channel.genre);
                        yearText.setText("" + channel.year);
                        lengthText.setText("" + channel.duration);
                        directorText.setText("" + channel.director);
                        actorsText.setText("" + channel.cast);
                        descriptionText.setText(channel.plot);

                        // The literal text "null" as a release date shows the fixed text "January
                        // 1970". Any other value is shortened by dateHelper and then turned into
                        // relative text by formatDate.
                        if (channel.releaseDate.equals("null"))
                            pubDateText.setText("January 1970");
                        else
                            pubDateText.setText(formatDate(dateHelper.toShortDate(channel.releaseDate)));
                        try {

                            Log.d("TvSeriesNewGridActivity", "onCreateView: "+channel.rating);
                            // The rating is halved onto the bar, so "7.4" shows 3.7. A null,
                            // "null", empty or "N/A" rating shows 0. Text that cannot be parsed
                            // throws, the exception is caught, and the bar keeps its previous
                            // value.
                            if (channel.rating == null || channel.rating.equals("null") || channel.rating.isEmpty()) {
                                ratingBar.setRating(0.0f);
                            } else if (!channel.rating.equalsIgnoreCase("N/A")) {
                                float rating = Float.parseFloat(channel.rating) / 2;
                                Log.d("TvSeriesNewGridActivity", "onCreateView: "+rating);
                                ratingBar.setRating(rating);
                            } else {
                                ratingBar.setRating(0.0f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                   }

                    // The counter shows the one-based position: selecting index 0 of 120 items
                    // shows "1 / 120".
                    currentPosition = position + 1;

                    try {

                        if (countText != null) {

                            countText.setText( currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        // are we loading for the first time?
        if(AppState.getCategories().isEmpty()) {

            // get the categories
            queueDownload(null, 0, 1);
        } else {

            // set the adapter

            categoryList.setAdapter(new CategoryAdapter(this, AppState.getCategories()));
            // Categories are already in AppState, so the list gets its adapter now and no category
            // download is queued.
            categoryList.invalidate();
            // Cleared so that later download progress refreshes the grid instead of rebuilding the
            // category list.
            firstLoad = false;

            // configure the grid using the "*" category
            MovieCategory category = MovieCategory.findById("*");
            // The grid starts on the "*" category when that category exists; otherwise it has no
            // adapter yet.
            if(category != null) {

                movieAdapter = new MovieGridAdapter(this);
                movieAdapter.category = category;
                movieGrid.setAdapter(movieAdapter);
                movieGrid.invalidate();
            }
            // Called with null so the counter and grid refresh as they would after a finished
            // download.
            onMovieListLoaded(null);
        }
        destroyed = false;

        // The listener reacts when either the status bar or the navigation bar reappears; whether
        // they are hidden again depends on keepSystemUiHidden.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int value) {
                        // When either the status bar or the navigation bar becomes visible again,
                        // it is hidden again if keepSystemUiHidden is set.
                        if ((value & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (value & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            hideSystemUiIfNeeded();
                        }
                    }
                });

    }

    /**
     * Fetches the seasons of one series off the main thread and shows them in a dialog list. The
     * dismiss and item-click listeners receive the task itself, which exposes the activity,
     * category and movie through its public fields.
     */
    public class SeasonLoadTask extends AsyncTask<Integer, Void, String> {

        public TvSeriesNewGridActivity activity = TvSeriesNewGridActivity.this;

        public MovieCategory category;

        public Movie movie;

        public SeasonLoadTask(MovieCategory category, Movie movie) {

            this.category = category;

            this.movie = movie;
        }

        @Override
        public String doInBackground(Integer... params) {

            try {

                // Requests page 1 with the two "0" arguments as given. The result goes into the
                // activity's seasonEpisodes, and any exception turns it into null.
                seasonEpisodes = ApiClient.fetchSeasons(ApiSession.portal,
                        null, ApiSession.token,
                        category, movie,
                        1, "0", "0");
            } catch (Exception e) {
                e.printStackTrace();
                seasonEpisodes = null;
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {

            try {

                // A null result means the fetch failed, and then nothing is shown.
                if(seasonEpisodes != null) {

                    Dialog dialog = new Dialog(TvSeriesNewGridActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.series_season_listview, null);
                    ListView seasonList = (ListView) dialogView.findViewById(R.id.series_ep_listview);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dialog.setOnDismissListener(new SeriesDismissListener(this));

                    seasonList.setAdapter(new SeasonAdapter(TvSeriesNewGridActivity.this, seasonEpisodes));

                    seasonList.setOnItemClickListener(new SeasonDetailClickListener(this));
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * BACK either consumes a BACK already handled by the grid, or flags the running download as
     * cancelled and finishes. MENU opens the search dialog. The key in AppConfig.keyFavourite
     * toggles the favourite state of the selected grid item. Every path that does not return early
     * still passes the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {

            if(ignoreBack) {
                ignoreBack = false;
                return true;
            }
            sdkVersionCheck();

            if(downloadTask != null) {
                // The flag only stops the retry loop in MovieDownloadTask.doInBackground; it does
                // not interrupt a request already running.
                downloadTask.cancelled = true;
                downloadTask = null;
            }
            finish();
        } else if(keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();

        } else if(keyCode == AppConfig.keyFavourite) {

            try {
                // The favourite key needs a grid and a remote adapter to exist, even in favourites
                // or history mode.
                if(movieGrid == null || movieAdapter == null)
                    return super.onKeyDown(keyCode, event);

                Movie movie;
                if(favouriteMode) {

                    movie = currentItems.get(movieGrid.getSelectedItemPosition());
                } else if(historyMode) {

                    movie = currentItems.get(movieGrid.getSelectedItemPosition());
                } else {

                    movie = (Movie) movieAdapter.getItem(movieGrid.getSelectedItemPosition());
                }
                if(movie == null)
                    return super.onKeyDown(keyCode, event);

                try {
                    // In favourites mode the key always removes the item and rebuilds the visible
                    // list. In other modes it adds or removes depending on the store, then redraws
                    // the remote grid.
                    if(favouriteMode) {
                        if(favouriteStore != null) {
                            favouriteStore.remove(movie, AppConfig.portalPassword);
                            currentItems.clear();

                            AppState.filterSource.clear();

                            currentItems.addAll(favouriteStore.getAll(AppConfig.portalPassword));

                            AppState.filterSource.addAll(favouriteStore.getAll(AppConfig.portalPassword));
                            refreshFavourites("no");
                            favouriteAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();

                            if(countText != null && currentItems != null) {
                                totalCount = currentItems.size();
                                countText.setText("1 / "+totalCount);
                            }

                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        if(favouriteStore != null) {

                            if (favouriteStore.contains(movie.streamId, AppConfig.portalPassword)) {

                                favouriteStore.remove(movie, AppConfig.portalPassword);
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {

                                favouriteStore.add(movie, AppConfig.portalPassword);
                                Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                            }

                            refreshFavourites("yes");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // category download

    public void queueDownload(MovieCategory category, int startPage, int endPage) {

        DownloadRequest request = new DownloadRequest(category, startPage, endPage);
        boolean found = false;
        for(DownloadRequest chk : downloadQueue) {
            if(chk.equals(request)) {
                found = true;

                Log.d("downloads", "found same download item " + startPage + " " + endPage);
                break;
            }
        }
        if(!found)
            downloadQueue.add(request);
        dequeueDownload();
    }

    /**
     * Starts the head request only when the queue is not empty and no download is running. The
     * head stays in the queue until onMovieListLoaded removes it.
     */
    public void dequeueDownload() {
        // queue empty?
        if(downloadQueue.isEmpty())
            return;

        // already downloading?
        if(downloading)
            return;

        // get first item
        DownloadRequest request = downloadQueue.get(0);
        // The flag is set before the task starts, so a queueDownload made while the task is
        // starting only queues.
        downloading = true;

        // stop the running task
        if(downloadTask != null)
            downloadTask.cancelled = true;

        Log.d("TvSeriesNewGridActivity", "dequeueDownload: ");

        // request download
        downloadTask = new MovieDownloadTask(this, request.category, request.start, request.end);
        downloadTask.execute();
        sdkVersionRefresh();
    }

    // downloads the categories or series data from server
    public class MovieDownloadTask extends AsyncTask<String, String, String> {
        public boolean cancelled;
        public TvSeriesNewGridActivity owner;
        public int startPage;
        public int endPage;
        public MovieCategory category;


        public MovieDownloadTask(TvSeriesNewGridActivity owner, MovieCategory category, int startPage, int endPage) {
            this.owner = owner;
            this.startPage = startPage;
            this.endPage = endPage;
            this.category = category;
        }

        @Override
        public String doInBackground(String... params) {
            // Set again from the background thread; dequeueDownload has already set it on the main
            // thread.
            owner.downloading = true;
            Log.d("TvSeriesNewGridActivity", "doInBackground: called movies");
            boolean refresh = false;
            int iRetryCount = 0;   // token session renew retry count
            do {
                // A new token is fetched when a retry was requested or none exists yet, and the
                // profile is checked with it. Any nonzero profile result ends the task with
                // nothing downloaded.
                if (refresh || ApiSession.token == null) {

                    String token = ApiSession.token = ApiClient.handshake(ApiSession.portal, null);

                    int result = ApiClient.getProfile(ApiSession.portal, null, token, owner);
                    if (result == 2) {
                        return null;
                    } else if (result != 0) {
                        // something went wrong
                        return null;
                    }
                }

                // search?
                if (category != null  && category.isSearch){
                    // Search results are appended to searchCategory through addToCategory after
                    // hidden items are dropped. The task returns after one attempt.
                    if (owner.searchQuery != null) {
                        Vector<Movie> result = ApiClient.searchSeries(ApiSession.portal,
                                null, ApiSession.token,
                                category, endPage,
                                owner.searchQuery);
                        owner.addToCategory(result);
                        try {
                            owner.totalCount = category.total;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }

                // A search category that has a filter but no query returns without fetching.
                if (category != null  && category.isSearch && owner.searchFilter != null){

                    return null;
                }
                try {
                    // categories
                    if (category == null) {
                        Vector<MovieCategory> categories = ApiClient.fetchCategories(ApiSession.portal, null, ApiSession.token);

                        // A 403 asks for a retry with a fresh token, at most twice: the first 403
                        // makes the count 1 and the second makes it 2, so both retry, while the
                        // third makes it 3 and stops. An empty result skips to the loop condition,
                        // so it repeats only when a retry was asked for.
                        if (ApiClient.responseCode == 403 && ++iRetryCount < 3)
                            refresh = true;
                        else
                            refresh = false;

                        if (categories.isEmpty())
                            continue;

                        // The categories are stored and published before the series fetch, so
                        // onProgressUpdate can build the category list while the first category's
                        // series still download.
                        AppState.setCategories(categories, owner);
                        // Update the status
                        publishProgress(params);

                        // series of the first category
                        AppState.addSeries(ApiClient.fetchSeries(ApiSession.portal,
                                null, ApiSession.token,
                                (MovieCategory) AppState.getCategories().get(0), startPage, endPage));

                        try {
                            owner.totalCount = ((MovieCategory) AppState.getCategories().get(0)).total;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // series
                        AppState.addSeries(ApiClient.fetchSeries(ApiSession.portal,
                                null, ApiSession.token,
                                category, startPage,
                                endPage));

                        try {
                            owner.totalCount = category.total;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while(refresh && !cancelled);

            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Progress is published only after the category list arrives; updateMovieList then
            // builds the list on the main thread.
            updateMovieList(this.category);
        }

        @Override
        public void onPostExecute(String result) {
            // update ui
            owner.onMovieListLoaded(category);
        }
    }

    /**
     * Identifies a download for deduplication in queueDownload. Two requests with null categories
     * are equal regardless of pages, since both load the category list. A search and a non-search
     * request never match. Otherwise, equality needs the same id, ignoring case, and the same
     * start and end: ("*", 0, 1) equals ("*", 0, 1) but not ("*", 1, 2).
     */
    public class DownloadRequest {
        public MovieCategory category;
        public int start;
        public int end;


        public DownloadRequest(MovieCategory category, int start, int end) {
            this.category = category;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof DownloadRequest) {
                DownloadRequest r = (DownloadRequest)o;
                if (r.category == null && category == null)
                    return true;
                if (r.category == null || category == null)
                    return false;
                if (r.category.isSearch != category.isSearch)
                    return false;
                if (r.category.id.equalsIgnoreCase(category.id) &&
                    r.start == start &&
                    r.end == end) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The grid draws category.total cells before every page has arrived. A cell whose series is
     * not loaded yet shows "Loading..." and queues the page holding it, so scrolling loads pages
     * on demand.
     */
    public class MovieGridAdapter extends BaseAdapter {
        // Adapter class used to display the series title, date and
        // logo in a grid
        public int lastItemId = -1;
        public LayoutInflater inflater;
        public MovieCategory category;
        public MovieGridAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(
                    LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // Returns the server total rather than the number loaded: with a total of 120 and 40
            // loaded, the grid has 120 cells and 80 of them show "Loading...".
            int result = category.total;
            Log.d("TvSeriesNewGridActivity", "getCount() movies " + result);
            return result;
        }
        @Override
        public Object getItem(int position) {
            // A negative position, such as the -1 of an empty selection, returns null.
            if(position < 0)
                return null;

            // As in loadRunnable, the non-search "*" category reads from AppState.allSeries and
            // every other category reads from its own channels list.
            if(category.id.equalsIgnoreCase("*") && !category.isSearch) {

                if (position < AppState.allSeries.size())
                    return AppState.allSeries.get(position);

                if (position >= category.total)
                    return AppState.allSeries.get(position);
            } else {

                if (position < category.channels.size())
                    return category.channels.get(position);

                if (position >= category.total)
                    return category.channels.get(position);
            }

            // not loaded yet, request the page holding this position
            int page = position / category.pageSize;
            queueDownload(category, page, page + 1);
            return null;
        }
        @Override
        public long getItemId(int position) {
            lastItemId = position;
            // The position itself serves as the item id.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Recycled cells are reused, so every field below is set on each call to avoid showing
            // data from the previous item.
            if(convertView == null) {
                v = inflater.inflate(R.layout.category_text_item93,
                                     parent, false);
            } else {
                v = convertView;
            }
            TextView tv = (TextView) v.findViewById(R.id.label);

            // pub date
            TextView pubDateText = (TextView) v.findViewById(R.id.pub_date);
            ImageView movieLogo = (ImageView)v.findViewById(R.id.movie_logo);
            ImageView fav = (ImageView)v.findViewById(R.id.fav_icon);

            if(category.id.equalsIgnoreCase("*") && !category.isSearch) {

                // A position past the loaded list but inside the total is still downloading. Its
                // label and date are reset, and the cover and favourite icon are left as they are.
                if (position >= AppState.allSeries.size() && position < category.total) {
                    // not loaded yet, request the page holding this position
                    int page = position / category.pageSize;
                    queueDownload(category, page, page + 1);
                    tv.setText("Loading...");
                    pubDateText.setText("");

                    return v;
                }

                Movie movie = AppState.allSeries.get(position);

                tv.setText(movie.name);
                // pub date
                if (movie.releaseDate.equals("null")) {
                    pubDateText.setText("January 1970");
                } else {
                    pubDateText.setText(formatDate(dateHelper.toShortDate(movie.releaseDate)));
                }

                try {
                    RequestCreator request = com.squareup.picasso.Picasso.with(TvSeriesNewGridActivity.this).load(movie.cover);
                    request.noFade();
                    request.error(R.drawable.placeholderblue1);
                    request.placeholder(R.drawable.placeholderblue1);
                    request.into(movieLogo, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The favourite icon is visible only when the store exists, favouriteIds is not
                // empty and it holds this item's streamId.
                if (favouriteStore != null && AppState.favouriteIds != null && !AppState.favouriteIds.isEmpty()) {

                    if (AppState.favouriteIds.contains(movie.streamId)) {
                        fav.setVisibility(View.VISIBLE);
                    } else {
                        fav.setVisibility(View.GONE);
                    }
                } else {
                    fav.setVisibility(View.GONE);
                }
            } else {

                // not loaded yet, request the page holding this position
                if(position >= category.channels.size() && position < category.total) {
                    int page = position / category.pageSize;
                    queueDownload(category, page, page + 1);
                    tv.setText("Loading...");
                    pubDateText.setText("");

                    return v;
                }

                // update labels
                Movie movie = category.channels.get(position);
                tv.setText(movie.name);
                // pub date
                if (movie.releaseDate.equals("null")) {
                    pubDateText.setText("January 1970");
                } else {
                    pubDateText.setText(formatDate(dateHelper.toShortDate(movie.releaseDate)));
                }

                // update logo
                try {
                    RequestCreator request = com.squareup.picasso.Picasso.with(TvSeriesNewGridActivity.this).load(movie.cover);
                    request.noFade();
                    request.error(R.drawable.placeholderblue1);
                    request.placeholder(R.drawable.placeholderblue1);
                    request.into(movieLogo, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (favouriteStore != null && AppState.favouriteIds != null && !AppState.favouriteIds.isEmpty()) {

                    if (AppState.favouriteIds.contains(movie.streamId)) {
                        fav.setVisibility(View.VISIBLE);
                    } else {
                        fav.setVisibility(View.GONE);
                    }
                } else {
                    fav.setVisibility(View.GONE);
                }
            }

            return v;
        }
    }

    // misc
    public final void filterItems(String q, String filter) {
        // check for null, empty, etc
        try {

            // Nothing is filtered for an empty query or an empty unfiltered list. Matching is a
            // case-insensitive substring test on the name.
            if (currentItems == null || AppState.filterSource.isEmpty() || q.length() == 0)
                return;


            // clear out the filtered list
            currentItems.clear();
            for (Movie movie : AppState.filterSource) {

                if (movie.name.toLowerCase().contains(q.toLowerCase())) {
                    // we have a match, add to the result set
                    currentItems.add(movie);
                }
            }
            // "favouritecat" and "historycat" are the only tags; any other tag filters the list
            // without notifying an adapter.
            if (filter.equals("favouritecat")) {
                favouriteAdapter.notifyDataSetChanged();
            }
            if (filter.equals("historycat")) {
                historyAdapter.notifyDataSetChanged();
            }
            if(countText == null || currentItems == null)
                return;

            totalCount = currentItems.size();
            countText.setText("1 / "+totalCount);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first call, from onProgressUpdate after the categories arrive, the category list gets
     * its adapter and focus moves to the first category. firstSelectionDone keeps the first
     * selection from starting a load. Later calls make sure the grid has an adapter, or refresh it
     * while a download runs.
     */
    public void updateMovieList(MovieCategory category) {
        if (firstLoad) {
            // Once the data is loaded, display it on the screen
            Log.d("TvSeriesNewGridActivity", "onMoviesListUpdate: called if");
            categoryList.setAdapter(new CategoryAdapter(this,
                    AppState.getCategories()));

            categoryList.invalidate();
            firstLoad = false;

            // focus the first category
            categoryList.requestFocus();
            categoryList.setSelection(0);
        } else {
            Log.d("TvSeriesNewGridActivity", "onMoviesListUpdate: called else");
            if(category == null) {
                // With no category given, the first category by name is used.
                category = MovieCategory.findByName(AppState.getCategoryNames().get(0));
            }
            if(movieAdapter == null && category != null) {
                movieAdapter = new MovieGridAdapter(this);
                movieAdapter.category = category;
                movieGrid.setAdapter(movieAdapter);
            } else {
                // An existing adapter is refreshed only while a download is running.
                if(movieAdapter == null || !downloading)
                    return;

                // A search category replaces a non-search one, so results show in the same
                // adapter. A search never gets replaced back here; only a category selection
                // resets it.
                if(category.isSearch && !movieAdapter.category.isSearch)
                    movieAdapter.category = category;
                movieAdapter.notifyDataSetChanged();
            }
            movieGrid.invalidate();
        }
    }

    /**
     * Ends a download. It updates the counter and grid, removes the finished request, clears
     * downloading and starts the next request. When ApiClient.responseCode is nonzero and no error
     * dialog is showing, it shows one: "Account Expired" when AppConfig.selectedIndex is 1, a
     * connectivity error otherwise. Dismissing either dialog finishes the activity.
     */
    public void onMovieListLoaded(MovieCategory category) {
        if(destroyed)
            return;
        try {
            if (countText != null) {
                countText.setText(currentPosition + " / " + totalCount);
            }
            Log.d("TvSeriesNewGridActivity", "onMovieListDownloaded: movies");
            if(movieAdapter == null) {
                Log.d("TvSeriesNewGridActivity", "onMovieListDownloaded: if movies");
                // The first load names no category: the first one, if the load brought any.
                if(category == null) {
                    // On the very first load no category is passed, so the first category by name
                    // is used when any exist.
                    category = AppState.getCategoryNames().isEmpty() ? null : MovieCategory.findByName(AppState.getCategoryNames().get(0));
                }
                if (category != null) {
                    Log.d("TvSeriesNewGridActivity", "onMovieListDownloaded: comes in else movies "+category.pages.size());
                    movieAdapter = new MovieGridAdapter(this);
                    movieAdapter.category = category;
                    movieGrid.setAdapter(movieAdapter);
                }
            } else {

                Log.d("TvSeriesNewGridActivity", "onMovieListDownloaded: else movies");
                if(category != null && category.isSearch && !movieAdapter.category.isSearch)
                    movieAdapter.category = category;
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }
            // The head is removed before dequeueDownload runs; otherwise the finished request
            // would start again because downloading is now false.
            downloadQueue.remove(0);
            downloading = false;
            sdkVersionCheck();

            // start the next download if one exists
            dequeueDownload();

            // show error message?
            if(ApiClient.responseCode == 0 || (alertDialog != null && alertDialog.isShowing())) {
                return;
            }
            if(AppConfig.selectedIndex == 1) {
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Account Expired");
                String error = "Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.";
                alertDialog.setMessage(error);
                alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Error");
                String error = "Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.";
                alertDialog.setMessage(error);
                alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Shown outside the first try so that only the showing step's failures are ignored.
            alertDialog.show();
        }
        // failures while showing the dialog are ignored
        catch (Exception e) {}
    }

    /**
     * Called from the download thread. Items marked hidden are skipped, and a null result adds
     * nothing.
     */
    public final void addToCategory(Vector<Movie> channels) {
        if(channels == null)
            return;
        // add the results to the local search catalog
        synchronized(searchCategory) {
            for(Movie movie : channels) {
                if(movie.hidden)
                    continue;
                searchCategory.channels.add(movie);
            }
        }
    }

    /**
     * Compares the date with today, both in d/M/yyyy. A difference of 0 gives "Today", 1 gives
     * "Yesterday", and 2 to 7 give "Last Week"; anything else gives the full month name and year.
     * Empty input gives "", and input that cannot be parsed falls through to "month".
     */
    public final String formatDate(String str_date) {
        try {
            if(str_date.isEmpty())
                return "";
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
            String dateInString = dateFormat.format(calendar.getTime());

            long diff = dateHelper.daysBetween(str_date, dateInString);
            if(diff == 0) {
                return "Today";
            } else if(diff == 1) {
                return "Yesterday";
            } else if(diff == 2 || diff == 3 || diff == 4 || diff == 5 || diff == 6 ||diff == 7) {
                return "Last Week";
            } else {


                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("MMMM yyyy");
                    // The input is parsed with the same d/M/yyyy pattern used for today, then
                    // formatted with the month-and-year pattern.
                    Date inputDate = dateFormat.parse(str_date);
                    Calendar runCal = Calendar.getInstance();
                    runCal.setTime(inputDate);

                    return inputFormat.format(runCal.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "month";
    }

    /**
     * Always reloads AppState.favouriteIds from the store when it exists. In history mode it then
     * redraws the history grid. Outside history mode, "yes" redraws the remote grid and "no" only
     * reloads the ids.
     */
    public final void refreshFavourites(String value) {

        try {
            if (favouriteStore != null) {

                AppState.favouriteIds.clear();
                AppState.favouriteIds.addAll(favouriteStore.getIds(AppConfig.portalPassword));
            }
            if(historyMode) {
                historyAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }else if(value.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesNewGridActivity", "updateFavouriteChIdsList: called... "+AppState.favouriteIds.size());

                movieAdapter.notifyDataSetChanged();

                movieGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        // let the parent handle it
        super.onActivityResult(req, res, data);
        Log.d("TvSeriesNewGridActivity", "onActivityResult req=" + req + ", res=" + res);
        sdkVersionCheck();
        // fetch the categories if none were loaded
        if(req == 100) {

            if(AppState.getCategories().isEmpty()) {
                queueDownload(null, 0, 1);
            }
        }

        if(req == 7274) {

            try {

                // Favourites mode reloads the visible list, the list searches filter, the
                // favourite ids and the counter. The other modes only reload favourite ids and
                // redraw.
                if(favouriteMode) {

                    if(favouriteStore != null) {
                        currentItems.clear();
                        currentItems.addAll(favouriteStore.getAll(AppConfig.portalPassword));
                        AppState.filterSource.clear();
                        AppState.filterSource.addAll(favouriteStore.getAll(AppConfig.portalPassword));
                        refreshFavourites("no");
                        favouriteAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();

                        if(countText != null && currentItems != null) {
                            totalCount = currentItems.size();
                            countText.setText("1 / "+totalCount);
                        }
                    }
                } else if(historyMode) {

                    refreshFavourites("no");
                } else {
                    refreshFavourites("yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideSystemUiIfNeeded();
    }

    /**
     * Searches on the server inside the category the grid shows. Spaces become %20, so "night
     * shift" is sent as "night%20shift". searchCategory is cleared, takes the shown category's id,
     * name and title, and is marked as a search. Queuing pages (0, 0) starts the search, and
     * onMovieListLoaded then moves the adapter onto searchCategory.
     */
    public void searchMovies(String baseSearchQuery, String filter) {
        // search within the selected category
        searchQuery = baseSearchQuery.replaceAll(" ", "%20");
        searchFilter = filter;
        MovieCategory selectedCat = movieAdapter.category;
        resetSearchCategory();
        searchCategory.set(selectedCat.id, selectedCat.name, selectedCat.title);
        searchCategory.isSearch = true;
        queueDownload(searchCategory, 0, 0);
    }

    /**
     * Takes the same lock as addToCategory, so results arriving from a running download do not
     * interleave with the clear.
     */
    public final void resetSearchCategory() {
        // reset the local search catalog
        synchronized (searchCategory) {
            searchCategory.clear();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if(downloadTask != null)
            downloadTask.cancel(true);
        downloadTask = null;
        if(workerThread != null && workerThread.isAlive())
            workerThread.stop();
        workerThread = null;

        super.onDestroy();
    }

    public void hideSystemUiIfNeeded( ) {
        // Hides the system bars through HomeActivity.hideSystemUi, and only when
        // keepSystemUiHidden is set.
        if(keepSystemUiHidden) {
            HomeActivity.hideSystemUi(this);
        }
    }

    public void sdkVersionCheck() {
        int sdk = Build.VERSION.SDK_INT;
    }

    /**
     * No active network counts as disconnected; otherwise the active network's connected state is
     * returned.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {

            return false;
        } else {
            return ni.isConnected();
        }
    }

    public void sdkVersionRefresh() {
        final int sdk = Build.VERSION.SDK_INT;
    }

    /**
     * A blank query shows a toast and leaves the dialog open. Otherwise the dialog closes, and
     * favourites and history filter locally with the trimmed text. Remote categories run a server
     * search with the untrimmed text.
     */
    public void showSearchDialog() {
        try {
            Dialog dialog = new Dialog(TvSeriesNewGridActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            EditText queryText = (EditText) dialogView.findViewById(R.id.search_et);
            Button okayButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (queryText != null && queryText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(TvSeriesNewGridActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if(dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if(favouriteMode) {

                            filterItems(queryText.getText().toString().trim(), "favouritecat");
                        } else if(historyMode) {

                            filterItems(queryText.getText().toString().trim(), "historycat");
                        } else {

                            searchMovies(queryText.getText().toString(), null);
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
