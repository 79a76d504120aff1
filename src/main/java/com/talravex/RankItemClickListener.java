/*
 * Shows a dialog for a tapped chart row, offering Download and Preview. The choice is handled by
 * RankDialogClickListener.
 */
package com.talravex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public final class RankItemClickListener implements AdapterView.OnItemClickListener {
    final RankActivity activity;

    /**
     * 构造器
     * 
     * @param activity
     *            context
     */
    public RankItemClickListener(RankActivity activity) {
        this.activity = activity;
    }

    

	/**
	 * The tapped row is stored in listIndex before the dialog, so RankDialogClickListener can
	 * read it.
	 */
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		
		try {
            // 弹出对话框让用户选择下载还是预听。
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // 记录当前下标
            activity.listIndex = position;
            try {
                // If titles cannot supply this position, a toast is shown, and the dialog still
                // opens without a title.
                builder.setTitle(activity.titles[position]);
            } catch (Exception ex) {
                Toast.makeText(activity, "Address can not get the song, please choose other search results or search again", Toast.LENGTH_SHORT).show();
            }
            // Item 0 is Download and item 1 is Preview. The listener is given this object, through
            // which it reaches the activity.
            builder.setItems(new CharSequence[]{"Download", "Preview"}, new RankDialogClickListener(this));	
            builder.create().show();
        } catch (IllegalStateException e) {
            Toast.makeText(activity, activity.getString(R.string.search_data_falied), Toast.LENGTH_LONG).show();
        }
		
	}
}
