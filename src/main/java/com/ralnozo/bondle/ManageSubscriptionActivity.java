/*
 * Hosts the subscription-management screen: onCreate inflates the layout and sets up a toolbar
 * with an up arrow. Both the up arrow and the back key go through one confirmation dialog. From
 * those two controls, the activity closes only when the user presses that dialog's confirm button.
 */
package com.ralnozo.bondle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class ManageSubscriptionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_subscription);

        //Setting Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_manage_subscription));
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Shows the up arrow, whose press is delivered to onSupportNavigateUp below.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes up-navigation to onBackPressed so it shows the same dialog; returning true marks
        // the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key alone never closes the screen. The
        // activity finishes in the confirm listener, after the dialog starts its dismiss
        // animation.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.subscription_plan_upgrade_title))
                .setContentText(getString(R.string.subscription_plan_upgrade_context))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismissWithAnimation();
                    this.finish();

                });
        // Adjusts the title once the dialog is showing: it is centred and made multi-line, so a
        // long title wraps instead of being cut to one line.
        sweetAlertDialog.setOnShowListener(dialog -> {
            TextView tv = (TextView) (((SweetAlertDialog) dialog).findViewById(R.id.title_text));
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setSingleLine(false);
        });
        sweetAlertDialog.show();
    }
}
