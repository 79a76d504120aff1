package com.talravex;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

final class PlayListContextMenuListener implements View.OnCreateContextMenuListener {

	final PlayListsActivity activity;
    PlayListContextMenuListener(PlayListsActivity activity) {
		this.activity = activity;
	}
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The position is saved because the dialog listeners later read selected, not the
        // menu info. Item ids 1 and 2 must match the selection handler.
        activity.selected = info.position;
        menu.setHeaderTitle("Action");
        // 1: rename, 2: delete
        menu.add(0,
        		1,
        		0,
        		activity.getString(R.string.rename));
        menu.add(0,
        		2,
        		0,
        		activity.getString(R.string.delete));
    }
}
