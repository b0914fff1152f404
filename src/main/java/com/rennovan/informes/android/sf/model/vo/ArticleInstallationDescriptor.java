/*
 * Adds local installation state to the article record: an installed flag, the installed version
 * and a storage id.
 */
package com.rennovan.informes.android.sf.model.vo;

public class ArticleInstallationDescriptor extends ArticleDescriptor {
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
}
