/*
 * Serializable bean with one private field and a getter and setter pair per value. Ints and
 * booleans start at 0 and false. bookId ties a book to its chapters through BookAudioInfo.bookId
 * and to its bookmarks through Bookmark.bookId, while bookCategoryId points at a BookCategoryInfo.
 */
package android.vsoft.khosachnoi.objects;

import java.io.Serializable;

/**
 * A book as the web service and the local TblBookInfo table describe it. Text fields start
 * empty rather than null.
 */
public class BookInfo implements Serializable {
	/**
	 * The same number appears as bookId in BookAudioInfo and Bookmark, so changing it here breaks
	 * those links.
	 */
	private int bookId;
	private int bookCategoryId;
	private String bookName = "";
	/**
	 * Cover reference held as plain text; nothing here checks its form.
	 */
	private String avatar = "";
	private String author = "";
	private String translator = "";
	private String publish = "";
	/**
	 * A plain number; 0 means no year was set.
	 */
	private int publishYear;
	private String reader = "";
	private int length;
	private String summary = "";
	private String description = "";
	/**
	 * These counters are copied values; nothing in this class increments them.
	 */
	private int vote;
	private int totalView;
	private int totalLike;
	/**
	 * All four flags default to false, so a book built without setters counts as not hot, not
	 * advertised, inactive and not deleted.
	 */
	private boolean isHot;
	private boolean isAdvertise;
	private boolean isActive;
	private boolean isDelete;
	/**
	 * Dates are kept as unparsed strings, so any ordering on them is textual.
	 */
	private String createDate = "";
	private String lastDate = "";

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getBookCategoryId() {
		return bookCategoryId;
	}

	public void setBookCategoryId(int bookCategoryId) {
		this.bookCategoryId = bookCategoryId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTranslator() {
		return translator;
	}

	public void setTranslator(String translator) {
		this.translator = translator;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public int getPublishYear() {
		return publishYear;
	}

	public void setPublishYear(int publishYear) {
		this.publishYear = publishYear;
	}

	public String getReader() {
		return reader;
	}

	public void setReader(String reader) {
		this.reader = reader;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
	 * The doubled "is" in these getter names comes from the field names, and callers depend on
	 * these exact names.
	 */
	public boolean isIsHot() {
		return isHot;
	}

	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}

	public boolean isIsAdvertise() {
		return isAdvertise;
	}

	public void setIsAdvertise(boolean isAdvertise) {
		this.isAdvertise = isAdvertise;
	}

	public boolean isIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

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
}
