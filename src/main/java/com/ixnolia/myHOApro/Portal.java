package com.ixnolia.myHOApro;

import android.content.Context;

import com.ixnolia.library.R;

/**
 * The community's owner portal: its type comes from the string resources portal_provider,
 * use_caliber and portal_name; its links point at the web service.
 */
public class Portal {

	public enum PortalType {
		None, Caliber
	}

	/** The web service (R.string.base_url), which these links need without a Context. */
	static final String BASE_URL = "http://localhost:8089/";

	public static PortalType currentPortalType(Context context) {
		if (Boolean.parseBoolean(context.getString(R.string.use_caliber))
				&& "Caliber".equalsIgnoreCase(context.getString(R.string.portal_provider))) {
			return PortalType.Caliber;
		}
		return PortalType.None;
	}

	public static boolean forCaliber(Context context) {
		return currentPortalType(context) == PortalType.Caliber;
	}

	/** Caliber finds an owner by the account number. */
	public static boolean requiresAccountNumber(Context context) {
		return forCaliber(context);
	}

	public static String currentPortalTypeString(Context context) {
		return context.getString(R.string.portal_name);
	}

	/** The link Caliber e-mails to a new portal user. */
	public String constructPortalSetGuidURL() {
		return BASE_URL + "webservice/registration/setguid.php";
	}

	public String constructPortalGetGuidURLWithCode(String code) {
		return BASE_URL + "webservice/registration/getguid.php?code=" + code;
	}

	public String constructPortalUseGuidURLWithCode(String code, String guid) {
		return BASE_URL + "webservice/registration/useguid.php?code=" + code + "&guid=" + guid;
	}
}
