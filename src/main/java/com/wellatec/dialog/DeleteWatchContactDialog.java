package com.wellatec.dialog;

import android.content.Context;

import com.wellatec.R;

/**
 * 删除手表联系人: the confirmation of DeleteQcodeDialog with its own title and tip; confirm tells the
 * listener.
 */
public class DeleteWatchContactDialog extends DeleteQcodeDialog {

    public DeleteWatchContactDialog(Context context, int themeResId) {
        super(context, themeResId, R.string.title_delete_watch_contact, R.string.tips_delete_watch_contact);
    }
}
