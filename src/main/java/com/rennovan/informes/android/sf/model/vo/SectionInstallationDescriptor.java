/*
 * Adds local installation state to a section: an installed flag, the installed version and a
 * storage id.
 */
package com.rennovan.informes.android.sf.model.vo;

public class SectionInstallationDescriptor extends SectionDescriptor {
	public Boolean isInstalled = null;
	public Integer installedVersion = null;
	public String localStorageId = null;
}
