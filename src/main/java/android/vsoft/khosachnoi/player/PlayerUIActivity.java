/*
 * Player screen that binds its widgets into PlayerTabFragment's static fields and starts
 * PlayerService with a track index. On creation it compares the incoming book with
 * PlayerService.currentBookID. A different book resets the service index to -1 and runs InitTask.
 * InitTask reads the book's audio list from the local database or, when that list is empty and the
 * device is online, fetches it with a token-derived key and stores the new entries; then it starts
 * track 0. The same book resumes the service's current index if one is set. The list button opens
 * PlayListActivity, and the index it returns is sent to the service the same way.
 */
package android.vsoft.khosachnoi.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.vsoft.khosachnoi.ListActivity;
import android.vsoft.khosachnoi.PlayerTabFragment;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.webservices.WebServices;
import android.vsoft.khosachnoi.widgets.MyProgressDialog;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import epapersmart.khosachnoi.R;

import java.util.ArrayList;

public class PlayerUIActivity extends FragmentActivity implements
        View.OnClickListener {
    private WebServices services;
    private Database db;
    private InitTask task;
    private Activity activity = this;
    /**
     * These are static so other classes can reach this screen's controls; initViews fills them and
     * mirrors most of them into PlayerTabFragment.
     */
    public static ImageButton btnPlay, btnForward, btnBackward, btnNext,
            btnPrevious, btnBookmark;
    public static ImageButton btnShuffle, btnRepeat, listSongBtn, btnDownload;
    private ListView listSongLv;
    private ListAdapter adapter;
    private ArrayList<BookAudioInfo> audios = new ArrayList<BookAudioInfo>();
    private BookInfo book;
    /**
     * True when the book passed in differs from the one PlayerService last played; it decides
     * between reloading and resuming.
     */
    private boolean isNewPlay = false;
    public final static int REQUEST_CODE = 100;
	public static TextView songCurrentDurationLabel, chapterTitle;
	public static TextView songTotalDurationLabel;
	public static SeekBar songProgressBar;
	public static ProgressBar progressBar;
	public static TextView songTitle, txtBuffering;
    public Intent playerService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        services = new WebServices(activity);
        db = Database.getInstance(activity);
        initViews();

        // Without extras or a BOOK_INFO entry, book stays null and only a resume is attempted.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            book = (BookInfo) b.getSerializable("BOOK_INFO");
            if (book != null) {
                int id = PlayerService.currentBookID;
                // Example: the service is on book 12 and book 12 arrives, so isNewPlay is false;
                // if book 15 arrives instead, it becomes true.
                if (book.getBookId() != id) {
                    isNewPlay = true;
                } else {
                    isNewPlay = false;
                }
            }
        }

        if (book != null) {
            if (isNewPlay) {
                audios = PlayerTabFragment.audios;
                PlayerService.currentBookID = book.getBookId();
                // An index of -1 marks that no track of the new book has started yet, so reopening
                // this screen without a book does not resume a stale index.
                PlayerService.currentSongIndex = -1;
                init();
            } else {
                // Same book but nothing started yet (index -1) falls through to a full reload,
                // just like a new book.
                if (PlayerService.currentSongIndex >= 0) {
                    playSong(PlayerService.currentSongIndex);
                } else {
                    audios = PlayerTabFragment.audios;
                    PlayerService.currentBookID = book.getBookId();
                    PlayerService.currentSongIndex = -1;
                    init();
                }
            }
        } else {
            if (PlayerService.currentSongIndex >= 0) {
                playSong(PlayerService.currentSongIndex);
            }
        }

    }

    /**
     * InitTask starts only if none exists or the last one finished, so a second call while loading
     * is ignored rather than running two loads.
     */
    private void init() {
        if (task == null) {
            task = new InitTask();
            task.execute();
        } else if (task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new InitTask();
            task.execute();
        }
    }

    private class InitTask extends AsyncTask<Void, Void, Void> {
        private MyProgressDialog dialog;

        /**
         * Set in the background when the list is empty locally and there is no connection; read on
         * the UI thread to show the notice.
         */
        private boolean isShowNotify = false;

        @Override
        protected void onPreExecute() {
            dialog = new MyProgressDialog(activity);
            dialog.show();
            super.onPreExecute();
        }

        // check trong db co book chua, co thi lay ve, chua thi download ve va
        // luu db

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and touches only the database and web services, leaving all
            // views to onPostExecute.
            if (book != null) {
                audios = db.getListBookAudioInfo(book.getBookId());
                // The local copy wins: the network is used only when the database has no audio
                // rows for this book.
                if (audios.size() == 0) {
                    if (MyUtils.checkInternetConnection(activity)) {
                        // A fresh token is fetched for each load and combined with the cached
                        // credentials into the key that the audio list request needs.
                        String token = services.GetToken();
                        String key = MyUtils.getKey(Cache.USERNAME,
                                Cache.PASSWORD, token);
                        audios = services.GetBookAudioList(book.getBookId(),
                                key);
                        if (audios.size() > 0) {
                            for (int i = 0; i < audios.size(); i++) {
                                BookAudioInfo item = audios.get(i);
                                // Each item is checked by its audio id before inserting, so rows
                                // already stored are not duplicated.
                                if (!db.isBookAudioInfoExists(item
                                        .getBookAudioId())) {
                                    db.insertBookAudioInfo(item);
                                }
                            }
                        }
                    } else {
                        isShowNotify = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            super.onPostExecute(result);
            // Runs on the UI thread and always starts from the first track when anything was
            // loaded. PlayerService plays PlayerTabFragment.audios, so the list is handed on there.
            if (audios.size() > 0) {
                PlayerTabFragment.audios = audios;
                playSong(0);
            }
            // Shown after the dialog closes; with nothing loaded and no connection, no track
            // starts.
            if (isShowNotify) {
                MyUtils.showThongBao(activity);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean isExists = ListActivity.isExists;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops the service and clears its notification only when a player exists and is not playing,
     * so active playback keeps running.
     */
    private void releaseResource() {
        if (PlayerService.mp != null) {
            if (!PlayerService.mp.isPlaying()) {
                stopService(playerService);
                cancelNotification();
            }
        }
    }

    /**
     * Removes the notification with PlayerService.NOTIFICATION_ID, looking up the system
     * notification service on each call.
     */
    public void cancelNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(PlayerService.NOTIFICATION_ID);
    }

    private void initViews() {
        // PlayerService drives PlayerTabFragment's static views, so they are this screen's too.
        PlayerTabFragment.btnPlay = btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        PlayerTabFragment.btnForward = btnForward = (ImageButton) findViewById(R.id.btnForward);
        PlayerTabFragment.btnBackward = btnBackward = (ImageButton) findViewById(R.id.btnBackward);
        PlayerTabFragment.btnNext = btnNext = (ImageButton) findViewById(R.id.btnNext);
        PlayerTabFragment.btnPrevious = btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        // The list button is kept only here; it has the id btnShare in the layout and is the one
        // view this screen listens to.
        listSongBtn = (ImageButton) findViewById(R.id.btnShare);
        PlayerTabFragment.btnShuffle = btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
        PlayerTabFragment.btnRepeat = btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        PlayerTabFragment.btnDownload = btnDownload = (ImageButton) findViewById(R.id.btnDownload);
        PlayerTabFragment.btnBookmark = btnBookmark = (ImageButton) findViewById(R.id.btnBookmark);
        PlayerTabFragment.songProgressBar = songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        PlayerTabFragment.progressBar = progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        PlayerTabFragment.songTitle = songTitle = (TextView) findViewById(R.id.songTitle);
        PlayerTabFragment.songCurrentDurationLabel = songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        PlayerTabFragment.songTotalDurationLabel = songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        PlayerTabFragment.chapterTitle = chapterTitle = (TextView) findViewById(R.id.chapterTitle);
        PlayerTabFragment.txtBuffering = txtBuffering = (TextView) findViewById(R.id.txtBuffering);

        listSongBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                Intent i = new Intent(getApplicationContext(),
                        PlayListActivity.class);
                // Started for a result so the chosen track comes back through onActivityResult.
                startActivityForResult(i, REQUEST_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code equal to REQUEST_CODE carries a track choice here; the index is read
        // from the songIndex extra and handed to playSong.
        if (resultCode == REQUEST_CODE) {
            int currentSongIndex = data.getExtras().getInt("songIndex");
            // play selected song
            playSong(currentSongIndex);
        }

    }

    /**
     * Sends the index to PlayerService as the songIndex extra through startService, which creates
     * the service if needed or delivers the intent to the running one; the intent is kept in
     * playerService.
     */
    private void playSong(int currentSongIndex) {
        playerService = new Intent(PlayerUIActivity.this, PlayerService.class);
        playerService.putExtra("songIndex", currentSongIndex);
        startService(playerService);
    }
}
