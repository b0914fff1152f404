/*
 * Adds local installation state to the folio record, along with installation descriptors for its
 * articles and sections. These lists start empty and are separate objects from the inherited
 * descriptor lists, and nothing here keeps the two sets in step.
 */
package com.rennovan.informes.android.sf.model.vo;

import java.util.ArrayList;
import java.util.List;

public class FolioInstallationDescriptor extends FolioDescriptor {
    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;

    public List<ArticleInstallationDescriptor> articleInstallationDescriptors = new ArrayList<ArticleInstallationDescriptor>();
    public List<SectionInstallationDescriptor> sectionInstallationDescriptors = new ArrayList<SectionInstallationDescriptor>();

}
