/*
 * Carries one chapter's server data together with its local playback state in one Serializable
 * bean. Every string starts empty rather than null, and ints and booleans start at 0 and false
 * until a setter runs. bookId links a chapter to its BookInfo, and bookName is a copy of that
 * book's name, so a chapter can be shown on its own. The bookmark fields and the downloaded flag
 * are plain stored values; nothing in this class ties them to a Bookmark object or to a file on
 * storage.
 */
package android.vsoft.khosachnoi.objects;

import java.io.Serializable;

/**
 * One chapter (audio file) of a book. FileName holds the file's URL; bookmarkPosition,
 * bookmarkNote and downloaded are kept only in the local TblBookAudioInfo table.
 */
public class BookAudioInfo implements Serializable {
	/**
	 * Identifies the chapter; PlayListActivity and the player refer to chapters through a list of
	 * these objects.
	 */
	private int bookAudioId;
	private int bookId;
	/**
	 * A copy, not a reference, so renaming the book does not change chapters already built.
	 */
	private String bookName = "";
	private String title = "";
	private String description = "";
	/**
	 * AudioDownload takes the last path segment of this URL as the local file name, so changing
	 * the URL loses the link to a chapter already downloaded.
	 */
	private String fileName = "";
	private int fileType;
	private int length;
	private int position;
	private int vote;
	private int totalView;
	private int totalLike;
	private boolean isActive;
	private boolean isDelete;
	private String createDate = "";
	private String lastDate = "";
	private String fileNameVirtual = "";
	/**
	 * 0 until set, which is the start of the chapter.
	 */
	private int bookmarkPosition;
	private String bookmarkNote = "";
	/**
	 * A stored flag only; AudioDownload decides whether a file is really present by looking for it
	 * under the name taken from the URL.
	 */
	private boolean downloaded;
	private boolean hasPermission;

	public int getBookAudioId() {
		return bookAudioId;
	}

	public void setBookAudioId(int bookAudioId) {
		this.bookAudioId = bookAudioId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getVote() {
		return vote;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public int getTotalView() {
		return totalView;
	}

	public void setTotalView(int totalView) {
		this.totalView = totalView;
	}

	public int getTotalLike() {
		return totalLike;
	}

	public void setTotalLike(int totalLike) {
		this.totalLike = totalLike;
	}

	/**
	 * The doubled "is" comes from the field name, and callers use this exact method name.
	 */
	public boolean isIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Same naming as isIsActive; false by default, so a new object is never marked deleted.
	 */
	public boolean isIsDelete() {
		return isDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}

	public String getFileNameVirtual() {
		return fileNameVirtual;
	}

	public void setFileNameVirtual(String fileNameVirtual) {
		this.fileNameVirtual = fileNameVirtual;
	}

	public int getBookmarkPosition() {
		return bookmarkPosition;
	}

	public void setBookmarkPosition(int bookmarkPosition) {
		this.bookmarkPosition = bookmarkPosition;
	}

	public String getBookmarkNote() {
		return bookmarkNote;
	}

	public void setBookmarkNote(String bookmarkNote) {
		this.bookmarkNote = bookmarkNote;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isHasPermission() {
		return hasPermission;
	}

	public void setHasPermission(boolean hasPermission) {
		this.hasPermission = hasPermission;
	}
}
