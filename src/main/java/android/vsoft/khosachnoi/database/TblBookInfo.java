/*
 * Column names, a projection array and the CREATE statement for the book table, all built from one
 * set of constants so they stay in step.
 */
package android.vsoft.khosachnoi.database;

public class TblBookInfo {
	public static final String ID = "_ID";
	public static final String BOOKID = "BOOKID";
	/**
	 * Shares its column name with TblBookCategoryInfo.BOOKCATEGORYID.
	 */
	public static final String BOOKCATEGORYID = "BOOKCATEGORYID";
	public static final String BOOKNAME = "BOOKNAME";
	public static final String AVATAR = "AVATAR";
	public static final String AUTHOR = "AUTHOR";
	public static final String TRANSLATOR = "TRANSLATOR";
	public static final String PUBLISH = "PUBLISH";
	public static final String PUBLISHYEAR = "PUBLISHYEAR";
	public static final String READER = "READER";
	public static final String LENGTH = "LENGTH";
	public static final String SUMMARY = "SUMMARY";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String VOTE = "VOTE";
	public static final String TOTALVIEW = "TOTALVIEW";
	public static final String TOTALLIKE = "TOTALLIKE";
	public static final String ISHOT = "ISHOT";
	public static final String ISADVERTISE = "ISADVERTISE";
	public static final String ISACTIVE = "ISACTIVE";
	public static final String ISDELETE = "ISDELETE";
	public static final String CREATEDATE = "CREATEDATE";
	public static final String LASTDATE = "LASTDATE";

	/**
	 * The table name comes from getSimpleName, so it is "TblBookInfo" and changes if the class is
	 * renamed.
	 */
	public static final String TBL_NAME = TblBookInfo.class.getSimpleName();// TblBookInfo
	/**
	 * Twenty-two names in CREATE_TABLE order, so a cursor from this projection has ID at index 0
	 * and LASTDATE at index 21.
	 */
	public static final String[] columns = { ID, BOOKID, BOOKCATEGORYID,
			BOOKNAME, AVATAR, AUTHOR, TRANSLATOR, PUBLISH, PUBLISHYEAR, READER,
			LENGTH, SUMMARY, DESCRIPTION, VOTE, TOTALVIEW, TOTALLIKE, ISHOT,
			ISADVERTISE, ISACTIVE, ISDELETE, CREATEDATE, LASTDATE };

	/**
	 * ISHOT, ISADVERTISE, ISACTIVE, ISDELETE and both dates are TEXT, while PUBLISHYEAR, LENGTH,
	 * VOTE and the view and like counters are INTEGER.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TBL_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ BOOKID + " INTEGER," + BOOKCATEGORYID + " INTEGER," + BOOKNAME
			+ " TEXT," + AVATAR + " TEXT," + AUTHOR + " TEXT," + TRANSLATOR
			+ " TEXT," + PUBLISH + " TEXT," + PUBLISHYEAR + " INTEGER,"
			+ READER + " TEXT," + LENGTH + " INTEGER," + SUMMARY + " TEXT,"
			+ DESCRIPTION + " TEXT," + VOTE + " INTEGER," + TOTALVIEW
			+ " INTEGER," + TOTALLIKE + " INTEGER," + ISHOT + " TEXT,"
			+ ISADVERTISE + " TEXT," + ISACTIVE + " TEXT," + ISDELETE
			+ " TEXT," + CREATEDATE + " TEXT," + LASTDATE + " TEXT);";

}
