/*
 * Holds three version numbers and compares them with another instance: app (major.minor.build),
 * content (major.minor) and meta (major.minor), each with an optional file name. The isSame
 * methods check each component for exact equality. The isUpdate methods pack each version into a
 * single int in base 1000 and return true only when this instance is strictly lower than the
 * target. toString and setVersionToJson write out the seven numbers but not the file names. The
 * file-name getters return "" in place of null.
 */
package com.galvetia.smart.hybrid.adapter.impl.model;

import org.codehaus.jackson.node.ObjectNode;

public class SmartUpdaterVersion {
	/**
	 * Each component is assumed to be below 1000; a larger one spills into the next place, so
	 * 1.1000.0 packs to 2,000,000, the same as 2.0.0. An app major of 2148 or more overflows int
	 * when multiplied by 1,000,000.
	 */
	private static final int VERSION_BASE = 1000;
	private int metaMajorVersion = 0;
	private int metaMinorVersion = 0;
	private int appMajorVersion = 0;
	private int appMinorVersion = 0;
	private int appBuildVersion = 0;
	private int contentMajorVersion = 0;
	private int contentMinorVersion = 0;
	
	private String metaMajorFilename = null;
	private String metaMinorFilename = null;
	private String appFilename = null;
	private String contentMajorFilename = null;
	private String contentMinorFilename = null;
	
	public SmartUpdaterVersion(){}
	
	/**
	 * The arguments come in the order app, content, meta, which differs from the field order.
	 */
	public SmartUpdaterVersion(int appMajor, int appMinor, int appBuild, int contentMajor, int contentMinor, int metaMajor, int metaMinor){
		this();
		this.metaMajorVersion = metaMajor;
		this.metaMinorVersion = metaMinor;
		this.appMajorVersion = appMajor;
		this.appMinorVersion = appMinor;
		this.appBuildVersion = appBuild;
		this.contentMajorVersion = contentMajor;
		this.contentMinorVersion = contentMinor;
	}
	
	/**
	 * Unlike the meta and content checks, this one also compares the build number.
	 */
	public boolean isSameApp(SmartUpdaterVersion targetVersion){
		if ((this.appMajorVersion == targetVersion.appMajorVersion) &&
			(this.appMinorVersion == targetVersion.appMinorVersion) &&
			(this.appBuildVersion == targetVersion.appBuildVersion)) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Example: this 1.2.3 packs to 1,002,003 and the target 1.10.0 to 1,010,000, so the result is
	 * true. Equal versions return false.
	 */
	public boolean isUpdateApp(SmartUpdaterVersion targetVersion){
		if ((this.appMajorVersion * VERSION_BASE * VERSION_BASE + this.appMinorVersion * VERSION_BASE + this.appBuildVersion)
		   <(targetVersion.appMajorVersion * VERSION_BASE * VERSION_BASE + targetVersion.appMinorVersion * VERSION_BASE + targetVersion.appBuildVersion)){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isSameMeta(SmartUpdaterVersion targetVersion){
		if ((this.metaMajorVersion == targetVersion.metaMajorVersion) &&
			(this.metaMinorVersion == targetVersion.metaMinorVersion)) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Example: meta 2.5 packs to 2005 and 2.12 to 2012, so an instance at 2.5 reports that 2.12 is
	 * an update.
	 */
	public boolean isUpdateMeta(SmartUpdaterVersion targetVersion){
		if ((this.metaMajorVersion * VERSION_BASE + this.metaMinorVersion)
		  < (targetVersion.metaMajorVersion * VERSION_BASE + targetVersion.metaMinorVersion)){
			return true;
		}else{
			return false;
		}
	}

	public boolean isSameContent(SmartUpdaterVersion targetVersion){
		if ((this.contentMajorVersion == targetVersion.contentMajorVersion) &&
			(this.contentMinorVersion == targetVersion.contentMinorVersion)) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Uses the same two-part packing as isUpdateMeta, e.g. content 3.0 packs to 3000 and 2.999 to
	 * 2999.
	 */
	public boolean isUpdateContent(SmartUpdaterVersion targetVersion){
		if ((this.contentMajorVersion * VERSION_BASE + this.contentMinorVersion)
		  < (targetVersion.contentMajorVersion * VERSION_BASE + targetVersion.contentMinorVersion)){
			return true;
		}else{
			return false;
		}
	}

	public int getMetaMajorVersion() {
		return metaMajorVersion;
	}

	public void setMetaMajorVersion(int metaMajorVersion) {
		this.metaMajorVersion = metaMajorVersion;
	}

	public int getMetaMinorVersion() {
		return metaMinorVersion;
	}

	public void setMetaMinorVersion(int metaMinorVersion) {
		this.metaMinorVersion = metaMinorVersion;
	}

	public int getAppMajorVersion() {
		return appMajorVersion;
	}

	public void setAppMajorVersion(int appMajorVersion) {
		this.appMajorVersion = appMajorVersion;
	}

	public int getAppMinorVersion() {
		return appMinorVersion;
	}

	public void setAppMinorVersion(int appMinorVersion) {
		this.appMinorVersion = appMinorVersion;
	}

	/**
	 * Returns the same field as getAppBuildVersion.
	 */
	public int getAppBuildrVersion() {
		return appBuildVersion;
	}

	public void setAppBuildVersion(int appBuildVersion) {
		this.appBuildVersion = appBuildVersion;
	}

	public int getContentMajorVersion() {
		return contentMajorVersion;
	}

	public void setContentMajorVersion(int contentMajorVersion) {
		this.contentMajorVersion = contentMajorVersion;
	}

	public int getContentMinorVersion() {
		return contentMinorVersion;
	}
	
	public void setContentMinorVersion(int contentMinorVersion) {
		this.contentMinorVersion = contentMinorVersion;
	}
	
	public String toString(){
		return String.format("App Version [ %d.%d.%d ] , Content Version [ %d.%d ] , Meta Version [ %d.%d ] ", 
				this.appMajorVersion, this.appMinorVersion, this.appBuildVersion,
				this.contentMajorVersion, this.contentMinorVersion,
				this.metaMajorVersion, this.metaMinorVersion
		);
	}
	
	/**
	 * Writes the numbers under snake_case keys into the caller's node, replacing any existing
	 * values under those keys.
	 */
	public void setVersionToJson(ObjectNode oNode){
		oNode.put("app_major_version", this.appMajorVersion);
		oNode.put("app_minor_version", this.appMinorVersion);
		oNode.put("app_build_version", this.appBuildVersion);
		oNode.put("content_major_version", this.contentMajorVersion);
		oNode.put("content_minor_version", this.contentMinorVersion);
		oNode.put("meta_major_version", this.metaMajorVersion);
		oNode.put("meta_minor_version", this.metaMinorVersion);
	}
	
	public String getMetaMajorFilename() {
		// A file name that was never set, or was set to null, reads back as "".
		return this.metaMajorFilename == null ? "" : this.metaMajorFilename;
	}

	public void setMetaMajorFilename(String metaMajorFilename) {
		this.metaMajorFilename = metaMajorFilename;
	}

	public String getMetaMinorFilename() {
		return this.metaMinorFilename == null ? "" : this.metaMinorFilename;
	}

	public void setMetaMinorFilename(String metaMinorFilename) {
		this.metaMinorFilename = metaMinorFilename;
	}

	public String getAppFilename() {
		return this.appFilename == null ? "" : this.appFilename;
	}

	public void setAppFilename(String appFilename) {
		this.appFilename = appFilename;
	}

	public String getContentMajorFilename() {
		return this.contentMajorFilename == null ? "" : this.contentMajorFilename;
	}

	public void setContentMajorFilename(String contentMajorFilename) {
		this.contentMajorFilename = contentMajorFilename;
	}

	public String getContentMinorFilename() {
		return this.contentMinorFilename == null ? "" : this.contentMinorFilename;
	}

	public void setContentMinorFilename(String contentMinorFilename) {
		this.contentMinorFilename = contentMinorFilename;
	}

	public int getAppBuildVersion() {
		return appBuildVersion;
	}
}
