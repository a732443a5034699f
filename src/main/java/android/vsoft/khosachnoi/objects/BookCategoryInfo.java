/*
 * Serializable bean for one category node; parentId holds another category's bookCategoryId, so
 * the categories form a tree.
 */
package android.vsoft.khosachnoi.objects;

import java.io.Serializable;

/**
 * A book category. ParentId is 0 for a top-level category.
 */
public class BookCategoryInfo implements Serializable {
	private int bookCategoryId;
	private int parentId;
	private String categoryName = "";
	private int position;
	/**
	 * A stored count; nothing in this class updates it when books are added or removed.
	 */
	private int totalBook;

	public int getBookCategoryId() {
		return bookCategoryId;
	}

	public void setBookCategoryId(int bookCategoryId) {
		this.bookCategoryId = bookCategoryId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTotalBook() {
		return totalBook;
	}

	public void setTotalBook(int totalBook) {
		this.totalBook = totalBook;
	}
}
