/*
 * Builds a MenuBuilder and a MenuPopupHelper anchored to one view and registers itself as the
 * callback for both, so item picks and popup closing come back through this object. Callers
 * inflate a menu resource or fill getMenu(), set a click listener, and then call show.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Shows a menu in a popup anchored to a view; submenus open in their own popups.
 */
public class PopupMenuHelper implements MenuBuilder.Callback, MenuPresenter.Callback {

	private MenuBuilder menu;
	private MenuPopupHelper popup;
	private Context context;
	private View anchorView;

	
	public PopupMenuHelper(Context context, View anchorView) {
		this.context = context;
		this.menu = new MenuBuilder(context);
		this.menu.setCallback(this);
		this.anchorView = anchorView;
		this.popup = new MenuPopupHelper(context, this.menu, anchorView);
		this.popup.setPresenterCallback(this);
		// Item icons are shown in the popup.
		this.popup.setForceShowIcon(true);
	}
	
	public PopupMenuHelper(Context context, View anchorView, int gravity) {
		this.context = context;
		this.menu = new MenuBuilder(context);
		this.menu.setCallback(this);
		this.anchorView = anchorView;
		this.popup = new MenuPopupHelper(context, this.menu, anchorView);
		// Same setup as the other constructor, plus the popup's gravity relative to the anchor.
		this.popup.setGravity(gravity);
		this.popup.setPresenterCallback(this);
		this.popup.setForceShowIcon(true);
	}
	
	public Menu getMenu() {
		return menu;
	}
	
	/**
	 * This fills the same menu the popup displays, so it has to run before show.
	 */
	public void inflate(int menuRes) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuRes, menu);
	}
	
	@Override
	public void onMenuModeChange(MenuBuilder menu) {
	
	}
	
	@Override
	public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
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
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		// With no listener set, the selection is reported as not handled.
		return menuItemClickListener != null ? menuItemClickListener.onMenuItemClick(item) : false;
	}
	
	@Override
	public boolean onOpenSubMenu(MenuBuilder subMenu) {
		// A null submenu is not handled; an empty one counts as handled but shows nothing;
		// otherwise it opens in a new popup on the same anchor view.
		if (subMenu == null) {
			return false;
		}
		if (!subMenu.hasVisibleItems()) {
			return true;
		}
		
		MenuPopupHelper submenuPopup = new MenuPopupHelper(context, subMenu, anchorView);
		submenuPopup.show();
		return true;
	}
	
	/**
	 * Returns a new inflater on each call, bound to the context given at construction.
	 */
	public MenuInflater getMenuInflater() {
		return new SupportMenuInflater(context);
	}

	public void show() {
		this.popup.show();
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	public interface OnDismissListener {
		void onDismiss(PopupMenuHelper helper);
	}
}
