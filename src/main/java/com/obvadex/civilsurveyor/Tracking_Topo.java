/*
 * Records a surveyed point by averaging GNSS fixes. The activity listens to GPS location updates
 * and shows each fix as latitude, longitude and antenna-corrected height. While a run is active,
 * it also converts each fix to plane coordinates and then to the site grid defined by two stored
 * base points. Pressing the OK button toggles the run through changeButton, which loads the base
 * points, clears the running totals and requests updates. Each fix in a run feeds getAverage, and
 * when the count reaches the target, RecNewRow writes the point to the coordinates table and the
 * run ends. Form values persist in the shared preferences taken from MainActivity, and pausing
 * stops both the updates and the run.
 */
package com.obvadex.civilsurveyor;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Tracking_Topo extends AppCompatActivity implements LocationListener {
    /**
     * Preferences object taken from MainActivity; it holds the form values, base point names,
     * zone, ellipsoid, scale and rotation settings read here.
     */
    private SharedPreferences p_sp;

    /**
     * Static handle opened in onCreate and closed in onDestroy; it is used for base point lookups
     * and for writing the coordinates table.
     */
    static SQLiteDatabase db;
    private EditText editText;
    private TextView tv;
    private Button btn;
    /**
     * Row id of an existing point with the name being recorded, or negative when there is none;
     * RecNewRow sets it before each write and clears it after an update.
     */
    private Long editid;

    LocationManager locationManager;
    /**
     * Base point data from calc.ptnameGetdata for the names stored under gnss_ptn0 and gnss_ptn1,
     * passed to Move_Rotate_ScalePt for every fix in a run; reloaded when a run starts and on
     * resume.
     */
    private String[] s_pt0;
    private String[] s_pt1;
    /**
     * Running sums of the formatted N, E and Z values during a run; once the target count is
     * reached, getAverage replaces them with the means.
     */
    private double[] dbl_ttl_nez = {0.0, 0.0, 0.0};
    /**
     * Same as the N/E/Z totals, for the displayed latitude, longitude and corrected height.
     */
    private double[] dbl_ttl_latlon = {0.0, 0.0, 0.0};
    /**
     * Sum, then mean, of the reported accuracy values.
     */
    private double dbl_ttl_cdt = 0.0;

    /**
     * True while an averaging run is active; only then are fixes transformed, averaged and
     * recorded.
     */
    private boolean flg_start = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_topo);
        p_sp = MainActivity.sp;

        // readValues must run after setContentView, since it fills the form views from
        // preferences.
        readValues();

        // Opened before any lookup; the base point reads in changeButton and onResume depend on
        // it.
        db = new DBHelper(getApplicationContext()).getWritableDatabase();

        btn = findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // changeButton returns the new state.
                    flg_start = changeButton(flg_start);
                } catch (Exception e) {
                }
            }
        });

        btn = findViewById(R.id.btn_input);
        btn.setVisibility(View.INVISIBLE);  // invisible

        // The result views stay hidden until a run starts.
        gpsShow(View.INVISIBLE);

        // Request code 1000 is matched in onRequestPermissionsResult, which calls locationStart
        // once the user grants access.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 許可を求めるメソッドを実行
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 1000);
        }else{
            // 許可が得られていたので、初期処理
            locationStart();
        }

    }

    // start, button change
    private boolean changeButton(boolean flg_start){
        // The target count comes from the count field; text that is not an integer leaves it at 0,
        // so it is rejected like any non-positive count.
        int target_cnt = 0;
        tv = findViewById(R.id.editText_cnt);
        String current_string = tv.getText().toString();
        try {
            target_cnt = Integer.parseInt(current_string);
        } catch (NumberFormatException e) {
        }
        // A bad count always yields false, so an active run is stopped and a new one is not
        // started, while the button and totals are left as they are.
        if (target_cnt <= 0) {
            ToastShow(getText(R.string.msg_cnt_error).toString(), Toast.LENGTH_SHORT);
            return false;
        }

        // The button switches to its end state before the permission check, and flg_start becomes
        // true even without location permission, in which case no base points are loaded and no
        // updates are requested.
        if (!flg_start) {
            // start
            btn = findViewById(R.id.btn_ok);
            btn.setText(getText(R.string.btn_gnss_end));
            btn.setBackgroundColor(ContextCompat.getColor(this, R.color.magenta));

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gpsShow(View.VISIBLE);
                // Saving first persists the target count and antenna height entered for this run.
                saveValues();

                String s_ptn0 = p_sp.getString("gnss_ptn0", "");
                String s_ptn1 = p_sp.getString("gnss_ptn1", "");

                //下底点・上底点
                s_pt0 = calc.ptnameGetdata(s_ptn0, db);
                s_pt1 = calc.ptnameGetdata(s_ptn1, db);

                // 累計値初期化
                dbl_ttl_nez = new double[]{0.0, 0.0, 0.0};
                dbl_ttl_latlon = new double[]{0.0, 0.0, 0.0};
                dbl_ttl_cdt = 0.0;
                // 回数表示クリア
                tv = findViewById(R.id.tv_cnt_now_val);
                tv.setText("0");
                try {
                    // Updates come every 1000 ms with a near-zero minimum distance, so fixes
                    // arrive by time even when the device does not move; errors are swallowed,
                    // e.g. when locationStart never assigned locationManager.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.00000001f, this);
                } catch (Exception e) {
                }
            }
            flg_start = true;
        }else {
            // end
            btn = findViewById(R.id.btn_ok);
            btn.setText(getText(R.string.btn_gnss_start));
            btn.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBtnBack));

            // 累計値初期化
            dbl_ttl_nez = new double[]{0.0, 0.0, 0.0};
            dbl_ttl_latlon = new double[]{0.0, 0.0, 0.0};
            dbl_ttl_cdt = 0.0;
            // 回数表示クリア
            tv = findViewById(R.id.tv_cnt_now_val);
            tv.setText("0");
            gpsShow(View.INVISIBLE);
            flg_start = false;
        }
        return flg_start;
    }

    /**
     * Shows or hides the eight result views together; it is called with VISIBLE, INVISIBLE and
     * GONE.
     */
    private void gpsShow(int mode){
        tv = findViewById(R.id.tv_n);
        tv.setVisibility(mode);
        tv = findViewById(R.id.tv_e);
        tv.setVisibility(mode);
        tv = findViewById(R.id.tv_z);
        tv.setVisibility(mode);
        tv = findViewById(R.id.tv_lat);
        tv.setVisibility(mode);
        tv = findViewById(R.id.tv_lon);
        tv.setVisibility(mode);
        tv = findViewById(R.id.tv_gnss_z);
        tv.setVisibility(mode);
        tv = findViewById(R.id.tv_cnt_now);
        tv.setVisibility(mode);
        tv = findViewById(R.id.tv_cnt_now_val);
        tv.setVisibility(mode);
    }

    /**
     * Gets the location service and opens the location settings screen when GPS is off. If fine
     * location is granted, it resets the fix views to placeholders and starts GPS updates;
     * otherwise it asks again with code 1000 and returns.
     */
    private void locationStart() {
        // ロケーションマネージャーのインスタンスを取得する
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null ||
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPSを設定するように促す
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The settings screen is opened without waiting for the user's choice; the method goes
            // on at once.
            startActivity(settingsIntent);
        }

        // 「位置情報の利用の許可」の選択結果を確認する
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) { // 許可が得られていない場合
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);/* リクエストコード */
            ToastShow("debug;checkSelfPermission false", Toast.LENGTH_LONG);
            return;
        }

        tv = findViewById(R.id.tv_lat);
        tv.setText("***.********");
        tv = findViewById(R.id.tv_lon);
        tv.setText("***.********");
        tv = findViewById(R.id.tv_gnss_z);
        tv.setText("***.******");
        tv = findViewById(R.id.tv_cdt_val);
        tv.setText(getString(R.string.val_gnss_cdt));

        //位置更新をリクエスト,最小時間, 最小距離, LocationListener
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.00000001f, this);
    }

    @Override
    // ユーザーの対応(ダイアログを表示し、ユーザーが選択した後の処理)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 1000 is handled; grantResults[0] is the single fine location
        // permission that was requested.
        if (requestCode == 1000) {
            // 例：許可をリクエストした際に設定したリクエストコード
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 設定ダイアログで許可された場合のみ位置情報を起動する
                locationStart();
            } else {
                // 許可されなかった場合の処理
                ToastShow("GPS-location Failed", Toast.LENGTH_SHORT);
                // On denial, the result views are removed from the layout with GONE.
                gpsShow(View.GONE);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only OUT_OF_SERVICE is reported; other status values are ignored.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                ToastShow("debug;LocationProvider.OUT_OF_SERVICE", Toast.LENGTH_LONG);
                break;
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix updates the display, whether or not a run is started. Height is shown minus
        // the antenna height ("PH"). A fix that arrives while the antenna height is not a number
        // is skipped.
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        double height = location.getAltitude();

        // 表示用
        tv = findViewById(R.id.editText_ah);
        String s_ah = tv.getText().toString();
        double ah;
        try {
            ah = Double.parseDouble(s_ah);
        } catch (NumberFormatException e) {
            return;
        }
        tv = findViewById(R.id.tv_lat);
        tv.setText(calc.dbl2DecimalStr8(lat));
        tv = findViewById(R.id.tv_lon);
        tv.setText(calc.dbl2DecimalStr8(lon));
        tv = findViewById(R.id.tv_gnss_z);
        // Example: an altitude of 52.3456 with an antenna height of 1.500 is shown as 50.8456.
        tv.setText(calc.dbl2DecimalStr4(height - ah));


        tv = findViewById(R.id.tv_cdt_val);
        String s_cdt = calc.flt2DecimalStr6(location.getAccuracy());
        tv.setText(s_cdt);

        String ellipsoid = p_sp.getString("ellipsoid", "WGS84");
        // Plane coordinates are computed from lat/lon in the zone and ellipsoid stored in
        // preferences, which default to "47" and "WGS84"; the first two elements go on to
        // Move_Rotate_ScalePt.
        double[] ne = CoordinateConvert.LatLon2NE(lat, lon, p_sp.getString("zone", "47"), ellipsoid);
        if (flg_start) {
            // 移動          PHより(ah)
            try {
                // Moves, rotates and scales the plane point into the grid defined by the two base
                // points; any exception from here on lands in the catch below.
                double[] nez = CoordinateConvert.Move_Rotate_ScalePt(ne[0], ne[1], (height - ah), s_pt0, s_pt1, db);
                tv = findViewById(R.id.tv_n);
                tv.setText(calc.dbl2DecimalStr4(nez[0]));
                tv = findViewById(R.id.tv_e);
                tv.setText(calc.dbl2DecimalStr4(nez[1]));
                tv = findViewById(R.id.tv_z);
                tv.setText(calc.dbl2DecimalStr4(nez[2]));

                // Lat, lon and height are read back from the views, so they are averaged as the
                // formatted text shown, and the height already has the antenna height removed.
                tv = findViewById(R.id.tv_lat);
                String s_lat = tv.getText().toString();
                tv = findViewById(R.id.tv_lon);
                String s_lon = tv.getText().toString();
                tv = findViewById(R.id.tv_gnss_z);
                String s_height = tv.getText().toString();
                tv = findViewById(R.id.editText_cnt);
                String cnt = tv.getText().toString();
                tv = findViewById(R.id.tv_cnt_now_val);
                String cnt_now = tv.getText().toString();

                // N, E and Z are likewise averaged from their formatted strings rather than from
                // the raw doubles.
                String s_n = calc.dbl2DecimalStr4(nez[0]);
                String s_e = calc.dbl2DecimalStr4(nez[1]);
                String s_z = calc.dbl2DecimalStr4(nez[2]);


                // Adds this fix to the totals and returns the new count, or 0 when parsing fails
                // or the count has passed the target.
                int cnt_new = getAverage(s_n, s_e, s_z,
                        s_lat, s_lon, s_height,
                        cnt, cnt_now, s_cdt);

                // Equality means getAverage has just replaced the totals with means, so the values
                // formatted below are averages.
                if (Integer.parseInt(cnt) == cnt_new) {
                    s_n = calc.dbl2DecimalStr4(dbl_ttl_nez[0]);
                    s_e = calc.dbl2DecimalStr4(dbl_ttl_nez[1]);
                    s_z = calc.dbl2DecimalStr4(dbl_ttl_nez[2]);
                    s_lat = calc.dbl2DecimalStr8(dbl_ttl_latlon[0]);
                    s_lon = calc.dbl2DecimalStr8(dbl_ttl_latlon[1]);
                    s_height = calc.dbl2DecimalStr4(dbl_ttl_latlon[2]);
                    String s_info07 = calc.dbl2DecimalStr4(dbl_ttl_cdt);

                    // Stored as degrees + minutes/100 + seconds/10000, followed by ";" and the mean
                    // accuracy. For example, 5° 30' 15" gives 5.3015; the degrees' sign applies to
                    // the whole angle.
                    double rot_dd = Double.parseDouble(p_sp.getString("gnss_dd", "0"));
                    double rot_mm = Double.parseDouble(p_sp.getString("gnss_mm", "0")) / 100;
                    double rot_ss = Double.parseDouble(p_sp.getString("gnss_ss", "0")) / 10000;
                    s_cdt = calc.dbl2DecimalStr4(rot_dd + Math.copySign(rot_mm + rot_ss, rot_dd));
                    s_cdt = s_cdt + ";" + s_info07;
                    // The point is saved under the name in the new-name field, together with the
                    // antenna height text, the base point names and the scale.
                    RecNewRow(((EditText) findViewById(R.id.aCmpTV_newname)).getText().toString(),
                            s_n, s_e, s_z,
                            s_ah,
                            p_sp.getString("gnss_ptn0", ""),
                            p_sp.getString("gnss_ptn1", ""),
                            p_sp.getString("gnss_scale", "1.000000"),
                            s_cdt,
                            s_lat, s_lon, s_height
                    );
                }
                // 回数表示
                tv.setText(String.valueOf(cnt_new));
            } catch (Exception e) {
                // Any exception in the run, including a count field that is not an integer, shows
                // placeholders and then ends the run through changeButton(true).
                tv = findViewById(R.id.tv_n);
                tv.setText("******.****");
                tv = findViewById(R.id.tv_e);
                tv.setText("******.****");
                tv = findViewById(R.id.tv_z);
                tv.setText("*****.****");
                tv = findViewById(R.id.tv_lat);
                tv.setText("****.********");
                tv = findViewById(R.id.tv_lon);
                tv.setText("****.********");
                tv = findViewById(R.id.tv_gnss_z);
                tv.setText("*****.****");
                flg_start = changeButton(true);
            }
        }
    }

    //平均処理
    private int getAverage(String s_n, String s_e, String s_z,
                           String s_lat, String s_lon, String s_height,
                           String s_target_cnt, String s_cnt_now,
                           String s_cdt){
        // Returns 0 unless the fix is counted; a parse error reaches the empty catch with the
        // totals unchanged.
        int rtn = 0;
        try{
            // The next count is the displayed current count plus one, so tv_cnt_now_val carries
            // the count from fix to fix.
            int cnt_now = Integer.parseInt(s_cnt_now) + 1;
            double ttl_n = dbl_ttl_nez[0] + Double.parseDouble(s_n);
            double ttl_e = dbl_ttl_nez[1] + Double.parseDouble(s_e);
            double ttl_z = dbl_ttl_nez[2] + Double.parseDouble(s_z);
            double ttl_lat = dbl_ttl_latlon[0] + Double.parseDouble(s_lat);
            double ttl_lon = dbl_ttl_latlon[1] + Double.parseDouble(s_lon);
            double ttl_height = dbl_ttl_latlon[2] + Double.parseDouble(s_height);
            double ttl_cdt = dbl_ttl_cdt + Double.parseDouble(s_cdt);


            // Below the target only the sums are kept; they are stored only after all seven values
            // have parsed.
            if (Integer.parseInt(s_target_cnt) > cnt_now) {
                // まだ平均処理未達の場合は、ttlsだけ集計
                dbl_ttl_nez = new double[]{ttl_n, ttl_e, ttl_z};
                dbl_ttl_latlon = new double[]{ttl_lat, ttl_lon, ttl_height};
                dbl_ttl_cdt = ttl_cdt;
            } else if (Integer.parseInt(s_target_cnt) == cnt_now) {
                // n, e, z
                double[] mean_nez = {0.0, 0.0, 0.0};
                // Example: with a target of 3 and N values 10.0, 10.2 and 10.4, the sum reaches
                // 30.6 on the third fix and is stored as the mean 10.2.
                mean_nez[0] = ttl_n / cnt_now;
                mean_nez[1] = ttl_e / cnt_now;
                mean_nez[2] = ttl_z / cnt_now;
                dbl_ttl_nez = mean_nez;

                // lat, lon, height
                double[] mean_latlon = {0.0, 0.0, 0.0};
                mean_latlon[0] = ttl_lat / cnt_now;
                mean_latlon[1] = ttl_lon / cnt_now;
                mean_latlon[2] = ttl_height / cnt_now;
                dbl_ttl_latlon = mean_latlon;

                dbl_ttl_cdt = ttl_cdt / cnt_now;
            } else if (Integer.parseInt(s_target_cnt) < cnt_now) {
                // Once past the target, 0 is returned and the totals are left as they are.
                return rtn;
            }
            rtn = cnt_now;
        }catch(Exception ex) {}
        return rtn;
    }

    /**
     * Writes one point to the coordinates table, updating the row that already has this name or
     * inserting a new one, then prepares the form for the next point and ends the run.
     */
    private void RecNewRow(String ptname, String n, String e, String z, String info01,
                           String info02, String info03, String info04, String info05,
                           String s_lat, String s_lon, String s_height) {

        ContentValues cv = new ContentValues(); //生成

        // A negative id means no row has this name.
        editid = calc.ptnameGetid(ptname, db);//SELECT

        // info01 holds the antenna height, info02 and info03 the base point names, info04 the
        // scale, info05 the rotation angle and accuracy, and info06 to info08 the mean lat, lon and
        // height.
        cv.put("ptname", ptname);
        cv.put("n", n);
        cv.put("e", e);
        cv.put("z", z);
        cv.put("info01", info01);
        cv.put("info02", info02);
        cv.put("info03", info03);
        cv.put("info04", info04);
        cv.put("info05", info05);
        cv.put("info06", s_lat);
        cv.put("info07", s_lon);
        cv.put("info08", s_height);

        if(editid < 0){
            db.insert("coordinates", null, cv);
            ToastShow(getString(R.string.added), Toast.LENGTH_SHORT);
        }else {
            String whereClause = "_id = ?";
            String whereArgs[] = {editid.toString()};
            db.update("coordinates", cv, whereClause, whereArgs);
            // Cleared after use; each call looks the id up afresh.
            editid = null;
            ToastShow(getString(R.string.updated), Toast.LENGTH_SHORT);
        }

        // 名称を自動設定
        editText = findViewById(R.id.aCmpTV_newname);
        // The name field is replaced with calc.getPtnamePls of the saved name, ready for the next
        // point.
        editText.setText(calc.getPtnamePls(ptname));

        // 平均カウント初期化
        tv = findViewById(R.id.tv_cnt_now_val);
        tv.setText("0");

        // Ends the run; the saveValues call after it persists the new name.
        flg_start = changeButton(true);

        saveValues();
    }

    private void ToastShow(String msg, int i) {
        Toast.makeText(this, msg,
                i).show();
    }

    @Override
    protected void onPause() {
        // Leaving the screen saves the form and stops updates; locationremoveUpdates also ends any
        // active run, so an unfinished average is discarded.
        super.onPause();
        saveValues();
        locationremoveUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveValues();
        locationremoveUpdates();

    }
    @Override
    protected void onResume() {
        // Also runs after onCreate. It reloads the base points and resets the totals but leaves
        // flg_start unchanged, so after a pause the run stays stopped until the button is pressed.
        super.onResume();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            String s_ptn0 = p_sp.getString("gnss_ptn0", "");
            String s_ptn1 = p_sp.getString("gnss_ptn1", "");

            //下底点・上底点
            s_pt0 = calc.ptnameGetdata(s_ptn0, db);
            s_pt1 = calc.ptnameGetdata(s_ptn1, db);

            // 累計値初期化
            dbl_ttl_nez = new double[]{0.0, 0.0, 0.0};
            dbl_ttl_latlon = new double[]{0.0, 0.0, 0.0};
            dbl_ttl_cdt = 0.0;
            // 回数表示クリア
            tv = findViewById(R.id.tv_cnt_now_val);
            tv.setText("0");
            try {
                // Errors are swallowed, e.g. when locationStart never assigned locationManager.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.00000001f, this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the static database opened in onCreate.
        db.close();
    }

    /**
     * Resets the fix views to placeholders, unregisters this listener and ends the run; failures
     * while unregistering are ignored, but the run is still ended.
     */
    private void locationremoveUpdates(){
        try{
            tv = findViewById(R.id.tv_lat);
            tv.setText("***.********");
            tv = findViewById(R.id.tv_lon);
            tv.setText("***.********");
            tv = findViewById(R.id.tv_gnss_z);
            tv.setText("***.******");
            tv = findViewById(R.id.tv_cdt_val);
            tv.setText(getString(R.string.val_gnss_cdt));

            locationManager.removeUpdates(this);
        }catch(Exception e){}
        // With an invalid count, changeButton shows its error toast here as well.
        flg_start = changeButton(true);
    }

    /**
     * Defaults are an empty name, an antenna height of "0.000" and a target count of "3".
     */
    private void readValues() {
        editText = findViewById(R.id.aCmpTV_newname);
        editText.setText(p_sp.getString("newname", ""));
        editText = findViewById(R.id.editText_ah);
        editText.setText(p_sp.getString("PH", "0.000"));
        editText = findViewById(R.id.editText_cnt);
        editText.setText(p_sp.getString("gnss_cnt", "3"));

    }

    /**
     * Writes the three form fields back under the keys readValues uses.
     */
    private void saveValues() {
        SharedPreferences.Editor e = p_sp.edit();
        editText = findViewById(R.id.aCmpTV_newname);
        e.putString("newname", editText.getText().toString());
        editText = findViewById(R.id.editText_ah);
        e.putString("PH", editText.getText().toString());
        editText = findViewById(R.id.editText_cnt);
        e.putString("gnss_cnt", editText.getText().toString());

        e.apply();
        e.commit();
    }
}
