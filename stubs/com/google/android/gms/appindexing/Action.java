// Stand-in for Google's App Indexing action: no indexing service is reached here.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	public static Action newAction(String type, String title, Uri webUri, Uri appUri) {
		return new Action();
	}
}
