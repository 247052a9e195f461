/*
 * Attaches a popup menu to a button and routes the menu's item clicks through one controller.
 * createHolder builds a PopupMenuHolder, which inflates the menu resource, registers the
 * controller as the menu's click listener and makes the button open the menu. The controller
 * forwards each item click to the listener that setItemClickListener last stored. That listener is
 * read at click time, so it may be set before or after the holder is made.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

public class PopupMenuController implements PopupMenu.OnMenuItemClickListener {

    private Context context;
    private PopupMenuHolder popupHolder;
    private PopupMenu.OnMenuItemClickListener itemClickListener;

    public interface BeforeShowListener {
        void onBeforeShow();
    }

    /**
     * Owns the popup, its menu and the anchor's click handling; findMenuItem lets callers reach
     * inflated items, for instance from the before-show callback.
     */
    public static class PopupMenuHolder {

        private Button anchorButton;
        private PopupMenu popupMenu;
        private Menu menu;
        private BeforeShowListener callback;

        public PopupMenuHolder(Context context, Button anchorButton, int resourceId,
                               PopupMenu.OnMenuItemClickListener listener, BeforeShowListener callback) {
            super();

            this.anchorButton = anchorButton;

            popupMenu = new PopupMenu(context, this.anchorButton);
            menu = popupMenu.getMenu();

            MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(resourceId, menu);

            popupMenu.setOnMenuItemClickListener(listener);

            this.callback = callback;

            this.anchorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before show so it can adjust items first; dismissing
                    // before showing means every click reopens the menu from a closed state.
                    if (PopupMenuHolder.this.callback != null) {
                        PopupMenuHolder.this.callback.onBeforeShow();
                    }

                    popupMenu.dismiss();
                    popupMenu.show();
                }
            });
        }

        public void dismissMenu() {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
        }

        public MenuItem findMenuItem(int itemId) {
            return menu.findItem(itemId);
        }
    }

    public PopupMenuController(Context context) {
        super();
        this.context = context;
    }

    public PopupMenuHolder createHolder(Button anchorButton, int resourceId, BeforeShowListener callback) {
        // Only the first call builds a holder; later calls return that holder and ignore their
        // button, resource and callback.
        if (popupHolder == null) {
            popupHolder = new PopupMenuHolder(context, anchorButton, resourceId, this, callback);
        }

        return popupHolder;
    }

    public void setItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no listener set, every click is reported as not handled.
        return (null != itemClickListener) ? itemClickListener.onMenuItemClick(item) : false;
    }
}
