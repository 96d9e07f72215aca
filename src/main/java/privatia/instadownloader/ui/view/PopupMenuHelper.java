package privatia.instadownloader.ui.view;

import android.content.Context;
import android.support.v7.view.g;
import android.support.v7.view.menu.h;
import android.support.v7.view.menu.n;
import android.support.v7.view.menu.o;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Shows a menu in a popup anchored to a view; submenus open in their own popups.
 */
public class PopupMenuHelper implements h.a, o.a {

	private h menu;
	private n popup;
	private Context context;
	private View anchorView;

	
	/**
	 * Both constructors register this object with the new menu and popup. The second passes its
	 * extra int to the popup first.
	 */
	public PopupMenuHelper(Context context, View anchorView) {
		this.context = context;
		this.menu = new h(context);
		this.menu.a(this);
		this.anchorView = anchorView;
		this.popup = new n(context, this.menu, anchorView);
		this.popup.a(this);
		this.popup.a(true);
	}
	
	public PopupMenuHelper(Context context, View anchorView, int gravity) {
		this.context = context;
		this.menu = new h(context);
		this.menu.a(this);
		this.anchorView = anchorView;
		this.popup = new n(context, this.menu, anchorView);
		this.popup.a(gravity);
		this.popup.a(this);
		this.popup.a(true);
	}
	
	public Menu getMenu() {
		return menu;
	}
	
	/**
	 * Adds the resource's items into this helper's menu. Each call appends to what is already
	 * there.
	 */
	public void inflate(int menuRes) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuRes, menu);
	}
	
	@Override
	public void a(h menu) {
	
	}
	
	@Override
	public void a(h menu, boolean allMenusAreClosing) {
		if (dismissListener != null) {
			dismissListener.onDismiss(this);
		}
	}

	private OnDismissListener dismissListener;
	
	private OnMenuItemClickListener menuItemClickListener;
	public void setOnMenuItemClickListener(
			OnMenuItemClickListener menuItemClickListener) {
		this.menuItemClickListener = menuItemClickListener;
	}
	
	@Override
	public boolean a(h menu, MenuItem item) {
		// With no click listener set, every item click reports unhandled (false).
		return menuItemClickListener != null ? menuItemClickListener.onMenuItemClick(item) : false;
	}
	
	@Override
	public boolean a_(h subMenu) {
		// Null reports unhandled. A submenu with no visible items reports handled without opening
		// anything.
		if (subMenu == null) {
			return false;
		}
		if (!subMenu.hasVisibleItems()) {
			return true;
		}
		
		// Each submenu gets a new popup on the same anchor, and it is not kept in a field.
		n submenuPopup = new n(context, subMenu, anchorView);
		submenuPopup.a();
		return true;
	}
	
	public MenuInflater getMenuInflater() {
		// A new inflater on every call, bound to the helper's context.
		return new g(context);
	}

	public void show() {
		this.popup.a();
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	public interface OnDismissListener {
		void onDismiss(PopupMenuHelper helper);
	}
}
