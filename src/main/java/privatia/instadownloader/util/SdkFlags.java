/*
 * Boolean constants computed once, when the class loads, from the running SDK level, one per
 * platform release. Callers test a flag instead of comparing version codes;
 * AppUtils.getClipboardText uses HONEYCOMB_OR_LATER.
 */
package privatia.instadownloader.util;

import android.os.Build;

@SuppressWarnings("PointlessBooleanExpression")
public class SdkFlags {
	public static final boolean HONEYCOMB_OR_LATER = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean ICS_OR_LATER = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	public static final boolean JELLY_BEAN_OR_LATER = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean KITKAT_OR_LATER = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	public static final boolean LOLLIPOP_OR_LATER = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
}
