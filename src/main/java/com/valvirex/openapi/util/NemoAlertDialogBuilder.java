/*
 * Alert dialog builder that styles both the positive and the negative button once the dialog is
 * shown. Styling waits for the show callback because getButton only returns the buttons after the
 * dialog has been laid out. Dialogs it creates default to cancelable and cancel on an outside
 * touch, so callers must change that after create().
 */
package com.valvirex.openapi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.utils.ResourceUtils;
import android.widget.Button;

public class NemoAlertDialogBuilder extends AlertDialog.Builder{
    /**
     * Kept to load the button drawable and color from resources when the dialog appears.
     */
    private final Context mContext;
    
    public NemoAlertDialogBuilder(Context context) {
        super(context);
        mContext = context;
    }
    
    public NemoAlertDialogBuilder(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
    
    @Override
    public AlertDialog create(){
        AlertDialog dialog = super.create();
        // Each button present in the dialog gets the same background and the nemo_black_70 text
        // color; a button the dialog does not have returns null and is skipped.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlg) {
                Button btn = ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_NEGATIVE);
                Button btnPositive = ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null) {
                    btn.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getResDrawableID("dialog_button_background"))); // set background
                    btn.setTextColor(mContext.getResources().getColor(ResourceUtils.getResColorID("nemo_black_70")));
                    btn.invalidate();
                }
                if(btnPositive != null){
                    btnPositive.setBackgroundDrawable(mContext.getResources().getDrawable(ResourceUtils.getResDrawableID("dialog_button_background"))); // set background
                    btnPositive.setTextColor(mContext.getResources().getColor(ResourceUtils.getResColorID("nemo_black_70")));
                    btnPositive.invalidate();
                }
            }
        });
        // These defaults apply to every created dialog, so a caller such as
        // AlertUtil.popupKickedOut must override them after create() returns.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
}
