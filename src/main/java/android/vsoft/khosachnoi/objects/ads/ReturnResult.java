/*
 * Serializable envelope whose public fields carry the JSON member names, with accessors alongside;
 * ErrorMessage has a setter but no getter.
 */
package android.vsoft.khosachnoi.objects.ads;

import java.io.Serializable;

/**
 * Envelope of the JSON services: ErrorCode 0 means success, and Data holds the parsed model
 * (an AdsProviderModel or an AppVersionModel), or null when the answer had none.
 */
public class ReturnResult implements Serializable {
	public int ErrorCode;
	public String ErrorMessage;
	/**
	 * Typed as Object, so callers cast it to the model type they asked for.
	 */
	public Object Data;

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public Object getData() {
		return Data;
	}

	public void setData(Object data) {
		Data = data;
	}
}
