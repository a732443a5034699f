/*
 * Keeps the app's local SQLite store of book categories, books, the audio parts of books and
 * bookmarks, and maps rows to and from the BookCategoryInfo, BookInfo, BookAudioInfo and Bookmark
 * objects. One shared helper comes from getInstance. Every data method is synchronized on it,
 * opens the database with getWritableDatabase, runs one insert, update, delete or query keyed by
 * an integer id, and closes the database before it returns. Readers copy cursor columns by
 * position, so they depend on the column order of each table class's columns array. Bookmark
 * positions live in two places, the bookmark table and the BOOKMARK_POSITION column of the audio
 * table, and nothing here keeps the two in step.
 */
package android.vsoft.khosachnoi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.vsoft.khosachnoi.objects.BookCategoryInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.objects.Bookmark;

import java.util.ArrayList;

/**
 * The constructor is private, so every caller goes through getInstance, and the synchronized
 * methods all lock that one object.
 */
public class Database extends SQLiteOpenHelper {
	/**
	 * Raising this value makes the helper call onUpgrade on databases created with a lower number.
	 * onUpgrade ignores oldVersion and issues the same ALTER every time.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "sachnoi.sqlite";
	/**
	 * getInstance creates this on first use and never resets it, so one helper serves the whole
	 * process.
	 */
	private static Database mInstance = null;

	/**
	 * Android's SQLite layer reads the locale from this table. IF NOT EXISTS lets the statement
	 * run without error when the table is already present.
	 */
	private static final String ANDROID_METADATA = "CREATE TABLE IF NOT EXISTS android_metadata(_id \t\tinteger primary key autoincrement,"
			+ "locale\t\ttext default 'en_US');";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An SQLException from any statement skips the CREATE statements after it and is only
		// printed, so onCreate still returns normally with some tables absent.
		try {
			db.execSQL(ANDROID_METADATA);
			db.execSQL(TblBookmark.CREATE_TABLE);
			db.execSQL(TblBookAudioInfo.CREATE_TABLE);
			db.execSQL(TblBookInfo.CREATE_TABLE);
			db.execSQL(TblBookCategoryInfo.CREATE_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The helper calls this only when the stored version is below DATABASE_VERSION, and
		// existing audio rows get HAS_PERMISSION 0. Fresh installs go through onCreate instead, so
		// TblBookAudioInfo.CREATE_TABLE must define that column, because the insert and update
		// methods both write it. SQLite identifiers are case-insensitive, so these lowercase names
		// match the uppercase ones used elsewhere.
		String sql = "alter table tblbookaudioinfo add column has_permission text default 0";
		db.execSQL(sql);
	}

	public static Database getInstance(Context ctx) {
		if (mInstance == null) {
			// Keeping the application context rather than the caller's means the long-lived
			// singleton does not hold on to a shorter-lived context such as an Activity.
			mInstance = new Database(ctx.getApplicationContext());
		}
		return mInstance;
	}

	private Database(Context context) {
		// A null CursorFactory makes queries return the default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * insert a book mark
	 */
	public synchronized void insertBookmark(BookAudioInfo item, int positionBookmark, String note) {
		// Each call adds a new row and leaves the row id to the table, even when a row with the
		// same BOOK_AUDIO_ID already exists. isBookmarked reports whether such a row is there.
		ContentValues values = new ContentValues();
		values.put("BOOK_AUDIO_ID", item.getBookAudioId());
		values.put("BOOK_AUDIO_NAME", item.getTitle());
		values.put("BOOK_ID", item.getBookId());
		values.put("BOOK_NAME", item.getBookName());
		values.put("BOOKMARK_POSITION", positionBookmark);
		values.put("BOOKMARK_NOTE", note);
		SQLiteDatabase db = getWritableDatabase();
		long value = db.insert(TblBookmark.TBL_NAME, null, values);
		// Closing after every call is undone by the next getWritableDatabase, which reopens the
		// file. Because all methods share one lock, one thread's close cannot cut off another
		// thread's open work.
		db.close();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and the value
		// is only logged.
		Log.e("LONG", "" + value);
	}

	/**
	 * update a book mark
	 */
	public synchronized void updateBookmark(BookAudioInfo item, int positionBookmark, String note) {
		ContentValues values = new ContentValues();
		values.put("BOOK_AUDIO_ID", item.getBookAudioId());
		values.put("BOOK_AUDIO_NAME", item.getTitle());
		values.put("BOOK_ID", item.getBookId());
		values.put("BOOK_NAME", item.getBookName());
		values.put("BOOKMARK_POSITION", positionBookmark);
		values.put("BOOKMARK_NOTE", note);
		SQLiteDatabase db = getWritableDatabase();
		// Rewrites every bookmark row with this BOOK_AUDIO_ID, names and note included. When no
		// row matches, nothing is written, so the row has to come from insertBookmark first.
		db.update(TblBookmark.TBL_NAME, values, "BOOK_AUDIO_ID=" + item.getBookAudioId(),
				null);
		db.close();
	}

	/**
	 * update a book mark position
	 */
	public synchronized void updateBookmark(int bookAudioId, int positionBookmark) {
		ContentValues values = new ContentValues();
		values.put("BOOKMARK_POSITION", positionBookmark);
		SQLiteDatabase db = getWritableDatabase();
		// Changes only the position and leaves the names and note as they were. With zero matching
		// rows, nothing is stored.
		db.update(TblBookmark.TBL_NAME, values, "BOOK_AUDIO_ID=" + bookAudioId,
				null);
		db.close();
	}

	/**
	 * get a book mark position
	 */
	public synchronized int getBookmarkPosition(int bookAudioId) {
		// Stays 0 when there is no bookmark row, which looks the same as a saved position of 0.
		// isBookmarked tells the two cases apart.
		int position = 0;
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT BOOKMARK_POSITION FROM "
				+ TblBookmark.TBL_NAME + " WHERE "
				+ "BOOK_AUDIO_ID=" + bookAudioId;
		Cursor c = db.rawQuery(sql, null);
		// When several rows share the id, only the first row returned is read.
		if (c.moveToFirst()) {
			position = c.getInt(0);
		}
		c.close();
		db.close();
		return position;
	}

	/**
	 * check a book mark is exist or not
	 */
	public synchronized boolean isBookmarked(int bookAudioId) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		// The position is selected only to test for a row, and any matching row gives true.
		String sql = "SELECT BOOKMARK_POSITION FROM "
				+ TblBookmark.TBL_NAME + " WHERE "
				+ "BOOK_AUDIO_ID=" + bookAudioId;
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			result = true;
		}
		c.close();
		db.close();
		return result;
	}

	/**
	 * get list bookmark
	 */
	public synchronized ArrayList<Bookmark> getListBookmark() {
		ArrayList<Bookmark> list = new ArrayList<>();
		SQLiteDatabase db = getWritableDatabase();
		// Reads all columns in TblBookmark.columns order with no filter and no ORDER BY, so rows
		// come back in whatever order SQLite returns.
		Cursor c = db.query(TblBookmark.TBL_NAME, TblBookmark.columns, null,
				null, null, null, null, null);
		while (c.moveToNext()) {
			// Reads start at index 1 and skip index 0. Each index follows the order of
			// TblBookmark.columns, so reordering that array shifts every field below.
			Bookmark b = new Bookmark();
			/*
			 * cln=BOOKMARK_ID int; cln=BOOK_AUDIO_ID int; cln=BOOK_AUDIO_NAME
			 * string; cln=BOOK_ID int; cln=BOOK_NAME string;
			 * cln=BOOKMARK_POSITION int; cln=BOOKMARK_NOTE string
			 */
			b.setBookAudioId(c.getInt(1));
			b.setBookAudioName(c.getString(2));
			b.setBookId(c.getInt(3));
			b.setBookName(c.getString(4));
			b.setBookmarkPosition(c.getInt(5));
			b.setBookmarkNote(c.getString(6));
			list.add(b);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * delete all book mark of a book
	 */
	public synchronized int deleteAllBookmarks(int bookId) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes the bookmarks of every audio part of the book and returns how many rows were
		// deleted. Rows in the audio table are untouched.
		int result = db.delete(TblBookmark.TBL_NAME,
				"BOOK_ID=" + bookId, null);
		db.close();
		return result;
	}

	/**
	 * update a book mark
	 */
	public synchronized void updateBookmarkInTblBookAudioInfo(int bookAudioId, int positionBookmark) {
		// Writes the position into the audio table, not the bookmark table. The audio row must
		// already exist from insertBookAudioInfo, or nothing is saved.
		ContentValues values = new ContentValues();
		values.put("BOOKMARK_POSITION", positionBookmark);
		SQLiteDatabase db = getWritableDatabase();
		db.update(TblBookAudioInfo.TBL_NAME, values, "BOOK_AUDIO_ID=" + bookAudioId,
				null);
		db.close();
	}

	/**
	 * get a book mark
	 */
	public synchronized int getBookmarkPositionInTblBookAudioInfo(int bookAudioId) {
		// Returns 0 when the audio row is missing.
		int position = 0;
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT BOOKMARK_POSITION FROM "
				+ TblBookAudioInfo.TBL_NAME + " WHERE "
				+ "BOOK_AUDIO_ID=" + bookAudioId;
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			position = c.getInt(0);
		}
		c.close();
		db.close();
		return position;
	}

	/**
	 * check a book mark is exist or not
	 */
	public synchronized boolean isBookmarkedInTblBookAudioInfo(int bookAudioId) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		// Returns true whenever the audio row exists, whatever its BOOKMARK_POSITION holds, so the
		// result equals isBookAudioInfoExists rather than testing for a saved position.
		String sql = "SELECT BOOKMARK_POSITION FROM "
				+ TblBookAudioInfo.TBL_NAME + " WHERE "
				+ "BOOK_AUDIO_ID=" + bookAudioId;
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			result = true;
		}
		c.close();
		db.close();
		return result;
	}

	/**
	 * insert a book audio info
	 */
	public synchronized void insertBookAudioInfo(BookAudioInfo item) {
		// Only unseen ids are inserted. An existing BOOK_AUDIO_ID is left as it is with no error,
		// and updateBookAudioInfo is the method that changes it. The nested call takes the same
		// monitor again, which Java allows, and it opens and closes the database itself before
		// this method opens it again.
		if (!isBookAudioInfoExists(item.getBookAudioId())) {
			ContentValues values = new ContentValues();
			values.put("BOOK_AUDIO_ID",
					item.getBookAudioId());
			values.put("BOOKID", item.getBookId());
			values.put("BOOKMARK_NOTE",
					item.getBookmarkNote());
			values.put("BOOKMARK_POSITION",
					item.getBookmarkPosition());
			values.put("BOOKNAME", item.getBookName());
			values.put("CREATEDATE", item.getCreateDate());
			values.put("DESCRIPTION", item.getDescription());
			values.put("FILENAME", item.getFileName());
			values.put("FILENAMEVIRTUAL",
					item.getFileNameVirtual());
			values.put("FILETYPE", item.getFileType());
			// ContentValues stores Boolean fields as 1 or 0. The ISDOWNLOADED=1 filters and the
			// getInt(...) != 0 reads below depend on that form.
			values.put("ISACTIVE", item.isIsActive());
			values.put("ISDELETE", item.isIsDelete());
			values.put("LASTDATE", item.getLastDate());
			values.put("LENGTH", item.getLength());
			values.put("POSITION", item.getPosition());
			values.put("TITLE", item.getTitle());
			values.put("TOTALLIKE", item.getTotalLike());
			values.put("TOTALVIEW", item.getTotalView());
			values.put("VOTE", item.getVote());
			values.put("ISDOWNLOADED", item.isDownloaded());
			values.put("HAS_PERMISSION", item.isHasPermission());
			SQLiteDatabase db = getWritableDatabase();
			db.insert(TblBookAudioInfo.TBL_NAME, null, values);
			db.close();
		}
	}

	/**
	 * update a book audio info
	 */
	public synchronized void updateBookAudioInfo(BookAudioInfo item) {
		// Overwrites every column from the item, BOOKMARK_POSITION and ISDOWNLOADED included, so a
		// position saved by updateBookmarkInTblBookAudioInfo is replaced by whatever the item
		// carries. A missing row is not created.
		ContentValues values = new ContentValues();
		values.put("BOOK_AUDIO_ID", item.getBookAudioId());
		values.put("BOOKID", item.getBookId());
		values.put("BOOKMARK_NOTE", item.getBookmarkNote());
		values.put("BOOKMARK_POSITION",
				item.getBookmarkPosition());
		values.put("BOOKNAME", item.getBookName());
		values.put("CREATEDATE", item.getCreateDate());
		values.put("DESCRIPTION", item.getDescription());
		values.put("FILENAME", item.getFileName());
		values.put("FILENAMEVIRTUAL",
				item.getFileNameVirtual());
		values.put("FILETYPE", item.getFileType());
		values.put("ISACTIVE", item.isIsActive());
		values.put("ISDELETE", item.isIsDelete());
		values.put("LASTDATE", item.getLastDate());
		values.put("LENGTH", item.getLength());
		values.put("POSITION", item.getPosition());
		values.put("TITLE", item.getTitle());
		values.put("TOTALLIKE", item.getTotalLike());
		values.put("TOTALVIEW", item.getTotalView());
		values.put("VOTE", item.getVote());
		values.put("ISDOWNLOADED", item.isDownloaded());
		values.put("HAS_PERMISSION", item.isHasPermission());
		SQLiteDatabase db = getWritableDatabase();
		db.update(TblBookAudioInfo.TBL_NAME, values,
				"BOOK_AUDIO_ID="
						+ item.getBookAudioId(), null);
		db.close();
	}

	/**
	 * check a book audio info existing or not
	 */
	public synchronized boolean isBookAudioInfoExists(int bookAudioId) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT BOOK_AUDIO_ID FROM "
				+ TblBookAudioInfo.TBL_NAME + " WHERE "
				+ "BOOK_AUDIO_ID=" + bookAudioId;
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			result = true;
		}
		c.close();
		db.close();
		return result;
	}

	/**
	 * get a book audio info
	 */
	public synchronized BookAudioInfo getBookAudioInfo(int bookAudioId) {
		BookAudioInfo item = null;
		SQLiteDatabase db = getWritableDatabase();
		// The selection names a single id. If duplicates exist the first row wins, and if no row
		// matches the method returns null.
		Cursor c = db.query(TblBookAudioInfo.TBL_NAME,
				TblBookAudioInfo.columns, "BOOK_AUDIO_ID="
						+ bookAudioId, null, null, null, null);
		if (c.moveToFirst()) {
			// Index 0 is skipped, and every index assumes the order of TblBookAudioInfo.columns.
			// Any change to that array must be mirrored here and in both getListBookAudioInfo
			// readers.
			item = new BookAudioInfo();
			/*
			 * id int; bookAudioId int; bookId int; bookName string; title
			 * string; description string; fileName string; fileType int; length
			 * int; position int; vote int; totalView int; totalLike int;
			 * isActive boolean; isDelete boolean; creatDate string; lastDate
			 * string; fileNameVirtual string; bookmarkPosition int;
			 * bookmarkNote string; downloaded boolean; hasPermission boolean;
			 */
			item.setBookAudioId(c.getInt(1));
			item.setBookId(c.getInt(2));
			item.setBookName(c.getString(3));
			item.setTitle(c.getString(4));
			item.setDescription(c.getString(5));
			item.setFileName(c.getString(6));
			item.setFileType(c.getInt(7));
			item.setLength(c.getInt(8));
			item.setPosition(c.getInt(9));
			item.setVote(c.getInt(10));
			item.setTotalView(c.getInt(11));
			item.setTotalLike(c.getInt(12));
			// A flag column counts as true for any non-zero stored value.
			item.setIsActive(c.getInt(13) != 0);
			item.setIsDelete(c.getInt(14) != 0);
			item.setCreateDate(c.getString(15));
			item.setLastDate(c.getString(16));
			item.setFileNameVirtual(c.getString(17));
			item.setBookmarkPosition(c.getInt(18));
			item.setBookmarkNote(c.getString(19));
			item.setDownloaded(c.getInt(20) != 0);
			item.setHasPermission(c.getInt(21) != 0);
		}
		c.close();
		db.close();
		return item;
	}

	/**
	 * get list book audio info
	 */
	public synchronized ArrayList<BookAudioInfo> getListBookAudioInfo(int bookId) {
		ArrayList<BookAudioInfo> list = new ArrayList<>();
		SQLiteDatabase db = getWritableDatabase();
		// Returns every audio part of one book in no guaranteed order. An unknown bookId gives an
		// empty list, not null.
		Cursor c = db.query(TblBookAudioInfo.TBL_NAME,
				TblBookAudioInfo.columns, "BOOKID="
						+ bookId, null, null, null, null);
		while (c.moveToNext()) {
			// Uses the same positional mapping as getBookAudioInfo, so the three readers must
			// change together.
			BookAudioInfo item = new BookAudioInfo();
			/*
			 * id int; bookAudioId int; bookId int; bookName string; title
			 * string; description string; fileName string; fileType int; length
			 * int; position int; vote int; totalView int; totalLike int;
			 * isActive boolean; isDelete boolean; creatDate string; lastDate
			 * string; fileNameVirtual string; bookmarkPosition int;
			 * bookmarkNote string; downloaded boolean; hasPermission boolean;
			 */
			item.setBookAudioId(c.getInt(1));
			item.setBookId(c.getInt(2));
			item.setBookName(c.getString(3));
			item.setTitle(c.getString(4));
			item.setDescription(c.getString(5));
			item.setFileName(c.getString(6));
			item.setFileType(c.getInt(7));
			item.setLength(c.getInt(8));
			item.setPosition(c.getInt(9));
			item.setVote(c.getInt(10));
			item.setTotalView(c.getInt(11));
			item.setTotalLike(c.getInt(12));
			item.setIsActive(c.getInt(13) != 0);
			item.setIsDelete(c.getInt(14) != 0);
			item.setCreateDate(c.getString(15));
			item.setLastDate(c.getString(16));
			item.setFileNameVirtual(c.getString(17));
			item.setBookmarkPosition(c.getInt(18));
			item.setBookmarkNote(c.getString(19));
			item.setDownloaded(c.getInt(20) != 0);
			item.setHasPermission(c.getInt(21) != 0);
			list.add(item);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * get list book audio info
	 */
	public synchronized ArrayList<BookAudioInfo> getListBookAudioInfo(int bookId, boolean isDownloaded) {
		ArrayList<BookAudioInfo> list = new ArrayList<>();
		SQLiteDatabase db = getWritableDatabase();
		int value = 1;
		// Turns the flag into its stored form, 1 for true and 0 for false. For example, bookId 5
		// with false gives the selection BOOKID=5 AND ISDOWNLOADED=0.
		if (!isDownloaded) value = 0;
		Cursor c = db.query(TblBookAudioInfo.TBL_NAME,
				TblBookAudioInfo.columns, "BOOKID="
						+ bookId + " AND ISDOWNLOADED=" + value, null, null, null, null);
		while (c.moveToNext()) {
			BookAudioInfo item = new BookAudioInfo();
			/*
			 * id int; bookAudioId int; bookId int; bookName string; title
			 * string; description string; fileName string; fileType int; length
			 * int; position int; vote int; totalView int; totalLike int;
			 * isActive boolean; isDelete boolean; creatDate string; lastDate
			 * string; fileNameVirtual string; bookmarkPosition int;
			 * bookmarkNote string; downloaded boolean; hasPermission boolean;
			 */
			item.setBookAudioId(c.getInt(1));
			item.setBookId(c.getInt(2));
			item.setBookName(c.getString(3));
			item.setTitle(c.getString(4));
			item.setDescription(c.getString(5));
			item.setFileName(c.getString(6));
			item.setFileType(c.getInt(7));
			item.setLength(c.getInt(8));
			item.setPosition(c.getInt(9));
			item.setVote(c.getInt(10));
			item.setTotalView(c.getInt(11));
			item.setTotalLike(c.getInt(12));
			item.setIsActive(c.getInt(13) != 0);
			item.setIsDelete(c.getInt(14) != 0);
			item.setCreateDate(c.getString(15));
			item.setLastDate(c.getString(16));
			item.setFileNameVirtual(c.getString(17));
			item.setBookmarkPosition(c.getInt(18));
			item.setBookmarkNote(c.getString(19));
			item.setDownloaded(c.getInt(20) != 0);
			item.setHasPermission(c.getInt(21) != 0);
			list.add(item);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * check a book audio info downloaded or not
	 */
	public synchronized boolean isBookAudioInfoDownloaded(int bookAudioId) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		// Both tests run in one query, so a row that exists with ISDOWNLOADED 0 gives false, the
		// same as a missing row.
		String sql = "SELECT BOOK_AUDIO_ID FROM "
				+ TblBookAudioInfo.TBL_NAME + " WHERE "
				+ "BOOK_AUDIO_ID=" + bookAudioId
				+ " AND ISDOWNLOADED=1";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			result = true;
		}
		c.close();
		db.close();
		return result;
	}

	/**
	 * get number of book audio downloaded
	 */
	public synchronized int getNumberDownloaded(int bookId) {
		int position = 0;
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT COUNT(*)  FROM "
				+ TblBookAudioInfo.TBL_NAME + " WHERE "
				+ "BOOKID=" + bookId
				+ " AND ISDOWNLOADED=1";
		Cursor c = db.rawQuery(sql, null);
		// COUNT(*) always returns one row, so moveToFirst succeeds and a book with nothing
		// downloaded gives 0.
		if (c.moveToFirst()) {
			position = c.getInt(0);
		}
		c.close();
		db.close();
		return position;
	}

	/**
	 * delete all book audio of a book
	 */
	public synchronized int deleteAllBookAudioInfo(int bookId) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes all audio rows of the book and returns the count. Bookmarks for those parts
		// remain until deleteAllBookmarks runs.
		int result = db.delete(TblBookAudioInfo.TBL_NAME,
				"BOOKID=" + bookId,
				null);
		db.close();
		return result;
	}

	/**
	 * insert a book info
	 */
	public synchronized void insertBookInfo(BookInfo item) {
		// There is no existence check here, unlike insertBookAudioInfo, so a second call for the
		// same BOOKID adds another row unless the table's own constraints reject it.
		// isBookInfoExists lets callers test first.
		ContentValues values = new ContentValues();
		values.put("AUTHOR", item.getAuthor());
		values.put("AVATAR", item.getAvatar());
		values.put("BOOKCATEGORYID", item.getBookCategoryId());
		values.put("BOOKID", item.getBookId());
		values.put("BOOKNAME", item.getBookName());
		values.put("CREATEDATE", item.getCreateDate());
		values.put("DESCRIPTION", item.getDescription());
		values.put("ISACTIVE", item.isIsActive());
		values.put("ISADVERTISE", item.isIsAdvertise());
		values.put("ISDELETE", item.isIsDelete());
		values.put("ISHOT", item.isIsHot());
		values.put("LASTDATE", item.getLastDate());
		values.put("LENGTH", item.getLength());
		values.put("PUBLISH", item.getPublish());
		values.put("PUBLISHYEAR", item.getPublishYear());
		values.put("READER", item.getReader());
		values.put("SUMMARY", item.getSummary());
		values.put("TOTALLIKE", item.getTotalLike());
		values.put("TOTALVIEW", item.getTotalView());
		values.put("TRANSLATOR", item.getTranslator());
		values.put("VOTE", item.getVote());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TblBookInfo.TBL_NAME, null, values);
		db.close();
	}

	/**
	 * check a book info is exist or not
	 */
	public synchronized boolean isBookInfoExists(int bookId) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT BOOKID FROM "
				+ TblBookInfo.TBL_NAME + " WHERE BOOKID"
				+ "=" + bookId;
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			result = true;
		}
		c.close();
		db.close();
		return result;
	}

	/**
	 * get book info by id
	 */
	public synchronized BookInfo getBookInfo(int bookId) {
		BookInfo item = null;
		SQLiteDatabase db = getWritableDatabase();
		// Returns null when no row has this BOOKID. If several rows match, the first one returned
		// is used.
		Cursor c = db.query(TblBookInfo.TBL_NAME, TblBookInfo.columns,
				"BOOKID=" + bookId, null, null, null, null);
		if (c.moveToFirst()) {
			// Index 0 is skipped and the order comes from TblBookInfo.columns, a mapping shared
			// with getListBookInfo.
			item = new BookInfo();
			/*
			 * id int; bookId int; bookCategoryId int; bookName string; avatar
			 * string; author string; translator string; publish string;
			 * publishYear int; reader string; length int; summary string;
			 * description string; vote int; totalView int; totalLike int;
			 * isHot boolean; isAdvertise boolean; isActive boolean; isDelete
			 * boolean; creatDate string; lastDate string;
			 */

			item.setBookId(c.getInt(1));
			item.setBookCategoryId(c.getInt(2));
			item.setBookName(c.getString(3));
			item.setAvatar(c.getString(4));
			item.setAuthor(c.getString(5));
			item.setTranslator(c.getString(6));
			item.setPublish(c.getString(7));
			item.setPublishYear(c.getInt(8));
			item.setReader(c.getString(9));
			item.setLength(c.getInt(10));
			item.setSummary(c.getString(11));
			item.setDescription(c.getString(12));
			item.setVote(c.getInt(13));
			item.setTotalView(c.getInt(14));
			item.setTotalLike(c.getInt(15));
			item.setIsHot(c.getInt(16) != 0);
			item.setIsAdvertise(c.getInt(17) != 0);
			item.setIsActive(c.getInt(18) != 0);
			item.setIsDelete(c.getInt(19) != 0);
			item.setCreateDate(c.getString(20));
			item.setLastDate(c.getString(21));
		}
		c.close();
		db.close();
		return item;
	}

	/**
	 * get list book info by book category id, or all books when the id is -1
	 */
	public synchronized ArrayList<BookInfo> getListBookInfo(int bookCategoryId) {
		ArrayList<BookInfo> list = new ArrayList<>();
		SQLiteDatabase db = getWritableDatabase();
		// The category query always runs first. For -1 it is closed and replaced by an unfiltered
		// query. For example, 3 gives BOOKCATEGORYID=3, while -1 returns every row, so a category
		// whose real id is -1 cannot be listed on its own.
		Cursor c = db.query(TblBookInfo.TBL_NAME, TblBookInfo.columns,
				"BOOKCATEGORYID=" + bookCategoryId, null,
				null, null, null);
		if (bookCategoryId == -1) {
			c.close();
			c = db.query(TblBookInfo.TBL_NAME, TblBookInfo.columns, null,
					null, null, null, null);
		}
		while (c.moveToNext()) {
			BookInfo item = new BookInfo();
			/*
			 * id int; bookId int; bookCategoryId int; bookName string; avatar
			 * string; author string; translator string; publish string;
			 * publishYear int; reader string; length int; summary string;
			 * description string; vote int; totalView int; totalLike int;
			 * isHot boolean; isAdvertise boolean; isActive boolean; isDelete
			 * boolean; creatDate string; lastDate string;
			 */
			item.setBookId(c.getInt(1));
			item.setBookCategoryId(c.getInt(2));
			item.setBookName(c.getString(3));
			item.setAvatar(c.getString(4));
			item.setAuthor(c.getString(5));
			item.setTranslator(c.getString(6));
			item.setPublish(c.getString(7));
			item.setPublishYear(c.getInt(8));
			item.setReader(c.getString(9));
			item.setLength(c.getInt(10));
			item.setSummary(c.getString(11));
			item.setDescription(c.getString(12));
			item.setVote(c.getInt(13));
			item.setTotalView(c.getInt(14));
			item.setTotalLike(c.getInt(15));
			item.setIsHot(c.getInt(16) != 0);
			item.setIsAdvertise(c.getInt(17) != 0);
			item.setIsActive(c.getInt(18) != 0);
			item.setIsDelete(c.getInt(19) != 0);
			item.setCreateDate(c.getString(20));
			item.setLastDate(c.getString(21));
			list.add(item);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * delete a book
	 */
	public synchronized int deleteBookInfo(int bookId) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes only the book row. Its audio rows and bookmarks are deleted through
		// deleteAllBookAudioInfo and deleteAllBookmarks.
		int result = db.delete(TblBookInfo.TBL_NAME, "BOOKID"
				+ "=" + bookId, null);
		db.close();
		return result;
	}

	/**
	 * insert a book category info
	 */
	public synchronized void insertBookCategoryInfo(BookCategoryInfo item) {
		// There is no existence check, and isBookCategoryInfoExists lets callers test for
		// duplicates before inserting.
		ContentValues values = new ContentValues();
		values.put("BOOKCATEGORYID",
				item.getBookCategoryId());
		values.put("CATEGORYNAME",
				item.getCategoryName());
		values.put("PARENTID", item.getParentId());
		values.put("POSITION", item.getPosition());
		values.put("TOTALBOOK", item.getTotalBook());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TblBookCategoryInfo.TBL_NAME, null, values);
		db.close();
	}

	/**
	 * check a book category info is exist or not
	 */
	public synchronized boolean isBookCategoryInfoExists(int bookCategoryId) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT BOOKCATEGORYID"
				+ " FROM " + TblBookCategoryInfo.TBL_NAME + " WHERE "
				+ "BOOKCATEGORYID="
				+ bookCategoryId;
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			result = true;
		}
		c.close();
		db.close();
		return result;
	}

	/**
	 * get a book category info
	 */
	public synchronized BookCategoryInfo getBookCategoryInfo(int bookCagegoryId) {
		BookCategoryInfo item = null;
		SQLiteDatabase db = getWritableDatabase();
		// Returns null when no row has this category id.
		Cursor c = db.query(TblBookCategoryInfo.TBL_NAME,
				TblBookCategoryInfo.columns,
				"BOOKCATEGORYID=" + bookCagegoryId,
				null, null, null, null);
		if (c.moveToFirst()) {
			// Index 0 is skipped and the order comes from TblBookCategoryInfo.columns, a mapping
			// shared with getListBookCategoryInfo.
			item = new BookCategoryInfo();
			/*
			 * id int; bookCategoryId int; parentId int; categoryName string;
			 * position int; totalBook int;
			 */

			item.setBookCategoryId(c.getInt(1));
			item.setParentId(c.getInt(2));
			item.setCategoryName(c.getString(3));
			item.setPosition(c.getInt(4));
			item.setTotalBook(c.getInt(5));
		}
		c.close();
		db.close();
		return item;
	}

	/**
	 * get list book category info
	 */
	public synchronized ArrayList<BookCategoryInfo> getListBookCategoryInfo() {
		ArrayList<BookCategoryInfo> list = new ArrayList<>();
		SQLiteDatabase db = getWritableDatabase();
		// There is no ORDER BY, so the POSITION value is only copied into each item and does not
		// sort the list.
		Cursor c = db.query(TblBookCategoryInfo.TBL_NAME,
				TblBookCategoryInfo.columns, null, null, null, null, null);
		while (c.moveToNext()) {
			BookCategoryInfo item = new BookCategoryInfo();
			/*
			 * id int; bookCategoryId int; parentId int; categoryName string;
			 * position int; totalBook int;
			 */

			item.setBookCategoryId(c.getInt(1));
			item.setParentId(c.getInt(2));
			item.setCategoryName(c.getString(3));
			item.setPosition(c.getInt(4));
			item.setTotalBook(c.getInt(5));
			list.add(item);
		}
		c.close();
		db.close();
		return list;
	}

}
