/*
 * A layout holding TextViews that show URL typing suggestions. setHints registers the views, and
 * setHintType fills their text from one of three fixed word sets: scheme and host prefixes, domain
 * parts, or page extensions. setOnClickListener gives the one listener to each registered view
 * instead of to the layout. setHints must be called before setHintType, because text is written by
 * index into the registered views.
 */
package com.br.pl.browser.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class URLHint extends LinearLayout {

	public URLHint(Context context) {
		super(context);
	}

	public URLHint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static final int HINT_TYPE_PREFIX = 0;

	public static final int HINT_TYPE_DOMAIN = 1;

	public static final int HINT_TYPE_EXTENSION = 2;

	// 定义域名提示
	private final String[] mDomainPrefix = new String[] { "http", "https",
			"www.", "wap.", "3g." };

	public final static String WWW = "www.";

	public final static String SLASH = "/";

	public final static String POINT = ".";

	public final static String COM = ".com";

	public final static String CN = ".cn";

	public final static String NET = ".net";

	public final static String ORG = ".org";

	private final String[] mDomain = new String[] { WWW, SLASH, POINT, COM, CN };

	// 定义扩展名提示
	private final String[] mExtension = new String[] { SLASH, ".htm", ".html",
			".xhtml", ".wml" };

	/**
	 * -1 matches none of the three hint types, so it means no type has been set yet.
	 */
	private int mType = -1;

	private ArrayList<TextView> mTvs = new ArrayList<TextView>();

	// add TextViews in xml order
	public void setHints(TextView... tvs) {
		// Views are appended, so a second call adds to the views already registered rather than
		// replacing them.
		for (int i = 0; i < tvs.length; i++) {
			mTvs.add(tvs[i]);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!changed) {
			return;
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// The layout itself gets no listener, and views registered after this call do not get it
		// either.
		for (int i = 0; i < mTvs.size(); i++) {
			mTvs.get(i).setOnClickListener(listener);
		}
	}

	/**
	 * e.g set HINT_TYPE = #HINT_TYPE_PREFIX, url hint will be "http","https",
	 * "www.","wap.","3g."
	 */
	public void setHintType(int type) {
		// Repeating the current type returns without rewriting text. Because mType starts at -1,
		// the first call with a valid type always fills the views.
		if (mType == type) // no change
			return;
		mType = type;
		String[] array = null;
		if (mType == HINT_TYPE_PREFIX) {
			array = mDomainPrefix;
		} else if (mType == HINT_TYPE_DOMAIN) {
			array = mDomain;
		} else if (mType == HINT_TYPE_EXTENSION) {
			array = mExtension;
		}
		// An unknown type is still stored in mType, but the views keep their old text. For
		// example, after setHintType(5), getHintType returns 5.
		if (array == null) {
			return;
		}

		// Each word set has five entries, so at least five TextViews must be registered or this
		// throws IndexOutOfBoundsException. Any views beyond the fifth keep their old text.
		for (int i = 0; i < array.length; i++) { // set text to textview
			mTvs.get(i).setText(array[i]);
		}
	}

	/**
	 * get current hint type
	 */
	public int getHintType() {
		return mType;
	}

}
