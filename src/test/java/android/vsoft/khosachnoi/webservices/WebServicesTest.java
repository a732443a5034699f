package android.vsoft.khosachnoi.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.vsoft.khosachnoi.AppTest;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.objects.BookCategoryInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.objects.UserInfo;
import android.vsoft.khosachnoi.utils.MyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class WebServicesTest extends AppTest {
	private WebServices services;

	@Before
	public void service() {
		services = new WebServices(app);
	}

	@Test
	public void nilFieldsReadEmptyAndTopLevelCategoriesAreLeftOut() {
		ArrayList<BookInfo> novels = services.GetBookListByCategory(11, 1, 10, key());
		assertEquals(Arrays.asList("Số Đỏ", "Tắt Đèn", "Chí Phèo"), names(novels));
		BookInfo chiPheo = novels.get(2);
		assertEquals("", chiPheo.getTranslator());
		assertEquals("", chiPheo.getDescription());
		assertEquals("Nam Cao", chiPheo.getAuthor());
		assertEquals(1250 + 1330, chiPheo.getLength());
		assertTrue(chiPheo.getSummary().startsWith("Bi kịch"));

		ArrayList<BookCategoryInfo> categories = services.GetBookCategoryList_Level_2(key());
		List<String> shown = new ArrayList<>();
		for (BookCategoryInfo c : categories) {
			shown.add(c.getCategoryName());
		}
		assertEquals(Arrays.asList("Sách nổi bật", "Sách xem nhiều", "Sách ưa thích", "Tiểu thuyết", "Thơ ca",
				"Truyện thiếu nhi", "Kinh điển thế giới", "Truyện ngắn"), shown);
		assertEquals(10, categories.get(3).getParentId());
	}

	@Test
	public void aBadKeyGetsNothing() {
		assertTrue(services.GetBookCategoryList("sai").isEmpty());
		assertTrue(services.GetBookListByCategory(11, 1, 10, "sai").isEmpty());
		assertTrue(services.GetBookAudioList(1, "sai").isEmpty());
		UserInfo refused = services.CheckUserLogin("freeuser@mail.example", "matkhau123", "sai");
		assertTrue(refused == null || refused.getUserAccountID() == 0);
		assertEquals(0, services.RegisterUser("khoa.sai@mail.example", "a1", "", "sai"));
	}

	@Test
	public void pagesCountFromOneAndSearchIgnoresAccentsAndCase() {
		assertEquals(Arrays.asList("Truyện Kiều", "Dế Mèn Phiêu Lưu Ký", "Số Đỏ"),
				names(services.GetBookListByCategory(10, 1, 3, key())));
		assertEquals(Arrays.asList("Đất Rừng Phương Nam"), names(services.GetBookListByCategory(10, 3, 3, key())));
		assertTrue(services.GetBookListByCategory(10, 4, 3, key()).isEmpty());

		assertEquals(Arrays.asList("Đất Rừng Phương Nam"), names(services.GetBookListBySearchKeyword("DAT RUNG", 1, 10, key())));
		assertEquals(Arrays.asList("Dế Mèn Phiêu Lưu Ký", "Tắt Đèn"),
				names(services.GetBookListBySearchKeyword("minh duc", 1, 10, key())));
		assertEquals(Arrays.asList("Lục Vân Tiên"), names(services.GetBookListBySearchKeyword("nguyễn", 2, 1, key())));
	}

	private String key() {
		return MyUtils.getKey(Cache.USERNAME, Cache.PASSWORD, services.GetToken());
	}

	private static List<String> names(List<BookInfo> books) {
		List<String> names = new ArrayList<>();
		for (BookInfo b : books) {
			names.add(b.getBookName());
		}
		return names;
	}
}
