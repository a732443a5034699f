/*
 * Column names and the CREATE statement for the book category table, all built from the same
 * constants.
 */
package android.vsoft.khosachnoi.database;

public class TblBookCategoryInfo {
	/**
	 * The key column here is "ID", while the book and audio tables use "_ID".
	 */
	public static final String ID = "ID";
	public static final String BOOKCATEGORYID = "BOOKCATEGORYID";
	public static final String PARENTID = "PARENTID";
	public static final String CATEGORYNAME = "CATEGORYNAME";
	public static final String POSITION = "POSITION";
	public static final String TOTALBOOK = "TOTALBOOK";

	public static final String TBL_NAME = TblBookCategoryInfo.class
			.getSimpleName();// TblBookCategoryInfo
	public static final String[] columns = { ID, BOOKCATEGORYID, PARENTID,
			CATEGORYNAME, POSITION, TOTALBOOK };

	/**
	 * As with the other tables, IF NOT EXISTS leaves an existing table unchanged when this runs
	 * again.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TBL_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ BOOKCATEGORYID + " INTEGER," + PARENTID + " INTEGER,"
			+ CATEGORYNAME + " TEXT," + POSITION + " INTEGER," + TOTALBOOK
			+ " INTEGER);";

}
