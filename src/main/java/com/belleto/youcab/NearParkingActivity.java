/*
 * Lists parking places near the last known position and opens a detail screen for the one tapped.
 * onCreate inflates the layout and wires the row click. Each onStart sends a NearbyParkingRequest
 * built from MainActivity.mCurrentLatLng. A successful reply swaps in a new NearParkingAdapter on
 * the UI thread. The chosen ParkingInfo is handed to ParkingDetailActivity through the static
 * field mSelectedParkingInfo, not through the Intent.
 */
package com.belleto.youcab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belleto.youcab.api.model.NearbyParkingResult;
import com.belleto.youcab.api.model.ParkingInfo;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.NearbyParkingRequest;
import com.belleto.youcab.request.RequestDispatcher;

import java.util.ArrayList;

public class NearParkingActivity extends BaseActivity{
    private TextView actionTitle;
    private ImageView actionBack;
    private ListView mList;
    private NearParkingAdapter mNearPakingAdapter;
    /**
     * This is the same list object the current adapter shows, so a clicked row position indexes it
     * directly.
     */
    private ArrayList<ParkingInfo> parkingInfos;
    /**
     * Static, so it outlives this activity and keeps the last tapped place until another tap
     * overwrites it.
     */
    public static ParkingInfo mSelectedParkingInfo;

    private void initLayout() {
        actionBack = (ImageView) findViewById(R.id.action_back);
        actionTitle = (TextView) findViewById(R.id.action_title);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionTitle.setText(getString(R.string.near_parking_title));
        mList = (ListView) findViewById(R.id.lv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_parking);
        initLayout();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after a successful reply has set both the adapter and
                // parkingInfos, so a click always finds a list.
                mSelectedParkingInfo = parkingInfos.get(position);
                Intent intent = new Intent(NearParkingActivity.this, ParkingDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("NearParkingActivity.onStart() mCurrentLatLng = " + MainActivity.mCurrentLatLng);
        // With no known position, the request uses (0,0). That value is written back into
        // MainActivity's shared field, so other readers of it see the same fallback.
        if (MainActivity.mCurrentLatLng == null)
            MainActivity.mCurrentLatLng = new LatLng(0,0);
        // Runs on every onStart, so coming back from the detail screen fetches the list again.
        RequestDispatcher.submit(new NearbyParkingRequest(MainActivity.mCurrentLatLng.latitude, MainActivity.mCurrentLatLng.longitude, new ResponseCallback<NearbyParkingResult>() {
            @Override
            public void onResponse(ApiRequest request, NearbyParkingResult response, ApiError error) {
                // Only code "0" replaces the list. Any other code, or a failed request, leaves
                // whatever list is already shown.
                if (error.getResultCode() == ResultCode.SUCCESS && response.getCode().equals("0")) {
                    parkingInfos = response.getParkingList();
                    mNearPakingAdapter = new NearParkingAdapter(parkingInfos);
                    // The adapter is attached on the UI thread because the callback may arrive on
                    // another thread. If it is already on the UI thread, runOnUiThread runs the
                    // block at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mList.setAdapter(mNearPakingAdapter);
                        }
                    });
                }
            }
        }));
    }
}
