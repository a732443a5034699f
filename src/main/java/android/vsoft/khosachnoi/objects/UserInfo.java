/*
 * Serializable bean for one account in which only userAccountID and email can be read back. All
 * other fields have setters only, so they can be filled in but are never read through this class.
 * Strings start empty and numbers at 0, so an unfilled object has account id 0, which
 * LoginActivity treats as a failed login.
 */
package android.vsoft.khosachnoi.objects;

import java.io.Serializable;

/**
 * A user account as returned by the web service.
 */
public class UserInfo implements Serializable {
	/**
	 * LoginActivity treats a value above 0 as a successful login and stores it in the preferences
	 * as USER_ID.
	 */
	private int userAccountID;
	private int userGroupID;
	private String userName = "";
	private String password = "";
	/**
	 * Stored in the preferences as EMAIL after a successful login.
	 */
	private String email = "";
	private String fullName = "";
	/**
	 * An int code whose meanings are not defined in this class.
	 */
	private int gender;
	private String birthday = "";
	private String address = "";
	private String phone = "";
	private String avatar = "";
	/**
	 * Set through setIPId, whose capitals differ from the field name.
	 */
	private int ipId;
	private String confirmCode = "";
	private String recoveryCode = "";
	private String recoveryDate = "";
	/**
	 * Write-only like most fields; there is no getter for it.
	 */
	private boolean isActive;
	private boolean isReceiveEmail;
	private int createOSID;
	private String createDate = "";
	private String lastDate = "";
	private String lastLogin = "";
	private int lastLoginOSID;

	public int getUserAccountID() {
		return userAccountID;
	}

	public void setUserAccountID(int userAccountID) {
		this.userAccountID = userAccountID;
	}

	public void setUserGroupID(int userGroupID) {
		this.userGroupID = userGroupID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setIPId(int ipId) {
		this.ipId = ipId;
	}

	public void setConfirmCode(String confirmCode) {
		this.confirmCode = confirmCode;
	}

	public void setRecoveryCode(String recoveryCode) {
		this.recoveryCode = recoveryCode;
	}

	public void setRecoveryDate(String recoveryDate) {
		this.recoveryDate = recoveryDate;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setIsReceiveEmail(boolean isReceiveEmail) {
		this.isReceiveEmail = isReceiveEmail;
	}

	public void setCreateOSID(int createOSID) {
		this.createOSID = createOSID;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public void setLastLoginOSID(int lastLoginOSID) {
		this.lastLoginOSID = lastLoginOSID;
	}
}
