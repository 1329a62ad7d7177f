/*
 * Lets the user type an amount and pay it through the shared PayQueryDispatcher. A text watcher
 * normalises the amount as it is typed and keeps the pay button's label and enabled state in step
 * with it. Pressing the button checks the amount, shows a waiting dialog and asks the dispatcher
 * to recharge. When the pay info query succeeds the activity starts the payment, and the pay
 * callbacks end in a success or failure dialog. The pay listener is set in onCreate and cleared in
 * onDestroy.
 */
package com.belleto.youcab.record.peccancy.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.belleto.youcab.pay.query.PayInfoQueryListener;
import com.belleto.youcab.pay.query.PayQueryDispatcher;
import com.belleto.youcab.pay.wechat.WechatPayListener;
import com.belleto.youcab.util.CommonUtils;

public class PayPeccancyActivity extends BaseActivity implements WechatPayListener, PayInfoQueryListener {
    private View actionBack;
    private TextView actionTitle;

    private EditText editFeeText;
    private Button payBtn;

    /**
     * fee mirrors the edit text after each change and is what the pay button parses.
     */
    private String fee;
    /**
     * payType is set to 1 in onCreate and used for the button label, recharge and startPay.
     */
    private int payType;
    private void initLayout(){
        actionBack = this.findViewById(R.id.action_back);
        actionTitle = (TextView) this.findViewById(R.id.action_title);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayPeccancyActivity.this.finish();
            }
        });
        actionTitle.setText(getString(R.string.peccancy_self_pay_title));

        editFeeText = (EditText) this.findViewById(R.id.fee_edit);
        payBtn = (Button) this.findViewById(R.id.btn_pay);

        editFeeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Example: typing ".5" gives index 0, so "0" is inserted and the text becomes "0.5";
            // typing a third decimal into "12.34" gives "12.345", and deleting at index+3 drops it
            // back to "12.34". Each edit re-runs this watcher, so a pasted longer tail is trimmed
            // one character per pass.
            @Override
            public void afterTextChanged(Editable s) {
                // prefix a leading "." with 0 and keep at most two decimals
                String str = s.toString();
                int index = str.indexOf(".");
                if(index == 0){
                    s.insert(0,"0");
                }else if(index > 0){
                    if(str.length() - index - 1 > 2){
                        s.delete(index + 3, index + 4);
                    }
                }
                fee = s.toString();
                updateButton(payType, s.toString());
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception, such as a parse failure or a still-null fee, shows the
                // number-error toast; clearing the field re-runs the watcher, which disables the
                // button.
                try {
                    if(fee.startsWith(".")){
                        Toast.makeText(PayPeccancyActivity.this,
                                R.string.peccancy_pay_number_error, Toast.LENGTH_LONG).show();
                        editFeeText.setText("");
                    }else {
                        float payFee = Float.parseFloat(fee);
                        Logger.log("payFee = " + payFee);
                        // Zero or negative amounts, e.g. "0.00", are refused with the same toast
                        // and the field is cleared.
                        if (payFee > 0) {
                            showWaitingDialog();
                            // The query listener is set just before recharge so the pay info
                            // result comes back to this activity.
                            PayQueryDispatcher.getInstance().setQueryListener(PayPeccancyActivity.this);
                            PayQueryDispatcher.getInstance().recharge(payType, payFee);
                        } else {
                            Toast.makeText(PayPeccancyActivity.this,
                                    R.string.peccancy_pay_number_error, Toast.LENGTH_LONG).show();
                            editFeeText.setText("");
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(PayPeccancyActivity.this,
                            R.string.peccancy_pay_number_error, Toast.LENGTH_LONG).show();
                    dismissWaitingDialog();
                    editFeeText.setText("");
                }

            }
        });

        updateButton(payType, "");
    }

    private void showPayFailDialog(){
        // The dialog is built here but shown through runOnUiThread, so this method can be called
        // from a callback on another thread.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.peccancy_pay_fail_title)
                .setMessage(R.string.peccancy_pay_fail_message)
                .setPositiveButton(R.string.common_make_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogBuilder.create().show();
            }
        });
    }

    private void showPaySuccessDialog(){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.peccancy_pay_success_title)
                .setMessage(R.string.peccancy_pay_success_message)
                .setPositiveButton(R.string.common_make_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogBuilder.create().show();
            }
        });
    }

    /**
     * A null or empty fee disables the button and shows only the pay method name; otherwise the
     * label becomes the name, a colon and the trade_item_pay string formatted with the fee.
     */
    private void updateButton(int payType, String fee){
        String title = CommonUtils.getPayMethodName(payType);
        if(fee == null || fee.length() == 0){
            payBtn.setEnabled(false);
        }else{
            payBtn.setEnabled(true);
            title += ":" + getString(R.string.trade_item_pay, fee);
        }
        payBtn.setText(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pay_peccancy);

        // payType must be set before initLayout, whose final updateButton call reads it.
        payType = 1;
        initLayout();

        // Registers for payment results; onDestroy clears the registration again.
        PayQueryDispatcher.getInstance().setPayListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayQueryDispatcher.getInstance().clearPayListener();
    }

    @Override
    public void onPayFail(String error) {
        showPayFailDialog();
    }

    @Override
    public void onPayInfoQueryFail(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayPeccancyActivity.this.dismissWaitingDialog();
                PayPeccancyActivity.this.showPayFailDialog();
            }
        });
    }

    @Override
    public void onPayInfoQuerySuccess() {
        dismissWaitingDialog();
        PayQueryDispatcher.getInstance().startPay(payType);
    }

    @Override
    public void onPaySuccess() {
        showPaySuccessDialog();
    }
}
