/*
 * An AmbilWarna colour picker created with alpha support switched on. After showing, it recolours
 * its OK and Cancel buttons dark grey.
 */
package com.talretra.classschedule.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorPickerDialog extends AmbilWarnaDialog {

    public ColorPickerDialog(Context context, int color, AmbilWarnaDialog.OnAmbilWarnaListener listener) {
        super(context, color, true, listener);
    }

    @Override
    public void show() {
        // The dialog's buttons are looked up only after super.show(), and each is null-checked
        // before recolouring.
        super.show();
        Button btnOK = getDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnOK != null) btnOK.setTextColor(Color.DKGRAY);
        Button btnCancel = getDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnCancel != null) btnCancel.setTextColor(Color.DKGRAY);
    }
}
