/*
 * Wraps a SOAP 1.1 data service for an audiobook catalogue, plus two JSON endpoints for ad
 * providers and app version, behind one object that holds an Android Context. Every SOAP method
 * follows the same path. It checks connectivity through MyUtils, builds a SoapObject with named
 * properties, and sends it in a .NET-style envelope over HttpTransportSE. It then maps the reply
 * through a private getX(SoapObject) mapper into a model object. Errors are printed and swallowed,
 * so callers only see a default value: null, an empty list, false, -2 or an empty string. The JSON
 * methods call RestClient, trim the reply with filterJsonString and decode it with parse into a
 * ReturnResult.
 */
package android.vsoft.khosachnoi.webservices;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.vsoft.khosachnoi.objects.AppVersionModel;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.vsoft.khosachnoi.objects.BookCategoryInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.objects.UserInfo;
import android.vsoft.khosachnoi.objects.ads.AdsProviderModel;
import android.vsoft.khosachnoi.objects.ads.ReturnResult;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.webservices.ads.RestClient;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class WebServices {
	/**
	 * Endpoint for every SOAP call. It is public, static and not final, and each method reads it
	 * when building its transport, so a change affects every later call on every WebServices
	 * instance.
	 */
	public static String URL = "http://books.example/WCFKSN/DataService.svc/soap";
	/**
	 * Header credentials used by getAppVersion. GetAdsProvideList writes its own literal header
	 * values instead of reading these two fields.
	 */
	public static String sUserName = "Android";
	public static String sPassword = "YOUR_SERVICE_PASSWORD";
	/**
	 * The text form ksoap2 gives an empty complex property. Every mapper skips a property whose
	 * text equals it, leaving that model field at its default instead of storing or parsing the
	 * marker.
	 */
	public final static String NULL1 = "anyType{}";
	/**
	 * Second empty marker, checked only for ParentId in getBookCategoryInfo. Without it, the
	 * literal text null would reach Integer.parseInt there and throw, aborting the whole category
	 * mapping.
	 */
	public final static String NULL2 = "null";
	/**
	 * Sent as the OSID property by CheckUserLogin, RegisterUser and UpdateBookView. UpdateBookLike
	 * declares its own OSID parameter, which shadows this constant inside that method.
	 */
	public final static int OSID = 3;
	public final static int PORT = 444;
	/**
	 * Passed to every HttpTransportSE as its timeout in milliseconds, so a SOAP call gives up
	 * after 15 seconds. The resulting exception is then printed and swallowed like any other call
	 * error.
	 */
	private final static int TIMEOUT = 15000;
	/**
	 * Namespace of each request element. The SOAP action strings below repeat it, followed by the
	 * IDataService segment and the operation name; for example, GetToken's action is this
	 * namespace followed by IDataService/GetToken.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	
	/**
	 * Each operation name serves both as the request element name and, through concatenation, as
	 * the tail of its SOAP action below, so editing one value changes both places at once.
	 */
	private static final String METHOD_NAME_GetToken = "GetToken";
	
	private static final String METHOD_NAME_CheckUserLogin = "CheckUserLogin";
	private static final String METHOD_NAME_GetUserInfo = "GetUserInfo";
	
	private static final String METHOD_NAME_RegisterUser = "RegisterUser";

	private static final String METHOD_NAME_GetBookAudioInfo = "GetBookAudioInfo";
	
	private static final String METHOD_NAME_GetBookAudioList = "GetBookAudioList";
	private static final String METHOD_NAME_GetBookAudioListForUser = "GetBookAudioListForUser";
	
	private static final String METHOD_NAME_GetBookCategoryList = "GetBookCategoryList";
	private static final String METHOD_NAME_GetBookCategoryListByParent = "GetBookCategoryListByParent";
	
	private static final String METHOD_NAME_GetBookInfo = "GetBookInfo";
	private static final String METHOD_NAME_GetHotBook = "GetHotBook";
	private static final String METHOD_NAME_GetTopViewBook = "GetTopViewBook";
	private static final String METHOD_NAME_GetTopLikeBook = "GetTopLikeBook";
	private static final String METHOD_NAME_GetBookListByCategory = "GetBookListByCategory";
	private static final String METHOD_NAME_GetBookListBySearchKeyword = "GetBookListBySearchKeyword";
	
	private static final String METHOD_NAME_UpdateBookView = "UpdateBookView";
	private static final String METHOD_NAME_UpdateBookLike = "UpdateBookLike";
	private static final String METHOD_NAME_GetBookAudioPermission = "GetBookAudioPermission";
	
	/**
	 * Full SOAPAction values passed to HttpTransportSE.call. GetToken does not use its constant
	 * but builds the identical string inline from NAMESPACE and the method name.
	 */
	private static final String SOAP_ACTION_GetToken = "http://tempuri.org/IDataService/"+METHOD_NAME_GetToken;
	private static final String SOAP_ACTION_CheckUserLogin = "http://tempuri.org/IDataService/"+METHOD_NAME_CheckUserLogin;
	private static final String SOAP_ACTION_GetUserInfo = "http://tempuri.org/IDataService/"+METHOD_NAME_GetUserInfo;
	private static final String SOAP_ACTION_RegisterUser = "http://tempuri.org/IDataService/"+METHOD_NAME_RegisterUser;
	
	private static final String SOAP_ACTION_GetBookAudioInfo = "http://tempuri.org/IDataService/"+METHOD_NAME_GetBookAudioInfo;
	
	private static final String SOAP_ACTION_GetBookAudioList = "http://tempuri.org/IDataService/"+METHOD_NAME_GetBookAudioList;
	private static final String SOAP_ACTION_GetBookAudioListForUser = "http://tempuri.org/IDataService/"+METHOD_NAME_GetBookAudioListForUser;
	
	private static final String SOAP_ACTION_GetBookCategoryList = "http://tempuri.org/IDataService/"+METHOD_NAME_GetBookCategoryList;
	private static final String SOAP_ACTION_GetBookCategoryListByParent = "http://tempuri.org/IDataService/"+METHOD_NAME_GetBookCategoryListByParent;
	
	private static final String SOAP_ACTION_GetBookInfo = "http://tempuri.org/IDataService/"+METHOD_NAME_GetBookInfo;
	private static final String SOAP_ACTION_GetHotBook = "http://tempuri.org/IDataService/"+METHOD_NAME_GetHotBook;
	private static final String SOAP_ACTION_GetTopViewBook = "http://tempuri.org/IDataService/"+METHOD_NAME_GetTopViewBook;
	private static final String SOAP_ACTION_GetTopLikeBook = "http://tempuri.org/IDataService/"+METHOD_NAME_GetTopLikeBook;
	private static final String SOAP_ACTION_GetBookListByCategory = "http://tempuri.org/IDataService/"+METHOD_NAME_GetBookListByCategory;
	private static final String SOAP_ACTION_GetBookListBySearchKeyword = "http://tempuri.org/IDataService/"+METHOD_NAME_GetBookListBySearchKeyword;
	
	private static final String SOAP_ACTION_UpdateBookView = "http://tempuri.org/IDataService/"+METHOD_NAME_UpdateBookView;
	private static final String SOAP_ACTION_UpdateBookLike = "http://tempuri.org/IDataService/"+METHOD_NAME_UpdateBookLike;
	private static final String SOAP_ACTION_GetBookAudioPermission = "http://tempuri.org/IDataService/"+METHOD_NAME_GetBookAudioPermission;
	
	/**
	 * Used only to ask MyUtils whether a connection exists before each SOAP call. The ad and
	 * version methods never consult it and go straight to the network.
	 */
	private Context context;
	
	public WebServices(Context context){
		this.context = context;
	}
	
	/**
	 * Requests a token with an empty GetToken body and returns the first property of the response
	 * body as text. Returns an empty string in several cases: no connection, a failed call, a body
	 * that is not a SoapObject (a SOAP fault makes the cast throw, which is caught), or a body
	 * with no properties.
	 */
	public String GetToken(){
		String kq = "";
		if(MyUtils.checkInternetConnection(context)){
			final SoapObject sp = new SoapObject(NAMESPACE, METHOD_NAME_GetToken);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(sp);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			try {
				// Call errors are only printed. Execution then falls through to reading the
				// envelope, so a failed call ends in the same default result as an empty reply.
				androidHttpTransport.call(NAMESPACE + "IDataService/" + METHOD_NAME_GetToken, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					// bodyIn is the whole response body object, and getPropertyAsString(0) takes
					// its first child as the token. The surrounding catch turns a fault body or a
					// missing child into the empty-string result.
					SoapObject respone = (SoapObject) envelope.bodyIn;
					if (respone != null)
						kq = respone.getPropertyAsString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return kq;
	}
	
	
	/**
	 * Checks credentials with the fixed OSID and the given Key and returns the server's user
	 * record as a UserInfo. Returns null when offline, when the call fails, or when mapping
	 * throws. An exception during getUserInfo, such as a NumberFormatException from a numeric
	 * field, leaves item null rather than a half-filled object, because the assignment never
	 * completes.
	 */
	public UserInfo CheckUserLogin(String UserName, String Password, String Key){
		UserInfo item = null;
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_CheckUserLogin = new SoapObject(NAMESPACE, METHOD_NAME_CheckUserLogin);
			
			request_CheckUserLogin.addProperty("UserName", UserName);
			request_CheckUserLogin.addProperty("Password", Password);
			request_CheckUserLogin.addProperty("OSID", OSID);
			request_CheckUserLogin.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_CheckUserLogin);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
					TIMEOUT);
			// With debug set, the transport keeps the raw request and response text. Nothing in
			// these methods reads those dumps afterwards.
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport.call(SOAP_ACTION_CheckUserLogin, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					// getResponse returns the first element inside the response body, here the
					// user record. A fault reply or a primitive value there makes the cast throw,
					// and the method returns null.
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						item = getUserInfo(respone);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		return item;
	}
	
	/**
	 * Copies each named property of a user SoapObject into a new UserInfo. Properties for which
	 * getProperty returns null, or whose text equals NULL1, are skipped, so those fields keep
	 * UserInfo's defaults. Numbers go through Integer.parseInt and flags through
	 * Boolean.parseBoolean. Non-numeric text throws out of this method. Flag text other than true,
	 * ignoring case, becomes false: True gives true, 1 gives false.
	 */
	private UserInfo getUserInfo(SoapObject obj){
		UserInfo info = null;
		if(obj != null){
			info = new UserInfo();
			
			if(obj.getProperty("Address") != null && !obj.getPropertyAsString("Address").equals(NULL1))
				info.setAddress(obj.getPropertyAsString("Address"));
			
			if(obj.getProperty("Avatar") != null && !obj.getPropertyAsString("Avatar").equals(NULL1))
				info.setAvatar(obj.getPropertyAsString("Avatar"));
			
			if(obj.getProperty("Birthday") != null && !obj.getPropertyAsString("Birthday").equals(NULL1))
				info.setBirthday(obj.getPropertyAsString("Birthday"));
			
			if(obj.getProperty("ConfirmCode") != null && !obj.getPropertyAsString("ConfirmCode").equals(NULL1))
				info.setConfirmCode(obj.getPropertyAsString("ConfirmCode"));
			
			if(obj.getProperty("CreateDate") != null && !obj.getPropertyAsString("CreateDate").equals(NULL1))
				info.setCreateDate(obj.getPropertyAsString("CreateDate"));
			
			// Parsed as an int: text such as 3 sets 3, while 3.0 or an empty string throws
			// NumberFormatException and aborts the rest of the mapping.
			if(obj.getProperty("CreateOSID") != null && !obj.getPropertyAsString("CreateOSID").equals(NULL1))
				info.setCreateOSID(Integer.parseInt(obj.getPropertyAsString("CreateOSID")));
			
			if(obj.getProperty("Email") != null && !obj.getPropertyAsString("Email").equals(NULL1))
				info.setEmail(obj.getPropertyAsString("Email"));
			
			if(obj.getProperty("FullName") != null && !obj.getPropertyAsString("FullName").equals(NULL1))
				info.setFullName(obj.getPropertyAsString("FullName"));
			
			if(obj.getProperty("Gender") != null && !obj.getPropertyAsString("Gender").equals(NULL1))
				info.setGender(Integer.parseInt(obj.getPropertyAsString("Gender")));
			
			if(obj.getProperty("IPId") != null && !obj.getPropertyAsString("IPId").equals(NULL1))
				info.setIPId(Integer.parseInt(obj.getPropertyAsString("IPId")));
			
			// Only the text true, in any letter case, sets the flag. Any other value sets false
			// rather than leaving the default.
			if(obj.getProperty("IsActive") != null && !obj.getPropertyAsString("IsActive").equals(NULL1))
				info.setIsActive(Boolean.parseBoolean(obj.getPropertyAsString("IsActive")));
			
			if(obj.getProperty("IsReceiveEmail") != null && !obj.getPropertyAsString("IsReceiveEmail").equals(NULL1))
				info.setIsReceiveEmail(Boolean.parseBoolean(obj.getPropertyAsString("IsReceiveEmail")));
			
			if(obj.getProperty("LastDate") != null && !obj.getPropertyAsString("LastDate").equals(NULL1))
				info.setLastDate(obj.getPropertyAsString("LastDate"));
			
			if(obj.getProperty("LastLogin") != null && !obj.getPropertyAsString("LastLogin").equals(NULL1))
				info.setLastLogin(obj.getPropertyAsString("LastLogin"));
			
			if(obj.getProperty("LastLoginOSID") != null && !obj.getPropertyAsString("LastLoginOSID").equals(NULL1))
				info.setLastLoginOSID(Integer.parseInt(obj.getPropertyAsString("LastLoginOSID")));
			
			if(obj.getProperty("Password") != null && !obj.getPropertyAsString("Password").equals(NULL1))
				info.setPassword(obj.getPropertyAsString("Password"));
			
			if(obj.getProperty("Phone") != null && !obj.getPropertyAsString("Phone").equals(NULL1))
				info.setPhone(obj.getPropertyAsString("Phone"));
			
			if(obj.getProperty("RecoveryCode") != null && !obj.getPropertyAsString("RecoveryCode").equals(NULL1))
				info.setRecoveryCode(obj.getPropertyAsString("RecoveryCode"));
			
			if(obj.getProperty("RecoveryDate") != null && !obj.getPropertyAsString("RecoveryDate").equals(NULL1))
				info.setRecoveryDate(obj.getPropertyAsString("RecoveryDate"));
			
			if(obj.getProperty("UserAccountID") != null && !obj.getPropertyAsString("UserAccountID").equals(NULL1))
				info.setUserAccountID(Integer.parseInt(obj.getPropertyAsString("UserAccountID")));
			
			if(obj.getProperty("UserGroupID") != null && !obj.getPropertyAsString("UserGroupID").equals(NULL1))
				info.setUserGroupID(Integer.parseInt(obj.getPropertyAsString("UserGroupID")));
			
			if(obj.getProperty("UserName") != null && !obj.getPropertyAsString("UserName").equals(NULL1))
				info.setUserName(obj.getPropertyAsString("UserName"));
		}
		return info;
	}
	
	/**
	 * Fetches one user by numeric id with the given Key and maps the reply through getUserInfo.
	 * The same default rules as CheckUserLogin apply, so null stands for being offline, a failed
	 * call and an unmappable reply alike.
	 */
	public UserInfo GetUserInfo(int UserID, String Key){
		UserInfo item = null;
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetUserInfo = new SoapObject(NAMESPACE, METHOD_NAME_GetUserInfo);
			
			request_GetUserInfo.addProperty("UserID", UserID);
			request_GetUserInfo.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetUserInfo);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION_GetUserInfo, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						item = getUserInfo(respone);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}
	
	/**
	 * Registers an account. It sends Email under the UserName property, an empty DOB, the IP from
	 * MyUtils.getIPAddress and the fixed OSID. Returns the integer found as the first property of
	 * the response body. The initial -2 stays when offline, when the call or cast fails, or when
	 * that text is not a number, so the caller receives -2 both for these errors and if the server
	 * itself answers -2.
	 */
	public int RegisterUser(String Email, String Password, String FullName, String Key){
		int kq = -2;
		if(MyUtils.checkInternetConnection(context)){
			final SoapObject sp = new SoapObject(NAMESPACE, METHOD_NAME_RegisterUser);
			sp.addProperty("UserName", Email);
			sp.addProperty("Password", Password);
			sp.addProperty("FullName", FullName);
			sp.addProperty("DOB", "");
			sp.addProperty("IP", MyUtils.getIPAddress());
			sp.addProperty("OSID", OSID);
			sp.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(sp);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION_RegisterUser, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.bodyIn;
					// Example: a first property with text 15 returns 15, while text abc throws
					// inside the try and leaves -2.
					if (respone != null)
						kq = Integer.parseInt(respone.getPropertyAsString(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return kq;
	}
	
	/**
	 * Fetches one audio track by id and maps it through getBookAudioInfo, which also rewrites or
	 * clears the file link. Returns null in the same cases as the other single-object calls.
	 */
	public BookAudioInfo GetBookAudioInfo(int BookAudioID, String Key){
		BookAudioInfo item = null;
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookAudioInfo = new SoapObject(NAMESPACE, METHOD_NAME_GetBookAudioInfo);
			
			request_GetBookAudioInfo.addProperty("BookAudioID", BookAudioID);
			request_GetBookAudioInfo.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookAudioInfo);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookAudioInfo, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						item = getBookAudioInfo(respone);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}
	
	/**
	 * Maps one audio-track SoapObject into a BookAudioInfo, using the same skip-empty and parse
	 * rules as getUserInfo, and then post-processes FileName. HasPermission is read like any other
	 * flag, so a reply without it leaves the field at its default.
	 */
	private BookAudioInfo getBookAudioInfo(SoapObject obj){
		BookAudioInfo info = null;
		if(obj != null){
			info = new BookAudioInfo();
			if(obj.getProperty("BookAudioId") != null && !obj.getPropertyAsString("BookAudioId").equals(NULL1))
				info.setBookAudioId(Integer.parseInt(obj.getPropertyAsString("BookAudioId")));
			
			if(obj.getProperty("BookId") != null && !obj.getPropertyAsString("BookId").equals(NULL1))
				info.setBookId(Integer.parseInt(obj.getPropertyAsString("BookId")));
			
			if(obj.getProperty("BookName") != null && !obj.getPropertyAsString("BookName").equals(NULL1))
				info.setBookName(obj.getPropertyAsString("BookName"));
			
			if(obj.getProperty("CreateDate") != null && !obj.getPropertyAsString("CreateDate").equals(NULL1))
				info.setCreateDate(obj.getPropertyAsString("CreateDate"));
			
			if(obj.getProperty("Description") != null && !obj.getPropertyAsString("Description").equals(NULL1))
				info.setDescription(obj.getPropertyAsString("Description"));
			
			if(obj.getProperty("FileName") != null && !obj.getPropertyAsString("FileName").equals(NULL1))
				info.setFileName(obj.getPropertyAsString("FileName"));
			
			if(obj.getProperty("FileNameVirtual") != null && !obj.getPropertyAsString("FileNameVirtual").equals(NULL1))
				info.setFileNameVirtual(obj.getPropertyAsString("FileNameVirtual"));
			
			if(obj.getProperty("FileType") != null && !obj.getPropertyAsString("FileType").equals(NULL1))
				info.setFileType(Integer.parseInt(obj.getPropertyAsString("FileType")));
			
			if(obj.getProperty("IsActive") != null && !obj.getPropertyAsString("IsActive").equals(NULL1))
				info.setIsActive(Boolean.parseBoolean(obj.getPropertyAsString("IsActive")));
			
			if(obj.getProperty("IsDelete") != null && !obj.getPropertyAsString("IsDelete").equals(NULL1))
				info.setIsDelete(Boolean.parseBoolean(obj.getPropertyAsString("IsDelete")));
			
			if(obj.getProperty("LastDate") != null && !obj.getPropertyAsString("LastDate").equals(NULL1))
				info.setLastDate(obj.getPropertyAsString("LastDate"));
			
			if(obj.getProperty("Length") != null && !obj.getPropertyAsString("Length").equals(NULL1))
				info.setLength(Integer.parseInt(obj.getPropertyAsString("Length")));
			
			if(obj.getProperty("Position") != null && !obj.getPropertyAsString("Position").equals(NULL1))
				info.setPosition(Integer.parseInt(obj.getPropertyAsString("Position")));
			
			if(obj.getProperty("Title") != null && !obj.getPropertyAsString("Title").equals(NULL1))
				info.setTitle(obj.getPropertyAsString("Title"));
			
			if(obj.getProperty("TotalLike") != null && !obj.getPropertyAsString("TotalLike").equals(NULL1))
				info.setTotalLike(Integer.parseInt(obj.getPropertyAsString("TotalLike")));
			
			if(obj.getProperty("TotalView") != null && !obj.getPropertyAsString("TotalView").equals(NULL1))
				info.setTotalView(Integer.parseInt(obj.getPropertyAsString("TotalView")));
			
			if(obj.getProperty("Vote") != null && !obj.getPropertyAsString("Vote").equals(NULL1))
				info.setVote(Integer.parseInt(obj.getPropertyAsString("Vote")));
			
			if(obj.getProperty("HasPermission") != null && !obj.getPropertyAsString("HasPermission").equals(NULL1))
				info.setHasPermission(Boolean.parseBoolean(obj.getPropertyAsString("HasPermission")));
			
			// FileName is checked with URLUtil.isValidUrl, and a rejected value is logged and
			// replaced by an empty string. An accepted value has its spaces encoded as %20, but
			// the encoded form is stored only when it contains .mp3; otherwise the original text
			// stays. For example, a valid link ending in my book.mp3 becomes my%20book.mp3, while
			// one ending in my book.m4a keeps its space.
			String file = info.getFileName();
			if(!URLUtil.isValidUrl(file)){
				Log.e("LINK", "LINK="+file);
				info.setFileName("");
			}else{
				String s = file.replace(" ", "%20");
				if(s.contains(".mp3")){
					info.setFileName(s);
				}
			}
		}
		return info;
	}
	
	/**
	 * Lists the tracks of one book, returning them in the order the server sent them. Children
	 * whose mapping yields null are dropped. If a child fails to cast or map, the exception ends
	 * the loop and the list keeps the items added so far, so a partial list is possible. Offline
	 * and failed calls return an empty list.
	 */
	public ArrayList<BookAudioInfo> GetBookAudioList(int BookID, String Key){
		ArrayList<BookAudioInfo> list = new ArrayList<BookAudioInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookAudioList = new SoapObject(NAMESPACE, METHOD_NAME_GetBookAudioList);
			
			request_GetBookAudioList.addProperty("BookID", BookID);
			request_GetBookAudioList.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookAudioList);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookAudioList, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						// getPropertyCount gives the number of child elements of the response, and
						// each child is read by index, so list order follows the reply.
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookAudioInfo item = getBookAudioInfo(child);
							if(item != null)
								list.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Same request and parsing as GetBookAudioList, but it also sends UserID. This includes the
	 * partial-list result when a child fails midway.
	 */
	public ArrayList<BookAudioInfo> GetBookAudioListForUser(int BookID, int UserID, String Key){
		ArrayList<BookAudioInfo> list = new ArrayList<BookAudioInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookAudioListForUser = new SoapObject(NAMESPACE, METHOD_NAME_GetBookAudioListForUser);
			
			request_GetBookAudioListForUser.addProperty("BookID", BookID);
			request_GetBookAudioListForUser.addProperty("UserID", UserID);
			request_GetBookAudioListForUser.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookAudioListForUser);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookAudioListForUser, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookAudioInfo item = getBookAudioInfo(child);
							if(item != null)
								list.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/***
	 * return all category and subcategory
	 */
	public ArrayList<BookCategoryInfo> GetBookCategoryList(String Key){
		// Every child of the reply is mapped with getBookCategoryInfo and kept in server order,
		// whatever its ParentId. Offline or failed calls return an empty list.
		ArrayList<BookCategoryInfo> list = new ArrayList<BookCategoryInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookCategoryList = new SoapObject(NAMESPACE, METHOD_NAME_GetBookCategoryList);
			
			request_GetBookCategoryList.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookCategoryList);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookCategoryList, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookCategoryInfo item = getBookCategoryInfo(child);
							if(item != null){
								list.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Maps a category SoapObject into BookCategoryInfo with the usual skip-empty rule. ParentId is
	 * the only field that also rejects NULL2, so a parent sent as either marker leaves the field
	 * unset instead of reaching Integer.parseInt.
	 */
	private BookCategoryInfo getBookCategoryInfo(SoapObject obj){
		BookCategoryInfo info = null;
		if(obj != null){
			info = new BookCategoryInfo();
			if(obj.getProperty("BookCategoryId") != null && !obj.getPropertyAsString("BookCategoryId").equals(NULL1))
				info.setBookCategoryId(Integer.parseInt(obj.getPropertyAsString("BookCategoryId")));
			
			if(obj.getProperty("CategoryName") != null && !obj.getPropertyAsString("CategoryName").equals(NULL1))
				info.setCategoryName(obj.getPropertyAsString("CategoryName"));
			
			if(obj.getProperty("ParentId") != null && !obj.getPropertyAsString("ParentId").equals(NULL1) && !obj.getPropertyAsString("ParentId").equals(NULL2))
				info.setParentId(Integer.parseInt(obj.getPropertyAsString("ParentId")));
			
			if(obj.getProperty("Position") != null && !obj.getPropertyAsString("Position").equals(NULL1))
				info.setPosition(Integer.parseInt(obj.getPropertyAsString("Position")));
			
			if(obj.getProperty("TotalBook") != null && !obj.getPropertyAsString("TotalBook").equals(NULL1))
				info.setTotalBook(Integer.parseInt(obj.getPropertyAsString("TotalBook")));
			
		}
		return info;
	}
	
	/***
	 * return three fixed entries followed by the subcategories of level 2
	 */
	public ArrayList<BookCategoryInfo> GetBookCategoryList_Level_2(String Key){
		// Sends the same GetBookCategoryList request as above but reshapes the answer. The three
		// fixed entries are added only after a non-null response arrives, so offline or failed
		// calls still return an empty list, not just the fixed entries.
		ArrayList<BookCategoryInfo> list = new ArrayList<BookCategoryInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookCategoryList = new SoapObject(NAMESPACE, METHOD_NAME_GetBookCategoryList);
			
			request_GetBookCategoryList.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookCategoryList);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookCategoryList, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						// Each fixed entry gets only a name and an id of 0, 1 or 2, and every
						// other field stays at BookCategoryInfo's default. Nothing else in the
						// list marks these entries apart from server categories.
						BookCategoryInfo obj = new BookCategoryInfo();
						obj.setCategoryName("Sách nổi bật");
						obj.setBookCategoryId(0);
						list.add(obj);
						
						BookCategoryInfo obj1 = new BookCategoryInfo();
						obj1.setCategoryName("Sách xem nhiều");
						obj1.setBookCategoryId(1);
						list.add(obj1);
						
						BookCategoryInfo obj2 = new BookCategoryInfo();
						obj2.setCategoryName("Sách ưa thích");
						obj2.setBookCategoryId(2);
						list.add(obj2);
						
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookCategoryInfo item = getBookCategoryInfo(child);
							// Only categories with ParentId above zero are kept. For example, a
							// child sent with ParentId 5 is kept and one with 0 is dropped. A
							// child whose ParentId was skipped as NULL1 or NULL2 keeps
							// BookCategoryInfo's initial value, so whether it passes depends on
							// that default.
							if(item != null && item.getParentId() > 0){
								list.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Asks for the categories under ParentID and keeps every mapped child in server order. Unlike
	 * the Level_2 variant, it adds no fixed entries and applies no ParentId filter.
	 */
	public ArrayList<BookCategoryInfo> GetBookCategoryListByParent(int ParentID, String Key){
		ArrayList<BookCategoryInfo> list = new ArrayList<BookCategoryInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookCategoryListByParent = new SoapObject(NAMESPACE, METHOD_NAME_GetBookCategoryListByParent);
			
			request_GetBookCategoryListByParent.addProperty("ParentID", ParentID);
			request_GetBookCategoryListByParent.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookCategoryListByParent);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookCategoryListByParent, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookCategoryInfo item = getBookCategoryInfo(child);
							if(item != null){
								list.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Fetches one book by id and maps it through getBookInfo. Null means offline, a failed call,
	 * or an exception during mapping.
	 */
	public BookInfo GetBookInfo(int BookID, String Key){
		BookInfo item = null;
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookInfo = new SoapObject(NAMESPACE, METHOD_NAME_GetBookInfo);
			
			request_GetBookInfo.addProperty("BookID", BookID);
			request_GetBookInfo.addProperty("Key", Key);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookInfo);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;
			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookInfo, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						item =getBookInfo(respone);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}
	
	/**
	 * Maps a book SoapObject into BookInfo with the same skip-empty and parse rules as the other
	 * mappers, then encodes spaces in the Avatar text as %20.
	 */
	private BookInfo getBookInfo(SoapObject obj){
		BookInfo info = null;
		if(obj != null){
			info = new BookInfo();
			if(obj.getProperty("Author") != null && !obj.getPropertyAsString("Author").equals(NULL1))
				info.setAuthor(obj.getPropertyAsString("Author"));
			
			if(obj.getProperty("Avatar") != null && !obj.getPropertyAsString("Avatar").equals(NULL1))
				info.setAvatar(obj.getPropertyAsString("Avatar"));
			
			if(obj.getProperty("BookCategoryId") != null && !obj.getPropertyAsString("BookCategoryId").equals(NULL1))
				info.setBookCategoryId(Integer.parseInt(obj.getPropertyAsString("BookCategoryId")));
			
			if(obj.getProperty("BookId") != null && !obj.getPropertyAsString("BookId").equals(NULL1))
				info.setBookId(Integer.parseInt(obj.getPropertyAsString("BookId")));
			
			if(obj.getProperty("BookName") != null && !obj.getPropertyAsString("BookName").equals(NULL1))
				info.setBookName(obj.getPropertyAsString("BookName"));
			
			if(obj.getProperty("CreateDate") != null && !obj.getPropertyAsString("CreateDate").equals(NULL1))
				info.setCreateDate(obj.getPropertyAsString("CreateDate"));
			
			if(obj.getProperty("Description") != null && !obj.getPropertyAsString("Description").equals(NULL1))
				info.setDescription(obj.getPropertyAsString("Description"));
			
			if(obj.getProperty("IsActive") != null && !obj.getPropertyAsString("IsActive").equals(NULL1))
				info.setIsActive(Boolean.parseBoolean(obj.getPropertyAsString("IsActive")));
			
			if(obj.getProperty("IsAdvertise") != null && !obj.getPropertyAsString("IsAdvertise").equals(NULL1))
				info.setIsAdvertise(Boolean.parseBoolean(obj.getPropertyAsString("IsAdvertise")));
			
			if(obj.getProperty("IsDelete") != null && !obj.getPropertyAsString("IsDelete").equals(NULL1))
				info.setIsDelete(Boolean.parseBoolean(obj.getPropertyAsString("IsDelete")));
			
			if(obj.getProperty("IsHot") != null && !obj.getPropertyAsString("IsHot").equals(NULL1))
				info.setIsHot(Boolean.parseBoolean(obj.getPropertyAsString("IsHot")));
			
			if(obj.getProperty("LastDate") != null && !obj.getPropertyAsString("LastDate").equals(NULL1))
				info.setLastDate(obj.getPropertyAsString("LastDate"));
			
			if(obj.getProperty("Length") != null && !obj.getPropertyAsString("Length").equals(NULL1))
				info.setLength(Integer.parseInt(obj.getPropertyAsString("Length")));
			
			if(obj.getProperty("Publish") != null && !obj.getPropertyAsString("Publish").equals(NULL1))
				info.setPublish(obj.getPropertyAsString("Publish"));
			
			if(obj.getProperty("PublishYear") != null && !obj.getPropertyAsString("PublishYear").equals(NULL1))
				info.setPublishYear(Integer.parseInt(obj.getPropertyAsString("PublishYear")));
			
			if(obj.getProperty("Reader") != null && !obj.getPropertyAsString("Reader").equals(NULL1))
				info.setReader(obj.getPropertyAsString("Reader"));
			
			if(obj.getProperty("Summary") != null && !obj.getPropertyAsString("Summary").equals(NULL1))
				info.setSummary(obj.getPropertyAsString("Summary"));
			
			if(obj.getProperty("TotalLike") != null && !obj.getPropertyAsString("TotalLike").equals(NULL1))
				info.setTotalLike(Integer.parseInt(obj.getPropertyAsString("TotalLike")));
			
			if(obj.getProperty("TotalView") != null && !obj.getPropertyAsString("TotalView").equals(NULL1))
				info.setTotalView(Integer.parseInt(obj.getPropertyAsString("TotalView")));
			
			if(obj.getProperty("Translator") != null && !obj.getPropertyAsString("Translator").equals(NULL1))
				info.setTranslator(obj.getPropertyAsString("Translator"));
			
			if(obj.getProperty("Vote") != null && !obj.getPropertyAsString("Vote").equals(NULL1))
				info.setVote(Integer.parseInt(obj.getPropertyAsString("Vote")));
			
			// Encodes Avatar only when it is not the empty string; for example, covers/a b.jpg
			// becomes covers/a%20b.jpg. An exception raised at this step propagates like a parse
			// failure: GetBookInfo returns null and the list methods stop adding further books.
			if(!info.getAvatar().equals("")){
				String s = info.getAvatar().replace(" ", "%20");
				info.setAvatar(s);
			}
		}
		return info;
	}
	
	/**
	 * Pages through the hot books. PageIndex and PageSize are forwarded as given, with no range
	 * checks, and each child is mapped through getBookInfo into the result list.
	 */
	public ArrayList<BookInfo> GetHotBook(int PageIndex, int PageSize, String Key){
		ArrayList<BookInfo> list = new ArrayList<BookInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetHotBook = new SoapObject(NAMESPACE,	METHOD_NAME_GetHotBook);
			
			request_GetHotBook.addProperty("PageIndex", PageIndex);
			request_GetHotBook.addProperty("PageSize", PageSize);
			request_GetHotBook.addProperty("Key", Key);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetHotBook);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport.call(SOAP_ACTION_GetHotBook, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							// Each child must be a SoapObject. A primitive child makes the cast
							// throw, ending the loop with the books already collected.
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookInfo item = getBookInfo(child);
							if(item != null)
								list.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Same paging, mapping and partial-list behaviour as GetHotBook, sent to the GetTopViewBook
	 * operation.
	 */
	public ArrayList<BookInfo> GetTopViewBook(int PageIndex, int PageSize, String Key){
		ArrayList<BookInfo> list = new ArrayList<BookInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetTopViewBook = new SoapObject(NAMESPACE,	METHOD_NAME_GetTopViewBook);
			
			request_GetTopViewBook.addProperty("PageIndex", PageIndex);
			request_GetTopViewBook.addProperty("PageSize", PageSize);
			request_GetTopViewBook.addProperty("Key", Key);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetTopViewBook);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport.call(SOAP_ACTION_GetTopViewBook, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookInfo item = getBookInfo(child);
							if(item != null)
								list.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Same again for GetTopLikeBook. The three ranking calls differ only in operation name and
	 * SOAP action.
	 */
	public ArrayList<BookInfo> GetTopLikeBook(int PageIndex, int PageSize, String Key){
		ArrayList<BookInfo> list = new ArrayList<BookInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetTopLikeBook = new SoapObject(NAMESPACE,	METHOD_NAME_GetTopLikeBook);
			
			request_GetTopLikeBook.addProperty("PageIndex", PageIndex);
			request_GetTopLikeBook.addProperty("PageSize", PageSize);
			request_GetTopLikeBook.addProperty("Key", Key);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetTopLikeBook);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport.call(SOAP_ACTION_GetTopLikeBook, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookInfo item = getBookInfo(child);
							if(item != null)
								list.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Pages through the books of one category. CategoryID is forwarded as given, so the fixed ids
	 * 0, 1 and 2 produced by GetBookCategoryList_Level_2 go to the server like any other id;
	 * nothing here treats them specially.
	 */
	public ArrayList<BookInfo> GetBookListByCategory(int CategoryID, int PageIndex, int PageSize, String Key){
		ArrayList<BookInfo> list = new ArrayList<BookInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookListByCategory = new SoapObject(NAMESPACE,	METHOD_NAME_GetBookListByCategory);
			
			request_GetBookListByCategory.addProperty("CategoryID", CategoryID);
			request_GetBookListByCategory.addProperty("PageIndex", PageIndex);
			request_GetBookListByCategory.addProperty("PageSize", PageSize);
			request_GetBookListByCategory.addProperty("Key", Key);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookListByCategory);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookListByCategory, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookInfo item = getBookInfo(child);
							if(item != null)
								list.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Keyword search with paging. The keyword is sent unchanged, with no trimming or encoding
	 * here, and the reply is mapped like the other book lists.
	 */
	public ArrayList<BookInfo> GetBookListBySearchKeyword(String Keyword, int PageIndex, int PageSize, String Key){
		ArrayList<BookInfo> list = new ArrayList<BookInfo>();
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookListBySearchKeyword = new SoapObject(NAMESPACE, METHOD_NAME_GetBookListBySearchKeyword);
			
			request_GetBookListBySearchKeyword.addProperty("Keyword", Keyword);
			request_GetBookListBySearchKeyword.addProperty("PageIndex", PageIndex);
			request_GetBookListBySearchKeyword.addProperty("PageSize", PageSize);
			request_GetBookListBySearchKeyword.addProperty("Key", Key);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookListBySearchKeyword);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookListBySearchKeyword, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					SoapObject respone = (SoapObject) envelope.getResponse();
					if (respone != null) {
						int count = respone.getPropertyCount();
						for(int i=0; i<count; i++){
							SoapObject child = (SoapObject) respone.getProperty(i);
							BookInfo item = getBookInfo(child);
							if(item != null)
								list.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Records a view of a book for UserID with the fixed OSID. The string form of the reply is
	 * parsed with Boolean.parseBoolean, so only text equal to true, ignoring case, returns true. A
	 * missing reply, the text 1, or any error returns false.
	 */
	public boolean UpdateBookView(int BookID, int UserID, String Key){
		boolean isSuccess = false;
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_UpdateBookView = new SoapObject(NAMESPACE, METHOD_NAME_UpdateBookView);
			
			request_UpdateBookView.addProperty("BookID", BookID);
			request_UpdateBookView.addProperty("UserID", UserID);
			request_UpdateBookView.addProperty("OSID", OSID);
			request_UpdateBookView.addProperty("Key", Key);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_UpdateBookView);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport.call(SOAP_ACTION_UpdateBookView, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					// the answer is a plain boolean value, not an object
					Object respone = envelope.getResponse();
					if (respone != null) {
						isSuccess = Boolean.parseBoolean(respone.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Records a like for a book. Because the OSID parameter shadows the class constant, the
	 * caller's value is sent here rather than the fixed value used by UpdateBookView. The reply is
	 * turned into a boolean the same way as in UpdateBookView.
	 */
	public boolean UpdateBookLike(int BookID, int UserID, int OSID, String Key){
		boolean isSuccess = false;
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_UpdateBookLike = new SoapObject(NAMESPACE, METHOD_NAME_UpdateBookLike);
			
			request_UpdateBookLike.addProperty("BookID", BookID);
			request_UpdateBookLike.addProperty("UserID", UserID);
			request_UpdateBookLike.addProperty("OSID", OSID);
			request_UpdateBookLike.addProperty("Key", Key);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_UpdateBookLike);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport.call(SOAP_ACTION_UpdateBookLike, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					// the answer is a plain boolean value, not an object
					Object respone = envelope.getResponse();
					if (respone != null) {
						isSuccess = Boolean.parseBoolean(respone.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Asks whether UserID may use the audio of BookID. False stands both for a negative answer and
	 * for any offline or failed call, so a caller cannot distinguish the two.
	 */
	public boolean GetBookAudioPermission(int BookID, int UserID, String Key){
		boolean isSuccess = false;
		if(MyUtils.checkInternetConnection(context)){
			SoapObject request_GetBookAudioPermission = new SoapObject(NAMESPACE, METHOD_NAME_GetBookAudioPermission);
			
			request_GetBookAudioPermission.addProperty("BookID", BookID);
			request_GetBookAudioPermission.addProperty("UserID", UserID);
			request_GetBookAudioPermission.addProperty("Key", Key);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request_GetBookAudioPermission);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
			androidHttpTransport.debug = true;

			try {
				androidHttpTransport.call(SOAP_ACTION_GetBookAudioPermission, envelope);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			try {
				if (envelope != null) {
					// the answer is a plain boolean value, not an object
					Object respone = envelope.getResponse();
					if (respone != null) {
						isSuccess = Boolean.parseBoolean(respone.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	/**
	 * ksoap2 marshal for xsd:double values. It is a non-static inner class, so creating one needs
	 * an enclosing WebServices instance.
	 */
	public class MarshalDouble implements Marshal {
		@Override
		public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
				throws IOException, XmlPullParserException {
			// Reads the element's text and parses it as a double. Non-numeric or empty text throws
			// NumberFormatException out of the deserializer.
			return Double.parseDouble(parser.nextText());
		}

		@Override
		public void register(SoapSerializationEnvelope cm) {
			// Binds the double type name in the envelope's xsd namespace to Double and this
			// marshal. Only envelopes that have called register use it.
			cm.addMapping(cm.xsd, "double", Double.class, this);
		}
		@Override
		public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
			// Writes the value with toString, so a Double such as 2.5 is sent as 2.5.
			writer.text(obj.toString());
		}
	}
	
/********************************************************************** Ads services **********************************************************************/
	public static final int TYPE_BANNER = 0;
	/**
	 * Ad type selectors for GetAdsProvideList. Each one picks an AdmobUnitType and PlacementId
	 * pair sent as query parameters.
	 */
	public static final int TYPE_FULLSCREEN = 1;
	public static final int TYPE_BANNER_AND_FULLSCREEN = 2;
	
	/**
	 * Base for getAppVersion. The operation name is appended directly to it, so the value must end
	 * with a slash.
	 */
	public static String URL_SOLOMOADS = "http://ads.example/DataService.svc/json/";
	
	/**
	 * Base for GetAdsProvideList, completed the same way by appending the operation name.
	 */
	private String serviceString="http://adcenter.example/AdCenter/DataService.svc/json/";
	/**
	 * AppId is sent by both JSON calls; Count, the next field, only by GetAdsProvideList. Both are
	 * per-instance and never changed after construction.
	 */
	private int AppId = 1;
	private int Count = 5;
	
	/**
	 * Decodes a JSON object into a ReturnResult. It tries up to three versions of the text: as
	 * given, with the first and last characters removed, and with one more trailing character
	 * removed. If all three fail it returns null. ErrorCode and ErrorMessage are copied when
	 * present. Data is decoded with Gson only when cls is AdsProviderModel.class or
	 * AppVersionModel.class; for any other cls, setData receives null.
	 */
	private ReturnResult parse(String jsonString, Object cls) {
		ReturnResult result = new ReturnResult();
		Gson gson = new Gson();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = null;
		try {
			jsonObject = (JsonObject) jsonParser.parse(jsonString);
		} catch (JsonSyntaxException e) {
			// retry after stripping the wrapping characters, then one more trailing character
			Log.e("parse", jsonString);
			// Example: for text of length 10 the first retry keeps indexes 1 to 8, and the next
			// attempt keeps indexes 1 to 7 of the original.
			String tempJson = jsonString.substring(1, jsonString.length()-1);
			try {
				jsonObject = (JsonObject) jsonParser.parse(tempJson);
			} catch (JsonSyntaxException e1) {
				Log.e("reparse", tempJson);
				
				String tempJson2 = tempJson.substring(0, tempJson.length() - 1);
				try {
					jsonObject = (JsonObject) jsonParser.parse(tempJson2);
				} catch (JsonSyntaxException e2) {
					Log.e("reparse", tempJson2);
					return null;
				}
			}
		}
		
		// Reached only after an attempt produced a JsonObject. getAsInt on a non-numeric ErrorCode
		// throws, and that exception propagates to the caller.
		JsonElement ele1 =  jsonObject.get("ErrorCode");
		JsonElement ele2 =  jsonObject.get("ErrorMessage");
		if (ele1 != null)
			result.setErrorCode(ele1.getAsInt());
		if (ele2 != null) 
			result.setErrorMessage(ele2.getAsString());
		
		JsonElement ele3 =  jsonObject.get("Data");
		// A JSON null Data is treated like a missing one, leaving the result's data at its
		// default.
		if(ele3 != null && !ele3.isJsonNull()){
			Object item = null;
			if (cls == AdsProviderModel.class) {
				item = gson.fromJson(ele3, AdsProviderModel.class);
			}
			else if (cls == AppVersionModel.class) {
				item = gson.fromJson(ele3, AppVersionModel.class);
			}
			
			result.setData(item);
		}
		return result;
	}
	
	// Unescapes the response and cuts out the inner JSON object
	private String filterJsonString(String value){
		// Null or empty input is returned as it is. Otherwise the text is unescaped and then cut
		// from the first opening brace found at index 2 or later, up to but not including the last
		// two characters. For example, an unescaped string of length 30 whose first brace at or
		// after index 2 is at 4 yields characters 4 to 27. If no brace exists, substring throws,
		// and the already unescaped text is returned.
		if(!TextUtils.isEmpty(value)){
			try{
				value = StringEscapeUtils.unescapeJson(value);
				
				int indexStart = value.indexOf("{", 2);
				int indexEnd = value.length() - 2;
				value = value.substring(indexStart, indexEnd);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return value;
	}

	// GetAdsProvideList
	public ReturnResult GetAdsProvideList(int type){
		// Requests ad providers for this AppId over GET and returns the decoded ReturnResult.
		// Returns null when the filtered response is empty or cannot be parsed.
		String url = serviceString + "GetAdsProvideList";
		ReturnResult result = null;
		
		// TYPE_BANNER sends AdmobUnitType 1 and PlacementId 1, TYPE_FULLSCREEN sends 0 and 3, and
		// TYPE_BANNER_AND_FULLSCREEN sends -1 and -1. Any other type keeps the initial 1 and 1, so
		// it is requested exactly like a banner.
		int AdmobUnitType = 1; 
		int PlacementId = 1;
		if(type == TYPE_BANNER){
			AdmobUnitType = 1;
			PlacementId = 1;
		}else if(type == TYPE_FULLSCREEN){
			AdmobUnitType = 0;
			PlacementId = 3;
		}else if(type == TYPE_BANNER_AND_FULLSCREEN){
			AdmobUnitType = -1;
			PlacementId = -1;
		}
		
		RestClient client = new RestClient(url);

		// The header values here are literals rather than sUserName and sPassword, so changing
		// those static fields does not affect this request.
		client.AddHeader("UserName", "Android");
		client.AddHeader("Password", "YOUR_SERVICE_PASSWORD");

		client.AddParam("AppId", String.valueOf(AppId));
		client.AddParam("Count", String.valueOf(Count));
		client.AddParam("AdmobUnitType", String.valueOf(AdmobUnitType));
		client.AddParam("PlacementId", String.valueOf(PlacementId));
		// A failed Execute is only printed. getResponse is still read, and whatever RestClient
		// reports then goes through filterJsonString and parse like a normal reply.
		try {
			client.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String value = client.getResponse();
		value = filterJsonString(value);
		// parse runs only on non-empty filtered text, and AdsProviderModel.class selects how Data
		// is decoded.
		if(value != null && value.length() > 0){
			result = parse(value, AdsProviderModel.class);
		}
		return result;
	}
	
	// GetAppVersion
	public ReturnResult getAppVersion(){
		// Asks for the current app version for AppId using the static credentials. It follows the
		// same filter and parse path as GetAdsProvideList but decodes Data as AppVersionModel, and
		// returns null for an empty or unparsable response.
		String url = URL_SOLOMOADS + "GetAppVersion";
		ReturnResult result = null;
		
		RestClient client = new RestClient(url);
		client.AddHeader("UserName", sUserName);
		client.AddHeader("Password", sPassword);
		client.AddParam("AppId", String.valueOf(AppId));
		try {
			client.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String value = client.getResponse();
		value = filterJsonString(value);
		if(value != null && value.length() > 0){
			result = parse(value, AppVersionModel.class);
		}
		return result;
	}
	
/********************************************************************** End Ads services **********************************************************************/	
}
