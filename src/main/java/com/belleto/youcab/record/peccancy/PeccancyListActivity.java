/*
 * Screen listing the user's offence records, fetched through the shared PeccancyRecordManager.
 * onCreate lays out the views, shows a waiting dialog, registers itself as the manager's listener
 * and starts the query; the retry button repeats that query. Each result callback posts its work
 * to the UI thread, dismisses the dialog and shows exactly one of three panes: the list, the
 * failure layout or the empty layout. onDestroy releases the manager so later responses no longer
 * reach this activity.
 */
package com.belleto.youcab.record.peccancy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.api.model.OffenceRecord;
import com.belleto.youcab.record.peccancy.pay.PayPeccancyActivity;
import com.belleto.youcab.util.CommonUtils;

import java.util.ArrayList;

public class PeccancyListActivity extends BaseActivity implements PeccancyRecordListener{
    private View actionBack;
    private TextView actionTitle;

    private View selfPay;

    private RecyclerView recyclerView;

    private View failLayout;
    private TextView failTitle;
    private TextView failMessage;
    private View retryBtn;

    private View emptyLayout;

    private TextView customerService;

    private PeccancyListAdapter peccancyListAdapter;

    /**
     * Binds views and click handlers by id, so it must run after setContentView has inflated the
     * layout.
     */
    private void initLayout(){
        actionBack = this.findViewById(R.id.action_back);
        actionTitle = (TextView) this.findViewById(R.id.action_title);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeccancyListActivity.this.finish();
            }
        });
        actionTitle.setText(getString(R.string.peccancy_list_title));

        // The self-pay entry opens the payment screen without passing any data.
        selfPay = this.findViewById(R.id.self_pay);
        selfPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PeccancyListActivity.this, PayPeccancyActivity.class);
                PeccancyListActivity.this.startActivity(intent);
            }
        });

        recyclerView = (RecyclerView)this.findViewById(R.id.peccancy_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        failLayout = this.findViewById(R.id.failed_layout);
        failTitle = (TextView) this.findViewById(R.id.failed_title);
        failMessage = (TextView) this.findViewById(R.id.failed_message);
        retryBtn = this.findViewById(R.id.btn_retry);
        // Retry shows the waiting dialog again, and the success or fail callback of the new query
        // dismisses it; the listener is still set from onCreate, so no re-registration is needed.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeccancyListActivity.this.showWaitingDialog();
                PeccancyRecordManager.getInstance().queryPeccancyList();
            }
        });

        emptyLayout = this.findViewById(R.id.empty_layout);
        // The action bar's right slot is made visible and reused as a customer-service link.
        customerService = (TextView) this.findViewById(R.id.action_right);
        customerService.setVisibility(View.VISIBLE);
        customerService.setText(R.string.contact_customer_service_text);
        customerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showCustomerServiceDialog(PeccancyListActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_peccancy_record);

        initLayout();

        showWaitingDialog();

        // The listener is set before the query is submitted so the response can reach this
        // activity.
        PeccancyRecordManager.getInstance().setListener(this);
        PeccancyRecordManager.getInstance().queryPeccancyList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release only clears the manager's listener; a response still pending afterwards is
        // dropped by the manager's null check.
        PeccancyRecordManager.getInstance().release();
    }

    @Override
    public void onQueryPeccancyFail(final String errorCode) {
        // runOnUiThread moves the view changes onto the main thread, since the callback may arrive
        // on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PeccancyListActivity.this.dismissWaitingDialog();
                // Failure hides the list and the empty layout.
                PeccancyListActivity.this.failLayout.setVisibility(View.VISIBLE);
                PeccancyListActivity.this.recyclerView.setVisibility(View.GONE);
                PeccancyListActivity.this.emptyLayout.setVisibility(View.GONE);
                // "666" marks a network failure, anything else a server error
                if(errorCode.equals("666")){
                    PeccancyListActivity.this.failTitle.setText(R.string.net_failed_title);
                    PeccancyListActivity.this.failMessage.setText(R.string.net_failed_desc_text);
                }else {
                    PeccancyListActivity.this.failTitle.setText(R.string.server_failed_title);
                    PeccancyListActivity.this.failMessage.setText(R.string.server_failed_desc_text);
                }
            }
        });
    }

    @Override
    public void onQueryPeccancySuccess(final ArrayList<OffenceRecord> records) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PeccancyListActivity.this.dismissWaitingDialog();
                if(records != null && records.size() > 0) {
                    peccancyListAdapter = new PeccancyListAdapter(records);
                    PeccancyListActivity.this.recyclerView.setVisibility(View.VISIBLE);
                    PeccancyListActivity.this.failLayout.setVisibility(View.GONE);
                    PeccancyListActivity.this.emptyLayout.setVisibility(View.GONE);
                    recyclerView.setAdapter(peccancyListAdapter);
                }else{
                    PeccancyListActivity.this.recyclerView.setVisibility(View.GONE);
                    PeccancyListActivity.this.failLayout.setVisibility(View.GONE);
                    PeccancyListActivity.this.emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
