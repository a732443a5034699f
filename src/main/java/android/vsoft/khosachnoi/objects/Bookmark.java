/*
 * Serializable bean for one bookmark that carries the chapter and book ids together with copies of
 * their names, so it can be shown without loading BookAudioInfo or BookInfo.
 */
package android.vsoft.khosachnoi.objects;

import java.io.Serializable;

/**
 * A saved position (in milliseconds) inside one chapter, with an optional note.
 */
public class Bookmark implements Serializable {
	private int bookAudioId;
	private String bookAudioName = "";
	private int bookId;
	private String bookName = "";
	/**
	 * 0 until set, which is the very start of the chapter.
	 */
	private int bookmarkPosition;
	/**
	 * Empty rather than null when there is no note, so it can be displayed without a null check.
	 */
	private String bookmarkNote = "";

	public int getBookAudioId() {
		return bookAudioId;
	}

	public void setBookAudioId(int bookAudioId) {
		this.bookAudioId = bookAudioId;
	}

	public String getBookAudioName() {
		return bookAudioName;
	}

	public void setBookAudioName(String bookAudioName) {
		this.bookAudioName = bookAudioName;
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
}
