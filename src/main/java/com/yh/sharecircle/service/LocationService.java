/*
 * Runs a started Android service that gets the device position through the AMap location client,
 * saves it with Hawk and reports progress over EventBus. Each start command destroys any earlier
 * client, builds a new one with the default options, starts it and posts START. The listener's
 * callback stores latitude, longitude and timestamp on success, posts SUCCESS or FAIL, and then
 * stops the client. ifGoLocation reads those stored values so callers can decide whether to start
 * the service again.
 */
package com.yh.sharecircle.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.orhanobut.hawk.Hawk;
import com.yh.sharecircle.event.LocationEvent;

import org.greenrobot.eventbus.EventBus;

//定位
public class LocationService extends Service {
    private Handler handler = new Handler();
    /**
     * Holds the latest successful fix; only the listener writes it, just before its coordinates
     * are saved.
     */
    private LatLonPoint searchLatlonPoint;
    //定位服务类
    private AMapLocationClient locationClient = null;
    //定位参数
    private AMapLocationClientOption locationOption = null;
    /**
     * Freshness window in milliseconds: 30 * 1000 = 30000, so a stored fix at least 30 seconds old
     * counts as stale in ifGoLocation.
     */
    private static long DEFAULT_TIME = 30 * 1000;

    /**
     * Starting the service while it already runs delivers another onStartCommand, which restarts
     * location with a fresh client.
     */
    public static void startLocation(Context context) {
        Intent it = new Intent(context, LocationService.class);
        context.startService(it);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the client so that no listener callbacks arrive after the service is gone.
        destroyLocation();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command builds a fresh client; the previous one, if any, is destroyed first.
        destroyLocation();
        initLocation();
        startLocation();
        EventBus.getDefault().post(new LocationEvent(LocationEvent.START));
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true when a new fix is needed: either stored coordinate still reads "0", the default
     * when nothing was saved, or the fix is at least DEFAULT_TIME old. Example: with no saved
     * time, the default 2L makes the elapsed time nearly the whole current epoch millis, far above
     * 30000, so the result is true.
     */
    public static boolean ifGoLocation() {
        String latitude = Hawk.get(LocationEvent.LATITUDE, "0");
        String longitude = Hawk.get(LocationEvent.LONGITUDE, "0");
        long location_time = Hawk.get(LocationEvent.LOCATION_TIME, 2L);
        Log.d("LocationService", "(System.currentTimeMillis() - location_time):" + (System.currentTimeMillis() - location_time));
        Log.d("LocationService", "latitude:" + latitude);
        Log.d("LocationService", "longitude:" + longitude);
        return latitude.equals("0") || longitude.equals("0") || (System.currentTimeMillis() - location_time) >= DEFAULT_TIME;
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        Log.d("LocationService", "初始化");
        //初始化client;
        locationClient = new AMapLocationClient(this);
        // The option object is kept in a field so that destroyLocation clears it together with the
        // client.
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        // The 2000 ms interval matters only until the first callback, because the listener stops
        // the client after one result.
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // This setter is static, so the protocol is set on the option class rather than on
        // mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        return mOption;
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        Log.d("LocationService", "开始");
        locationClient.startLocation();
    }

    /**
     * Every callback, whether it succeeds or fails, ends by stopping the client, so location stops
     * after the first result.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                Log.d("LocationService", "location.getErrorCode():" + amapLocation.getErrorCode());
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    //定位成功回调信息，设置相关消息
                    searchLatlonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // Coordinates are saved as strings because ifGoLocation reads them back as
                    // strings and compares them with "0".
                    Hawk.put(LocationEvent.LATITUDE, "" + searchLatlonPoint.getLatitude());
                    Hawk.put(LocationEvent.LONGITUDE, "" + searchLatlonPoint.getLongitude());
                    // ifGoLocation measures this saved time against DEFAULT_TIME.
                    Hawk.put(LocationEvent.LOCATION_TIME, System.currentTimeMillis());
                    EventBus.getDefault().post(new LocationEvent(LocationEvent.SUCCESS));
                    // Stopping, not destroying, leaves the client for destroyLocation to release
                    // on the next start or in onDestroy.
                    stopLocation();
                } else {
                    //失败
                    EventBus.getDefault().post(new LocationEvent(LocationEvent.FAIL));
                    stopLocation();
                }
            } else {
                // 失败
                EventBus.getDefault().post(new LocationEvent(LocationEvent.FAIL));
                stopLocation();
            }

        }
    };

    /**
     * 停止定位
     */
    private void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // The null check lets this run when no client exists yet, as on the first onStartCommand.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            // Clearing both fields means later calls find nothing to destroy and do nothing.
            locationClient = null;
            locationOption = null;
        }
    }
}
