/*
 * Serializable record of a section's name and server version, both null until set.
 */
package com.rennovan.informes.android.sf.model.vo;

import java.io.Serializable;

public class SectionDescriptor implements Serializable {
    public String name = null;
    public Integer serverVersion = null;
}
