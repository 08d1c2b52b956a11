/*
 * Lets the user pick a place to attach to a post from the points around the position stored in
 * Hawk. If LocationService asks for a new fix, it starts one and waits for a LocationEvent on the
 * main thread: success runs the search, and failure shows a tip. The AMap search covers 1000
 * metres around the point, and its results follow a city row built from the first result. A tap
 * returns that row's title under LOCATION_TITLE with RESULT_OK and closes the screen.
 */
package com.yh.sharecircle.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;
import com.yh.sharecircle.event.LocationEvent;
import com.yh.sharecircle.service.LocationService;
import com.yh.sharecircle.ui.home.adapter.LocationAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The places around my last position, from AMap's search, to attach to a post. Row 0 "不显示位置"
 * attaches none; row 1 is the city. A stale position is renewed through LocationService first.
 * The chosen title goes back as LOCATION_TITLE.
 */
public class LocationActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    public static final String NO_LOCATION = "不显示位置";
    private final List<PoiItem> poiItems = new ArrayList<>();
    private LocationAdapter adapter;
    private TextView location_tip_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        location_tip_tv = findViewById(R.id.location_tip_tv);
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // Row 0 is added before any search, so the no-location choice stays available even if
        // locating or searching fails.
        poiItems.add(new PoiItem("", null, NO_LOCATION, ""));
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LocationAdapter(poiItems);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter a, View view, int position) {
                setResult(RESULT_OK, new Intent().putExtra("LOCATION_TITLE", poiItems.get(position).getTitle()));
                closeActivity();
            }
        });
        // Registers before startLocation so an early LocationEvent is not missed. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        if (LocationService.ifGoLocation()) {
            location_tip_tv.setText("正在定位...");
            LocationService.startLocation(this);
        } else {
            searchNearby();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        if (LocationEvent.SUCCESS.equals(event.getType())) {
            searchNearby();
        } else if (LocationEvent.FAIL.equals(event.getType())) {
            location_tip_tv.setText("定位失败，无法获取附近的位置");
        }
    }

    private void searchNearby() {
        location_tip_tv.setText("正在搜索附近的位置...");
        // Coordinates are stored as strings. With none stored, the point falls back to 0,0.
        LatLonPoint point = new LatLonPoint(Double.parseDouble(Hawk.get(LocationEvent.LATITUDE, "0")),
                Double.parseDouble(Hawk.get(LocationEvent.LONGITUDE, "0")));
        // Empty query strings leave the bound below as the search's filter.
        PoiSearch search = new PoiSearch(this, new PoiSearch.Query("", "", ""));
        // A 1000-metre radius around the stored point.
        search.setBound(new PoiSearch.SearchBound(point, 1000));
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // A failure code, a null result or an empty list shows an error tip and leaves the
        // no-location row as the only choice.
        if (code != AMapException.CODE_AMAP_SUCCESS || result == null || result.getPois() == null || result.getPois().isEmpty()) {
            location_tip_tv.setText("无法获取附近的位置");
            return;
        }
        location_tip_tv.setVisibility(View.GONE);
        // The city row takes the first result's city name as both its title and its city, so
        // picking it returns the city name.
        PoiItem city = new PoiItem("", null, result.getPois().get(0).getCityName(), "");
        city.setCityName(result.getPois().get(0).getCityName());
        poiItems.add(city);
        // Results are appended after the city row, giving the order: no location, city, then
        // AMap's results.
        poiItems.addAll(result.getPois());
        adapter.notifyDataSetChanged();
    }

    /**
     * Left empty, since this screen runs area searches.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {
    }
}
