/*
 * Presents a full-screen, title-less window whose only content is a non-cancelable token error
 * dialog. Its single button finishes this activity, starts LoginActivity and then calls
 * YoucabApplication.finishAll.
 */
package com.belleto.youcab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belleto.youcab.user.LoginActivity;

/**
 * 授权过期时需要用户重新登录
 */

public class TokenErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this comes ahead of
        // the flags and the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AlertDialog alertDialog = new AlertDialog.Builder(TokenErrorActivity.this)
                .setTitle(R.string.token_error_title).setMessage(R.string.token_error_message)
                .setPositiveButton(R.string.reserve_car_fail_dialog_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TokenErrorActivity.this.finish();
                                TokenErrorActivity.this
                                        .startActivity(new Intent(TokenErrorActivity.this, LoginActivity.class));
                                // The login screen is started before finishAll is called.
                                YoucabApplication.finishAll();
                            }
                        }).setCancelable(false).create();
        alertDialog.show();
    }

}
