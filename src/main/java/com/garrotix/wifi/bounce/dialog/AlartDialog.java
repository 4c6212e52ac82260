package com.garrotix.wifi.bounce.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garrotix.wifi.bounce.activity.R;

/**
 * A question with confirm and cancel buttons; either one closes the dialog and tells the
 * listener. Its default text is the lists' delete question.
 */
public class AlartDialog extends Dialog {

    public interface AlartDialogClick {
        void OnConfirmClick();

        void OnCancelClick();
    }

    private AlartDialogClick mClick;

    public AlartDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.playback_dialog);
        findViewById(R.id.pbDialogConfirm).setOnClickListener(v -> {
            dismiss();
            if (mClick != null) mClick.OnConfirmClick();
        });
        findViewById(R.id.pbDialogCancel).setOnClickListener(v -> {
            dismiss();
            if (mClick != null) mClick.OnCancelClick();
        });
    }

    public void setAlartClickListener(AlartDialogClick click) {
        mClick = click;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.pbDialogTitle)).setText(title);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.pbDialogContent)).setText(content);
    }
}
