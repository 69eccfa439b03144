/*
 * Gson-bound holder for the body inside an ErrorResponse envelope. SmashJsonDeserializer fills the
 * four fields by their SerializedName keys, and the accessors only read and write them with no
 * validation.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.response;

import com.google.gson.annotations.SerializedName;

/**
 * Stores error response info for services
 *
 */
public class ErrorResponse implements ISmashResponse {

	// Members
	@SerializedName("errorCode")
	private int mErrorCode;
	/**
	 * The error code is a primitive int, so a body that lacks errorCode leaves it at 0.
	 */
	@SerializedName("errorMessage")
	private String mErrorMessage;
	@SerializedName("contextInfo")
	private String mContextInfo;
	@SerializedName("stackTrace")
	private String mStackTrace;

	/**
	 * The string fields stay null when their keys are absent from the body.
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int pErrorCode) {
		mErrorCode = pErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String pErrorMessage) {
		mErrorMessage = pErrorMessage;
	}

	public String getContextInfo() {
		return mContextInfo;
	}

	public void setContextInfo(String pContextInfo) {
		mContextInfo = pContextInfo;
	}

	public String getStackTrace() {
		return mStackTrace;
	}

	public void setStackTrace(String pStackTrace) {
		mStackTrace = pStackTrace;
	}
}
