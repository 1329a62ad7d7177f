/*
 * Provides the shared screen of a paged record list and switches it between its list, empty and
 * failure states. onCreate takes the adapter from the subclass, points both the load-more row and
 * the retry button at loadPage, and calls loadPage once for the first page. The subclass reports
 * back by calling showRecords when a page arrives or showFailed on an error. Those two methods are
 * the only places that set the visibility of the state views.
 */
package com.belleto.youcab.record;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.R;

/**
 * A record list screen: one row per record, "load more" while there are more pages, and a failure
 * view whose retry asks for the same page again. Subclasses load the pages.
 */
public abstract class RecordListActivity extends BaseActivity {

    private ListView recordList;
    private View loadMore;
    private View failedLayout;
    private TextView failedTitle;
    private TextView failedMessage;
    private View emptyLayout;

    protected abstract int getTitleRes();

    protected abstract BaseAdapter getAdapter();

    /**
     * Asks for the next page, or the failed one again.
     */
    protected abstract void loadPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.action_title)).setText(getTitleRes());
        recordList = (ListView) findViewById(R.id.record_list);
        // getAdapter is called here and again in showRecords, so the subclass must return the same
        // adapter each time, ready before onCreate runs.
        recordList.setAdapter(getAdapter());
        failedLayout = findViewById(R.id.failed_layout);
        failedTitle = (TextView) findViewById(R.id.failed_title);
        failedMessage = (TextView) findViewById(R.id.failed_message);
        emptyLayout = findViewById(R.id.empty_layout);
        loadMore = findViewById(R.id.load_more);
        // Retry and load more share one listener because loadPage itself decides which page to ask
        // for.
        View.OnClickListener load = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        };
        loadMore.setOnClickListener(load);
        findViewById(R.id.btn_retry).setOnClickListener(load);
        // The first load starts only after every view is found, because a subclass may call
        // showRecords or showFailed straight from loadPage.
        loadPage();
    }

    /**
     * Shows the adapter's rows, or the empty view when it has none.
     */
    protected void showRecords(boolean hasMore) {
        // Refreshes the rows before the visibility changes, so what shows matches the adapter's
        // count.
        getAdapter().notifyDataSetChanged();
        boolean empty = getAdapter().getCount() == 0;
        failedLayout.setVisibility(View.GONE);
        recordList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        // hasMore alone decides the load-more row, so an empty list with hasMore still shows it.
        loadMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the list; "666" marks a network failure, anything else a server error.
     */
    protected void showFailed(String errorCode) {
        // For example, "666" shows the network failure texts, while "500" or null shows the server
        // ones.
        boolean netError = "666".equals(errorCode);
        recordList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadMore.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
        failedTitle.setText(netError ? R.string.net_failed_title : R.string.server_failed_title);
        failedMessage.setText(netError ? R.string.net_failed_desc_text : R.string.server_failed_desc_text);
    }
}
