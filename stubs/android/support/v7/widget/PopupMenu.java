package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/** Stand-in for the support library's PopupMenu: the platform's android.widget.PopupMenu does the work. */
public class PopupMenu {
    private final android.widget.PopupMenu menu;

    public PopupMenu(Context context, View anchor) {
        menu = new android.widget.PopupMenu(context, anchor);
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        menu.setOnMenuItemClickListener(listener::onMenuItemClick);
    }

    public void inflate(int menuRes) {
        menu.inflate(menuRes);
    }

    public Menu getMenu() {
        return menu.getMenu();
    }

    public MenuInflater getMenuInflater() {
        return menu.getMenuInflater();
    }

    public void show() {
        menu.show();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
