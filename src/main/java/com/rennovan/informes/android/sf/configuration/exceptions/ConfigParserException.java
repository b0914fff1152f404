/*
 * Checked exception carrying either a wrapped cause or a plain error message.
 */
package com.rennovan.informes.android.sf.configuration.exceptions;

public class ConfigParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigParserException(Throwable throwable) {
		super(throwable);
	}
	
	public ConfigParserException(String error) {
		super(error);
	}
}
