/*
 * Serializable record describing one folio: its titles, number and descriptions, dates, store and
 * entitlement data, server version and size, format versions, orientation, binding and dimensions,
 * distribution state, preview versions, and the local directory of its contents. It also holds the
 * folio's article and section descriptors. Scalar reference fields start as null to mean unset,
 * but the two child lists start empty.
 */
package com.rennovan.informes.android.sf.model.vo;

import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.TargetDimension;
import com.rennovan.informes.android.sf.model.DistributionState;
import com.rennovan.informes.android.sf.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FolioDescriptor implements Serializable {
	public String magazineTitle = null;
	public String folioNumber = null;
	public String description = null;
	public String storeDescription = null;
	public String issueTitle = null;
	/**
	 * A primitive boolean, so unlike the Boolean flags it can never be null and defaults to false.
	 */
	public boolean updateOnly = false;
	public Date date = null;
	public String id = null;
	public String subpath = null;
	public String filter = null;
	public Date coverDate = null;
	public String productId = null;
	public Boolean isFree = null;
	public Integer serverVersion = null;
	/**
	 * Has no initializer but still starts null, so treat it like the other unset boxed values.
	 */
	public Long downloadSize;
	public Version formatVersion = null;
	public Version targetViewerVersion = null;
	public SupportedOrientations orientation = null;
	public Boolean isRightBinding = null;
	public TargetDimension targetDimensions = null;
	public Boolean hasSections = null;
	public Date lastUpdated = null;
	public DistributionState distributionState = null;
	public Integer landscapePreviewVersion = null;
	public Integer portraitPreviewVersion = null;
	public String issueId = null;
	public String price = null;
	public String entitlementType = null;
	public String subscriberId = null;
	public String subscriberType = null;
	public File root = null; // points to the root directory of the folio contents

	/**
	 * Both lists start empty instead of null, so callers can add to them or iterate them without a
	 * null check.
	 */
	public List<ArticleDescriptor> articleDescriptors = new ArrayList<ArticleDescriptor>();
	public List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();

}
