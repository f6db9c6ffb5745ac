package com.ralritor.http.base;

public class HttpUrls {
	// -Ddiandi.host points the app at another server (tests and the stand-in in stubs/server)
	public static final String host = System.getProperty("diandi.host", "http://203.0.113.10/DiandiServer/");
	public static final String url = host + "index.php";

	public static final String getDownloadUrl(String link) {
		return host + link;
	}

	public static final String getUploadUrl() {
		return host + "upload_picture.php";
	}

	public static final String createQuestUrl(String action) {
		return url + "?action=" + action;
	}

	public static final String getUserDataUrl(int userId, String key) {
		return "res/users/userdata/" + userId + "/" + key + ".ddud";
	}
}
