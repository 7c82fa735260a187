package com.galvetia.smart.hybrid.adapter.impl.model;

/**
 * User record with account, device-state flags and contact details.
 */
public class UserInfo {
	private String userId;
	private String userType;
	private String userName;
	private String password;
	private String companyId; // 거래처
	private String phoneNumber; // 전화번호
	
	private boolean publicDevice;
	private boolean download;
	private boolean loss;
	private boolean remoteWipe;
	private boolean unavailable;
	private boolean tester;
	

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return this.userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the userType
	 */
	public String getUserType() {
		return this.userType;
	}

	/**
	 * @param userType the userType to set
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return this.userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the publicDevice
	 */
	public boolean isPublicDevice() {
		return this.publicDevice;
	}

	/**
	 * @param publicDevice the publicDevice to set
	 */
	public void setPublicDevice(boolean publicDevice) {
		this.publicDevice = publicDevice;
	}
	
	/**
	 * @return the download
	 */
	public boolean isDownload() {
		return this.download;
	}

	/**
	 * @param download the download to set
	 */
	public void setDownload(boolean download) {
		this.download = download;
	}

	/**
	 * @return the loss
	 */
	public boolean isLoss() {
		return this.loss;
	}

	/**
	 * @param loss the loss to set
	 */
	public void setLoss(boolean loss) {
		this.loss = loss;
	}

	/**
	 * @return the remoteWipe
	 */
	public boolean isRemoteWipe() {
		return this.remoteWipe;
	}

	/**
	 * @param remoteWipe the remoteWipe to set
	 */
	public void setRemoteWipe(boolean remoteWipe) {
		this.remoteWipe = remoteWipe;
	}

	/**
	 * @return the unavailable
	 */
	public boolean isUnavailable() {
		return this.unavailable;
	}

	/**
	 * @param unavailable the unavailable to set
	 */
	public void setUnavailable(boolean unavailable) {
		this.unavailable = unavailable;
	}

	public boolean isTester() {
		return this.tester;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Hand-built JSON string; values are not escaped, so quotes in a field break the output, and
	 * null fields appear as "null" inside quotes. Password, companyId, phoneNumber and
	 * publicDevice are left out.
	 */
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{\"UserInfo\" : {").append("\n\t\"userId\" : \"").append(this.userId);
		sb.append("\", \n\t\"userType\" : \"").append(this.userType);
		sb.append("\", \n\t\"userName\" : \"").append(this.userName);
		sb.append("\", \n\t\"download\" : ").append(this.download);
		sb.append(", \n\t\"loss\" : ").append(this.loss);
		sb.append(", \n\t\"remoteWipe\" : ").append(this.remoteWipe);
		sb.append(", \n\t\"unavailable\" : ").append(this.unavailable);
		sb.append("\n\t}\n}");
		
		return sb.toString();
	}

}
