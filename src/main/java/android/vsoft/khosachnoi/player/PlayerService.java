/*
 * Plays the audio chapters of a book from a started service that drives one static MediaPlayer and
 * the controls of the player screen. onStartCommand either passes a notification control code to
 * handleMediaControlIntent, or takes the chapter list and views from PlayerTabFragment's static
 * fields, keeps the views through soft references, and calls playSong. playSong works out a
 * chapter's source (YouTube extraction, a local file or a network URL), builds a new player and
 * prepares it asynchronously. When preparation ends, the callback seeks to a bookmark and starts a
 * repeating progress task. Completion and the next and previous buttons move currentSongIndex and
 * call playSong again, a pause saves the position to the database, and DownloadTask saves a
 * chapter to disk.
 */
package android.vsoft.khosachnoi.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.vsoft.khosachnoi.PlayerTabActivity;
import android.vsoft.khosachnoi.PlayerTabFragment;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.utils.AudioDownload;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.utils.Utilities;
import android.vsoft.khosachnoi.youtube.YouTubeUriExtractor;
import android.vsoft.khosachnoi.youtube.YoutubeUtils;
import android.vsoft.khosachnoi.youtube.YtFile;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import epapersmart.khosachnoi.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * The service is the listener for player completion and errors, which initMediaPlayer registers,
 * and for button clicks and seek bar drags, which initUI registers on the fragment's views.
 */
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnErrorListener {
    private SharedPreferences sp;
    private NotificationManager mNotificationManager;
    /**
     * Static, so any code can reach it. It is replaced by a new instance each time a non-YouTube
     * chapter is loaded or a YouTube stream URL arrives, and it is set to null in onDestroy;
     * playSong creates one if it finds null.
     */
    public static MediaPlayer mp = null;

    /**
     * Key of the intent extra that carries one of the four codes below; onStartCommand checks for
     * it before anything else and returns as soon as it is handled.
     */
    public static final String EXTRA_MEDIA_CONTROL = "EXTRA_MEDIA_CONTROL";
    public static final int EXTRA_PLAY_PAUSE = 1;
    public static final int EXTRA_PREVIOUS = 0;
    public static final int EXTRA_NEXT = 2;
    public static final int EXTRA_CLOSE_NOTIFICATION = 3;

    /**
     * Index into audios of the loaded chapter, with -1 meaning none; playPause does nothing while
     * it is -1, and onDestroy resets it to -1.
     */
    public static int currentSongIndex = -1;
    public static int currentBookID = 0;
    /**
     * Created on the thread that builds the service, so the update task it runs can touch the
     * fragment's views.
     */
    private Handler progressBarHandler = new Handler();
    /**
     * Milliseconds added by the forward button; the seek stops at the duration instead of going
     * past it.
     */
    private int seekForwardTime = 5000; // 5 seconds
    /**
     * Milliseconds taken off by the backward button; the seek stops at zero.
     */
    private int seekBackwardTime = 5000; // 5 seconds
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    /**
     * Set from PlayerTabFragment.audios on every start intent without a control code, so the
     * service and the fragment share one list object and see each other's changes, such as the
     * file name playSong rewrites for YouTube entries.
     */
    private ArrayList<BookAudioInfo> audios = new ArrayList<BookAudioInfo>();
    private Utilities utils;
    /**
     * Starts as the service itself; onStartCommand switches it to the application context, and it
     * is the context given to PlayerNotification.create.
     */
    private Context mContext = this;
    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer();
        utils = new Utilities();
        songCurrentDurationLabel = new SoftReference<TextView>(PlayerTabFragment.songCurrentDurationLabel);
        Log.d("PlayerService", "Service onCreate()");
    }

    /**
     * Each call makes a new player and overwrites the static mp without releasing the old one, so
     * callers release it first. The partial wake lock keeps the CPU running during playback with
     * the screen off, and the service is registered for completion and error callbacks.
     */
    private void initMediaPlayer() {
        mp = new MediaPlayer();
        mp.reset();
        mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mp.setOnCompletionListener(this);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnErrorListener(this);
    }

    int j = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("PlayerService", "Service onStartCommand()");
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        try {
            if (intent != null) {
                if (intent.hasExtra(EXTRA_MEDIA_CONTROL)) {
                    // The play or pause default is used only when the extra is present but cannot
                    // be read as an int.
                    handleMediaControlIntent(intent.getIntExtra(EXTRA_MEDIA_CONTROL, EXTRA_PLAY_PAUSE));
                    return START_STICKY;
                }
                mContext = getApplicationContext();
                initUI();
                Log.d("PlayerService", "Service onStartCommand() intent!=null");
                Log.d("test", "time start " + SystemClock.currentThreadTimeMillis());
                db = Database.getInstance(getApplicationContext());
                audios = PlayerTabFragment.audios;
                Log.d("test", "time start " + SystemClock.currentThreadTimeMillis());
                int songIndex = intent.getIntExtra("songIndex", 0);
                int bookmarkPosition = intent.getIntExtra("BOOKMARK_POSTION", 0);
                // An index outside the list, including any index on an empty list, leaves playback
                // untouched; only the view references and listeners have been refreshed by then.
                if (songIndex >= 0 && songIndex < audios.size()) {
                    // For example, reopening the chapter that is playing, with bookmark 0, keeps
                    // the audio running and only rewrites the labels; a positive bookmark reloads
                    // the chapter even when the index matches.
                    if (songIndex == currentSongIndex && bookmarkPosition <= 0) {
                        if (currentSongIndex != -1) {
                            final String songTitle = audios.get(currentSongIndex).getBookName();
                            TextView tv = songTitleLabel.get();
                            if (tv != null) {
                                tv.setText(songTitle);
                            }
                            final String chapter = audios.get(songIndex).getTitle();
                            TextView tv2 = chapterTitle.get();
                            if (tv2 != null) {
                                tv2.setText(chapter);
                            }
                            ImageButton btn = btnPlay.get();

                            // The button image is taken from the real player state, not from what
                            // the screen last showed.
                            if (mp != null && mp.isPlaying()) {
                                if (btn != null) {
                                    btn.setImageResource(R.drawable.btn_pause);
                                }
                            } else {
                                if (btn != null) {
                                    btn.setImageResource(R.drawable.btn_play);
                                }
                            }
                            checkDownloaded(currentSongIndex);
                        }
                    } else {
                        // currentSongIndex is set before playSong, so a chapter that playSong
                        // skips moves on from this one and leaves the index on the one it plays.
                        currentSongIndex = songIndex;
                        playSong(songIndex, bookmarkPosition);
                        checkDownloaded(currentSongIndex);
                    }
                }
                Log.d("test", "time start " + SystemClock.currentThreadTimeMillis());
                Log.d("test", "time start " + SystemClock.currentThreadTimeMillis());
            } else {
                // The system delivers a null intent when it restarts the service after
                // START_STICKY; the list and views are not reloaded on this path, and only
                // IS_FIRST = false and SERVICE_RETURN = 15 are stored.
                Log.d("PlayerService", "Service onStartCommand() intent==null");
                if (sp != null) {
                    sp.getBoolean("IS_FIRST", true);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("IS_FIRST", false);
                    edit.putInt("SERVICE_RETURN", 15);
                    edit.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns START_STICKY, so the system restarts the service, with a null intent,
        // after it kills it.
        if (sp != null) {
            sp.getInt("SERVICE_RETURN", START_STICKY);
            return START_STICKY;
        }
        return START_STICKY;
    }

    /**
     * Shows the download button and progress bar when the chapter's file is not on disk and hides
     * them when it is. The index must be inside audios, since get throws otherwise. The parameter
     * hides the static field of the same name.
     */
    private void checkDownloaded(int currentSongIndex) {
        BookAudioInfo book = audios.get(currentSongIndex);
        if (book != null) {
            boolean isDownloaded = AudioDownload.isFileExists(book.getFileName());
            if (isDownloaded) {
                ProgressBar gb = progressBar.get();
                if (gb != null) {
                    gb.setVisibility(View.GONE);
                }
                ImageButton btn = btnDownload.get();
                if (btn != null) {
                    btn.setVisibility(View.GONE);
                }
            } else {
                ProgressBar gb = progressBar.get();
                if (gb != null) {
                    gb.setVisibility(View.VISIBLE);
                }
                ImageButton btn = btnDownload.get();
                if (btn != null) {
                    btn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("PlayerService", "Service onBind()");
        return null;
    }

    /**
     * Soft references, so the service does not keep the fragment's views alive on its own. Each
     * use calls get() and skips a null; initUI refreshes them all from PlayerTabFragment on every
     * start intent.
     */
    private SoftReference<TextView> songTitleLabel;
    private SoftReference<TextView> songCurrentDurationLabel;
    private SoftReference<TextView> songTotalDurationLabel;
    private SoftReference<TextView> chapterTitle;
    private SoftReference<TextView> txtBuffering;
    private SoftReference<ProgressBar> progressBar;
    // Buttons
    private SoftReference<ImageButton> btnPlay;
    private SoftReference<ImageButton> btnForward;
    private SoftReference<ImageButton> btnBackward;
    private SoftReference<ImageButton> btnNext;
    private SoftReference<ImageButton> btnPrevious;
    private SoftReference<ImageButton> btnRepeat;
    private SoftReference<ImageButton> btnShuffle;
    private SoftReference<ImageButton> btnDownload;
    private SoftReference<ImageButton> btnBookmark;
    private SoftReference<SeekBar> songProgressBar;

    /**
     * The references are null until this first runs, and playSong and the update task dereference
     * them, so onStartCommand calls this before playSong. Running it again re-registers this
     * service as listener on whatever views the fragment now holds.
     */
    private void initUI() {
        songTitleLabel = new SoftReference<TextView>(PlayerTabFragment.songTitle);
        songCurrentDurationLabel = new SoftReference<TextView>(PlayerTabFragment.songCurrentDurationLabel);
        songTotalDurationLabel = new SoftReference<TextView>(PlayerTabFragment.songTotalDurationLabel);
        chapterTitle = new SoftReference<TextView>(PlayerTabFragment.chapterTitle);
        txtBuffering = new SoftReference<TextView>(PlayerTabFragment.txtBuffering);
        btnPlay = new SoftReference<ImageButton>(PlayerTabFragment.btnPlay);
        btnForward = new SoftReference<ImageButton>(PlayerTabFragment.btnForward);
        btnBackward = new SoftReference<ImageButton>(PlayerTabFragment.btnBackward);
        btnNext = new SoftReference<ImageButton>(PlayerTabFragment.btnNext);
        btnPrevious = new SoftReference<ImageButton>(PlayerTabFragment.btnPrevious);
        btnRepeat = new SoftReference<ImageButton>(PlayerTabFragment.btnRepeat);
        btnShuffle = new SoftReference<ImageButton>(PlayerTabFragment.btnShuffle);
        btnDownload = new SoftReference<ImageButton>(PlayerTabFragment.btnDownload);
        btnBookmark = new SoftReference<ImageButton>(PlayerTabFragment.btnBookmark);
        // Each view is checked because the fragment's static fields may still be null when the
        // service starts.
        if (btnPlay.get() != null) {
            btnPlay.get().setOnClickListener(this);
        }
        if (btnForward.get() != null) {
            btnForward.get().setOnClickListener(this);
        }
        if (btnBackward.get() != null) {
            btnBackward.get().setOnClickListener(this);
        }
        if (btnNext.get() != null) {
            btnNext.get().setOnClickListener(this);
        }
        if (btnPrevious.get() != null) {
            btnPrevious.get().setOnClickListener(this);
        }
        if (btnRepeat.get() != null) {
            btnRepeat.get().setOnClickListener(this);
        }
        if (btnShuffle.get() != null) {
            btnShuffle.get().setOnClickListener(this);
        }
        if (btnDownload.get() != null) {
            btnDownload.get().setOnClickListener(this);
        }
        if (btnBookmark.get() != null) {
            btnBookmark.get().setOnClickListener(this);
        }
        // Listeners
        songProgressBar = new SoftReference<SeekBar>(PlayerTabFragment.songProgressBar);
        if (songProgressBar.get() != null) {
            songProgressBar.get().setOnSeekBarChangeListener(this);
        }
        // This bar shows download progress only, so it gets no listener.
        progressBar = new SoftReference<ProgressBar>(PlayerTabFragment.progressBar);
    }

    /**
     * Toggles playback of the loaded chapter and keeps the button image and the notification in
     * step with it. A pause also saves the position; a resume restarts the progress loop.
     * IllegalStateException from a player that is not prepared is caught and logged.
     */
    private void playPause() {
        try {
            if (currentSongIndex != -1 && mp != null) {
                if (mp.isPlaying()) {
                    if (mp != null) {
                        mp.pause();
                        // Changing button image to play button
                        ImageButton btn = btnPlay.get();
                        if (btn != null) {
                            btn.setImageResource(R.drawable.btn_play);
                        }

                        Log.d("Player Service", "Pause");
                        // The position is read after the pause, so the stored value is where
                        // playback stopped.
                        saveWhenPause();
                        if (currentSongIndex < audios.size()) {
                            // The flag passed is false here and true on resume, matching whether
                            // audio is playing.
                            PlayerNotification.create(this, mContext, false, audios.get(currentSongIndex).getBookName(), audios.get(currentSongIndex).getTitle());
                        }
                    }
                } else {
                    // Resume song
                    if (mp != null) {
                        mp.start();
                        // Changing button image to pause button
                        ImageButton btn = btnPlay.get();
                        if (btn != null) {
                            btn.setImageResource(R.drawable.btn_pause);
                        }

                        Log.d("Player Service", "Play");
                        // Needed because the update task stops posting itself once the player is
                        // not playing.
                        updateProgressBar();
                        if (currentSongIndex < audios.size()) {
                            PlayerNotification.create(this, mContext, true, audios.get(currentSongIndex).getBookName(), audios.get(currentSongIndex).getTitle());
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * At most one download runs at a time: while it is not FINISHED, further clicks only show a
     * toast.
     */
    private DownloadTask task;

    @Override
    public void onClick(View v) {
        // Each button is matched by its view ID; clicks on other views do nothing.
        switch (v.getId()) {
            case R.id.btnPlay:
                // check for already playing
                playPause();
                break;
            case R.id.btnForward:
                try {
                    if (mp != null) {
                        // get current song position
                        int currentPosition = mp.getCurrentPosition();
                        // check if seekForward time is lesser than song duration
                        if (currentPosition + seekForwardTime <= mp.getDuration()) {
                            // forward song
                            mp.seekTo(currentPosition + seekForwardTime);
                        } else {
                            // forward to end position
                            mp.seekTo(mp.getDuration());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnBackward:
                // get current song position
                int currentPosition = mp.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // backward song
                    mp.seekTo(currentPosition - seekBackwardTime);
                } else {
                    // backward to starting position
                    mp.seekTo(0);
                }
                break;
            case R.id.btnNext:
                // check if next song is there or not
                Log.d("Player Service", "Next");
                // Wraps from the last chapter to the first. On an empty list the index becomes 0
                // and playSong ignores it as out of range.
                if (currentSongIndex < (audios.size() - 1)) {
                    currentSongIndex = currentSongIndex + 1;
                    playSong(currentSongIndex, 0);
                } else {
                    // play first song
                    currentSongIndex = 0;
                    playSong(0, 0);
                }
                break;
            case R.id.btnPrevious:
                // Wraps from the first chapter, or from -1, to the last.
                if (currentSongIndex > 0) {
                    currentSongIndex = currentSongIndex - 1;
                    playSong(currentSongIndex, 0);
                } else {
                    // play last song
                    currentSongIndex = audios.size() - 1;
                    playSong(currentSongIndex, 0);
                }
                break;
            case R.id.btnRepeat:
                // Repeat and shuffle never stay on together: turning either on turns the other off
                // and resets its image, while turning one off leaves the other as it is.
                if (isRepeat) {
                    isRepeat = false;
                    Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
                    ImageButton btn = btnRepeat.get();
                    if (btn != null) {
                        btn.setImageResource(R.drawable.btn_repeat);
                    }
                } else {
                    // make repeat to true
                    isRepeat = true;
                    Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
                    // make shuffle to false
                    isShuffle = false;
                    ImageButton btn = btnRepeat.get();
                    if (btn != null) {
                        btn.setImageResource(R.drawable.btn_repeat_focused);
                    }
                    ImageButton btn2 = btnShuffle.get();
                    if (btn2 != null) {
                        btn2.setImageResource(R.drawable.btn_shuffle);
                    }
                }
                break;
            case R.id.btnShuffle:
                if (isShuffle) {
                    isShuffle = false;
                    Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
                    ImageButton btn = btnShuffle.get();
                    if (btn != null) {
                        btn.setImageResource(R.drawable.btn_shuffle);
                    }
                } else {
                    // make shuffle to true
                    isShuffle = true;
                    Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
                    // make repeat to false
                    isRepeat = false;
                    ImageButton btn2 = btnShuffle.get();
                    if (btn2 != null) {
                        btn2.setImageResource(R.drawable.btn_shuffle_focused);
                    }
                    ImageButton btn = btnRepeat.get();
                    if (btn != null) {
                        btn.setImageResource(R.drawable.btn_repeat);
                    }
                }
                break;
            case R.id.btnDownload:
                // Downloading needs a positive USER_ID in the preferences loaded by
                // onStartCommand; without one, an ACTION_LOGIN broadcast is sent instead.
                int USER_ID = sp.getInt("USER_ID", 0);
                if (USER_ID > 0) {
                    if (currentSongIndex >= 0) {
                        if (task == null) {
                            task = new DownloadTask();
                            task.execute();
                        } else {
                            // A fresh task is built because an AsyncTask instance can run only
                            // once.
                            if (task.getStatus() == AsyncTask.Status.FINISHED) {
                                task = new DownloadTask();
                                task.execute();
                            } else {
                                Toast.makeText(getApplicationContext(), "Đang tải....", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent("ACTION_LOGIN");
                    getApplicationContext().sendBroadcast(intent);
                }
                break;
            // The service does not store this bookmark itself; it broadcasts the chapter and the
            // current position in milliseconds so a receiver can ask for a note.
            case R.id.btnBookmark:
                try {
                    int userId = sp.getInt("USER_ID", 0);
                    if (userId > 0) {
                        if (currentSongIndex >= 0 && currentSongIndex < audios.size()) {
                            BookAudioInfo item = audios.get(currentSongIndex);
                            int position = mp.getCurrentPosition();
                            Intent intent = new Intent("ACTION_SHOW_INPUT_BOOKMARK_NOTE");
                            intent.putExtra("BOOK_AUDIO_INFO", item);
                            intent.putExtra("POSITION_PLAYING", position);
                            sendBroadcast(intent);
                        }
                    } else {
                        Intent intent = new Intent("ACTION_LOGIN");
                        getApplicationContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Set in onStartCommand; saveWhenPause, isDownloadCompleted, DownloadTask and the prepared
     * callbacks all use it.
     */
    private Database db;

    /**
     * Saves the current position in milliseconds against the chapter's audio ID; the prepared
     * callback reads it back whenever playSong is called with bookmark 0.
     */
    private void saveWhenPause() {
        if (currentSongIndex >= 0 && currentSongIndex < audios.size()) {
            BookAudioInfo item = audios.get(currentSongIndex);
            int position = mp.getCurrentPosition();
            db.updateBookmarkInTblBookAudioInfo(item.getBookAudioId(), position);
            Toast.makeText(getApplicationContext(), "Đã lưu vị trí phát", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when the database count of downloaded chapters for the current chapter's book is
     * above zero and equals the size of audios. For example, 11 of 12 chapters gives false, and so
     * does 0 of 0.
     */
    private boolean isDownloadCompleted() {
        boolean ok = false;
        if (currentSongIndex >= 0) {
            BookInfo book = db.getBookInfo(audios.get(currentSongIndex).getBookId());
            if (book != null) {
                int numberDownloaded = db.getNumberDownloaded(book.getBookId());
                if (numberDownloaded > 0 && numberDownloaded == audios.size()) {
                    ok = true;
                }
            }
        }
        return ok;
    }

    /**
     * Callers set currentSongIndex before calling. The method posts the notification, sets the
     * labels and the pause image, then picks a source and prepares a new player asynchronously. An
     * index outside the list does nothing, and any exception is caught and logged.
     */
    public void playSong(final int songIndex, final int bookmarkPosition) {
    	if(mp==null){
    		initMediaPlayer();
    	}
        if (songIndex >= 0 && songIndex < audios.size()) {
            // Play song
            int size = audios.size();
            try {
                if (size > 0) {
                    final BookAudioInfo item = audios.get(songIndex);
                    PlayerNotification.create(this, mContext, true, item.getBookName(), item.getTitle());

                    String songTitle = item.getBookName();
                    TextView tv = songTitleLabel.get();
                    if (tv != null) {
                        tv.setText(songTitle);
                    }
                    String chapter = audios.get(songIndex).getTitle();
                    TextView tv2 = chapterTitle.get();
                    if (tv2 != null) {
                        tv2.setText(chapter);
                    }

                    // From here the play button shows the pause image, before preparation has
                    // finished.
                    for (int i = 0; i < 5; i++) {
                        ImageButton btn = btnPlay.get();
                        if (btn != null) {
                            btn.setImageResource(R.drawable.btn_pause);
                            break;
                        }
                    }

                    String url = item.getFileName();
                    if (!TextUtils.isEmpty(url)) {
                        // A YouTube link is rewritten to the standard watch URL on the shared list
                        // item and passed to playFromYoutubeUrl, which loads it asynchronously, so
                        // the local file and network checks below do not run for it.
                        String id = YoutubeUtils.getVideoId(url);
                        if (!TextUtils.isEmpty(id)) {
                            item.setFileName("https://www.youtube.com/watch?v=" + id);
                            playFromYoutubeUrl(item, songIndex, bookmarkPosition);
                            return;
                        } else {
                            // Any link that is not YouTube must contain an audio or video
                            // extension somewhere in the string. Otherwise the entry is skipped by
                            // running the completion logic, which picks the next track; repeat is
                            // off meanwhile, or it would pick this one again.
                            if (!(url.contains(".mp3") || url.contains(".mp4") || url.contains(".3gp"))) {
                                Toast.makeText(getApplicationContext(), "Không phải file audio", Toast.LENGTH_SHORT).show();
                                if (songIndex < audios.size()) {
                                    boolean repeat = isRepeat;
                                    isRepeat = false;
                                    onCompletion(mp);
                                    isRepeat = repeat;
                                }
                                return;
                            }
                        }
                        // The buffering label stays visible until onPrepared hides it.
                        TextView tv3 = txtBuffering.get();
                        if (tv3 != null) {
                            tv3.setVisibility(View.VISIBLE);
                        }
                        // The old player is stopped and reset, then released, before a new one is
                        // built. Failures here are ignored because the old player may already be
                        // released or not yet prepared; release is allowed in any state.
                        if (mp != null) {
                            try {
                                mp.stop();
                                mp.reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mp.release();
                        }
                        initMediaPlayer();
                        Log.d("SONG", "Path: " + url);
                        // A local copy found from the URL wins over the network; the network is
                        // used only with a connection and a URL that exists. When neither holds,
                        // no data source is set, and prepareAsync then throws
                        // IllegalStateException, which the outer catch logs, so the chapter does
                        // not start after the toast.
                        if (AudioDownload.isFileExists(url)) {
                            File f = AudioDownload.getFileExists(url);
                            mp.setDataSource(f.getAbsolutePath());
                        } else if (MyUtils.checkInternetConnection(getApplicationContext())) {
                            if (MyUtils.urlExists(url)) {
                                mp.setDataSource(url);
                            } else {
                                Toast.makeText(getApplicationContext(), "Đường link không tồn tại", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Không có kết nối internet", Toast.LENGTH_SHORT).show();
                        }
                        // The listener is set before prepareAsync so it is in place when
                        // preparation completes.
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    // Bookmark 0 means use the saved position. For example, next,
                                    // previous and completion all pass 0, so if 90000 is stored
                                    // for that chapter, playback resumes at 90000 ms.
                                    int position = bookmarkPosition;
                                    if (position == 0 && item != null) {
                                        position = db.getBookmarkPositionInTblBookAudioInfo(item.getBookAudioId());
                                    }
                                    mp.seekTo(position);
                                    mp.start();
                                    // The seek bar works on a 0 to 100 scale; the update task
                                    // fills in the percentage.
                                    songProgressBar.get().setProgress(0);
                                    songProgressBar.get().setMax(100);
                                    // Updating progress bar
                                    updateProgressBar();
                                    // Sent once playback has started, so receivers can refresh the
                                    // playlist for the new chapter.
                                    Intent intent = new Intent("ACTION_REFRESH_PLAYLIST");
                                    sendBroadcast(intent);
                                    TextView tv3 = txtBuffering.get();
                                    if (tv3 != null) {
                                        tv3.setVisibility(View.INVISIBLE);
                                    }
                                } catch (IllegalStateException e) {
                                    Toast.makeText(getApplicationContext(), "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Returns at once; seeking and starting happen later in the listener
                        // above.
                        mp.prepareAsync();
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets stream URLs from the watch URL in the background. The callback takes the first 3gp
     * entry, builds a new player and prepares it as playSong does. A null result moves on through
     * onCompletion. If no 3gp entry is found, nothing happens and the buffering label stays
     * visible.
     */
    private void playFromYoutubeUrl(final BookAudioInfo item, final int songIndex, final int bookmarkPosition) {
        TextView tv3 = txtBuffering.get();

        if (tv3 != null) {
            tv3.setVisibility(View.VISIBLE);
        }
        YouTubeUriExtractor ytEx = new YouTubeUriExtractor(getApplicationContext()) {
            @Override
            public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
                if (ytFiles != null) {
                    YtFile ytFileFound = null;
                    // SparseArray keeps keys in ascending order, so the first 3gp stream by itag
                    // number is chosen.
                    for (int i = 0, itag = -1; i < ytFiles.size(); i++) {
                        itag = ytFiles.keyAt(i);
                        YtFile ytFile = ytFiles.get(itag);
                        if (ytFile.getMeta().getExt().equals("3gp")) {
                            ytFileFound = ytFile;
                            break;
                        }
                    }
                    if (ytFileFound != null) {
                        String url = ytFileFound.getUrl();
                        Log.w("tag", "URL = " + url);
                        if (mp != null) {
                            try {
                                // Pausing or stopping a player that never started throws
                                // IllegalStateException, which is caught so the release still
                                // happens.
                                mp.pause();
                                mp.stop();
                                mp.reset();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            mp.release();
                        }
                        initMediaPlayer();
                        try {
                            mp.setDataSource(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    int position = bookmarkPosition;
                                    if (position == 0 && item != null) {
                                        position = db.getBookmarkPositionInTblBookAudioInfo(item.getBookAudioId());
                                    }
                                    mp.seekTo(position);
                                    mp.start();
                                    songProgressBar.get().setProgress(0);
                                    songProgressBar.get().setMax(100);
                                    // Updating progress bar
                                    updateProgressBar();
                                    Intent intent = new Intent("ACTION_REFRESH_PLAYLIST");
                                    sendBroadcast(intent);
                                    TextView tv3 = txtBuffering.get();
                                    if (tv3 != null) {
                                        tv3.setVisibility(View.INVISIBLE);
                                    }
                                } catch (IllegalStateException e) {
                                    Toast.makeText(getApplicationContext(), "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        mp.prepareAsync();
                    }
                } else {
                    // Unlike the non-audio case in playSong, repeat stays as it is here, so with
                    // repeat on the same chapter is tried again.
                    if (songIndex < audios.size()) {
                        onCompletion(mp);
                    }
                }
            }
        };
        ytEx.setIncludeWebM(false);
        ytEx.setParseDashManifest(true);
        ytEx.execute(item.getFileName());
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Schedules one run in 100 ms; the task keeps itself going from there.
        progressBarHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Updates the time labels and the seek bar while the song is playing
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (mp != null) {
                    if (mp.isPlaying()) {
                        long totalDuration = mp.getDuration();
                        long currentDuration = mp.getCurrentPosition();

                        // Updating progress bar

                        songTotalDurationLabel.get().setText("" + utils.milliSecondsToTimer(totalDuration));
                        songCurrentDurationLabel.get().setText("" + utils.milliSecondsToTimer(currentDuration));
                        int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                        songProgressBar.get().setProgress(progress);
                        progressBarHandler.postDelayed(this, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Left empty: seeking happens only when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * Stops the updates during a drag so the task does not move the thumb under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        progressBarHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            progressBarHandler.removeCallbacks(mUpdateTimeTask);
            if (mp != null) {
                int totalDuration = mp.getDuration();
                // The seek bar's progress is turned back into milliseconds against the current
                // duration before seeking.
                int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
                // forward or backward to certain seconds
                mp.seekTo(currentPosition);
            }
            // update timer progress again
            updateProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called directly by playSong and the YouTube path to skip a chapter. Repeat is checked
     * before shuffle, and with neither set the next index is used, wrapping from the last chapter
     * to the first.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // check for repeat is ON or OFF
        if (isRepeat) {
            // repeat is on play same song again
            playSong(currentSongIndex, 0);
        } else if (isShuffle) {
            // shuffle is on - play a random song
            Random rand = new Random();
            // Picks any index from 0 to size - 1, possibly the chapter that just ended; with 10
            // chapters, 0 to 9.
            currentSongIndex = rand.nextInt((audios.size() - 1 - 0) + 1) + 0;
            playSong(currentSongIndex, 0);
        } else {
            // no repeat or shuffle ON - play next song
            if (currentSongIndex < (audios.size() - 1)) {
                currentSongIndex = currentSongIndex + 1;
                playSong(currentSongIndex, 0);
            } else {
                // play first song
                currentSongIndex = 0;
                playSong(0, 0);
            }
        }
    }

    /**
     * A field of the service, not of the task, so it keeps growing across DownloadTask runs: 100
     * is added per download and 1 when the file was already there.
     */
    private int myProgress = 0;

    /**
     * Downloads the file of whatever chapter currentSongIndex points to when the background work
     * runs, then marks that chapter downloaded in the database. The UI work happens in
     * onPreExecute and onPostExecute, which run on the main thread.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Void> {
        private boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            Toast.makeText(getApplicationContext(), "Đang tải...", Toast.LENGTH_SHORT).show();
            super.onPreExecute();
            ProgressBar gb = progressBar.get();
            if (gb != null) {
                gb.setMax(100);
            }
        }

        @Override
        protected Void doInBackground(Void... paths) {
            if (currentSongIndex >= 0) {
                BookAudioInfo item = audios.get(currentSongIndex);
                if (item != null) {
                    if (!AudioDownload.isFileExists(item.getFileName())) {
                        String path = item.getFileName();
                        // Only paths containing .mp3 are downloaded; any other path leaves
                        // isSuccess false, so the failure toast is shown.
                        if (path.contains(".mp3")) {
                            boolean result = AudioDownload.DownloadFromUrl(path);
                            if (result) {
                                isSuccess = true;
                                myProgress += 100;
                                onProgressUpdate(myProgress);
                                Log.d("TAG", "Downloaded: " + item.getTitle());
                                item.setDownloaded(true);
                                db.updateBookAudioInfo(item);
                            }
                        }
                    } else {
                        // A file already on disk counts as a success, with no download and no
                        // database update.
                        isSuccess = true;
                        myProgress += 1;
                        onProgressUpdate(myProgress);
                        Log.d("TAG", "Downloaded: " + item.getTitle());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            ProgressBar gb = progressBar.get();
            if (gb != null) {
                gb.setProgress(values[0]);
            }
        }

        /**
         * Tells whether the chapter is on disk. The download controls are hidden only once every
         * chapter of the book is on disk.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Toast.makeText(getApplicationContext(), isSuccess ? "Tải thành công!" : "Tải không thành công!", Toast.LENGTH_SHORT).show();
            // Checked after every run, so the controls also disappear when this chapter was the
            // last one missing.
            boolean ok = isDownloadCompleted();
            if (ok) {
                Intent intent = new Intent("ACTION_REFRESH_PLAYLIST");
                sendBroadcast(intent);
                ProgressBar gb = progressBar.get();
                if (gb != null) {
                    gb.setVisibility(View.GONE);
                }
                ImageButton btn = btnDownload.get();
                if (btn != null) {
                    btn.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            cancelNotification();
            currentSongIndex = -1;
            currentBookID = 0;
            progressBarHandler.removeCallbacks(mUpdateTimeTask);
            Log.d("Player Service", "Player Service Stopped");
            if (mp != null) {
                if (mp.isPlaying())
                    mp.stop();
                mp.reset();
                mp.release();
                mp = null;
            }
            sendBroadcast(new Intent("ACTION_FINISH_PlayerTabActivity"));
            Log.d("PlayerService", "Service onDestroy()");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the notification posted under NOTIFICATION_ID.
     */
    public void cancelNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public static final int NOTIFICATION_ID = 1;

    @SuppressWarnings("deprecation")
    private void initNotification(final int songIndex) {
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) getSystemService(ns);
        int icon = R.drawable.btn_play;
        CharSequence tickerText = getString(R.string.app_name);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        Context context = getApplicationContext();
        BookAudioInfo bookAudio = audios.get(songIndex);
        CharSequence songName = bookAudio.getBookName();
        Intent notificationIntent = new Intent(PlayerService.this, PlayerTabActivity.class);
        BookInfo book = PlayerTabFragment.book;
        notificationIntent.putExtra("BOOK_INFO", book);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when).setOngoing(true).setContentTitle(songName).setContentText(bookAudio.getTitle()).setContentIntent(contentIntent).build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("PlayerService", "Service onError()");
        if (mp != null) {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.reset();
                mp.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Handles the notification buttons. Close cancels the notification and stops the service, whose
     * onDestroy then tears it down.
     */
    private void handleMediaControlIntent(int mediaControl) {
        Log.d(TAG, String.format("Incoming intent with extra %d", mediaControl));
        switch (mediaControl) {
            case EXTRA_PREVIOUS:
                break;
            // Goes through playPause, so a pause from the notification also saves the position.
            case EXTRA_PLAY_PAUSE:
                playPause();
                break;
            case EXTRA_NEXT:
                break;
            case EXTRA_CLOSE_NOTIFICATION:
                PlayerNotification.cancel(this);
                // stopSelf leads to onDestroy, which releases the player and resets the static
                // state.
                stopSelf();
                break;
            default:
                Log.w(TAG, String.format("Invalid incomind media control intent: %d", mediaControl));
        }
    }

    /**
     * An instance field set at construction, so it already holds its value when
     * handleMediaControlIntent uses it, even though it is declared after it.
     */
    private String TAG = "Mp3PlayerService";
}
