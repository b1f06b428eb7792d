/*
 * Turns live GPS fixes into local survey coordinates and shows how far the current position is
 * from a design line, arc or circle. onCreate reads saved inputs, opens the database and starts
 * location updates once permission is granted. onResume loads two reference points named in
 * preferences. Each fix goes through onLocationChanged, which converts latitude and longitude to
 * grid north and east, shifts them with the reference points and passes the result to ShowAnswer,
 * which finds the nearest point on the element chosen by the intent's "keyword". The record button
 * saves the current point to the "coordinates" table after a confirmation dialog. onPause and
 * onStop save the typed inputs and stop updates.
 */
package com.obvadex.civilsurveyor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import static java.lang.Math.PI;
import static java.lang.Math.abs;

/**
 * The activity is its own LocationListener, so fixes arrive in onLocationChanged. The geometry and
 * result fields are static, so they outlive any single instance of the activity.
 */
public class Tracking_Result extends AppCompatActivity implements LocationListener {
    /**
     * Separates the lines of the confirmation dialog text in SetNewRow.
     */
    private String CRLF = System.getProperty("line.separator") ;
    private SharedPreferences p_sp;
    private Button btn;
    private TextView tv ;
    private EditText editText;
    private AutoCompleteTextView actextview;
    /**
     * s_now_ah is the antenna height text, read again on each fix and on each edit. s_now_cdt is
     * the accuracy text of the latest fix, stored inside info05.
     */
    private String s_now_ah, s_now_cdt;
    /**
     * Reference point records loaded in onResume and passed to every Move_Rotate_ScalePt call.
     */
    private String[] s_pt0, s_pt1 ;
    /**
     * Shared by the listeners, dialogs and text watcher. It is closed in onDestroy.
     */
    static SQLiteDatabase db; // Opened in onCreate of this class
    /**
     * A null value means the save inserts a row. Otherwise it holds the row _id to update and is
     * reset to null once the update is done.
     */
    private Long editid ;
    private Result_View rslt_view;
    private Location lastlocation;
    private String[] ptclm = new String[] {"ptname"};
    /**
     * Latitude, longitude and height of the latest fix as text, stored as info06 to info08.
     */
    private String[] s_now_latlon = new String[]{"0", "0", "0"};
    LocationManager locationManager;
    private String keyword = "";
    /**
     * The foot point on the design element, written by ShowAnswer. It keeps its old value when the
     * keyword matches no case.
     */
    public static double[] calc_pt = {0.0, 0.0, 0.0};
    /**
     * The current local N, E, Z, parsed back from the displayed text, so it carries the 4-decimal
     * rounding.
     */
    private static double[] now_pt = {0.0, 0.0, 0.0};
    /**
     * Distances along the element to its begin and end points. Only the ArcLine, LineLine and
     * spoffLine cases set them.
     */
    private static double dbl_dist2bp = 0.0;
    private static double dbl_dist2ep = 0.0;
    /**
     * Design geometry: circle centre and radius, and the line's begin and end points. This class
     * only reads them.
     */
    public static double[] center_pt = {0.0, 0.0, 0.0};
    public static double dbl_R = 0;
    public static double[] line_bp = {0.0, 0.0, 0.0};
    public static double[] line_ep = {0.0, 0.0, 0.0};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_result);
        // p_sp must be assigned before readValues, which reads from it.
        p_sp = MainActivity.sp;
        // Fills the name and antenna height fields from preferences before any listener can fire.
        readValues();
        //Open Database
        DBHelper mDbHelper = new DBHelper(getApplicationContext());
        db = mDbHelper.getWritableDatabase();

        btn = (Button)findViewById(R.id.btn_rec);
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    editText = (EditText)findViewById(R.id.editText_newname);
                    String ptname = editText.getText().toString();
                    // Locale.US keeps '.' as the decimal separator whatever the device locale is.
                    // For example, 123.45678 becomes "123.4568".
                    DecimalFormat df = new DecimalFormat("#####0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    String n = df.format(now_pt[0]);
                    String e = df.format(now_pt[1]);
                    String z = df.format(now_pt[2]);
                    String ptname01 = p_sp.getString("gnss_ptn0","");
                    String ptname02 = p_sp.getString("gnss_ptn1", "");
                    String scale_val = p_sp.getString("gnss_scale", "1.000000");
                    String gap_dir = "" ;
                    double dgap_dd;
                    // Builds an angle in DD.MMSS form: degrees plus minutes/100 plus
                    // seconds/10000. copySign gives the minutes and seconds the sign of the
                    // degrees. For example, dd=-12, mm=30, ss=15 gives -12 - 0.30 - 0.0015 =
                    // -12.3015. When dd is 0 the sum is positive.
                    dgap_dd = Double.parseDouble(p_sp.getString("gnss_dd","0"));
                    dgap_dd = dgap_dd + Math.copySign(Double.parseDouble(p_sp.getString("gnss_mm","0"))/100, dgap_dd);
                    dgap_dd = dgap_dd + Math.copySign(Double.parseDouble(p_sp.getString("gnss_ss","0"))/10000, dgap_dd);
                    gap_dir = "_ang_";
                    // The stored string is "_ang_" plus the angle text, then "_cdt_" plus the
                    // accuracy text of the last fix.
                    gap_dir += calc.dbl2DecimalStr4(dgap_dd);
                    gap_dir += "_cdt_" + s_now_cdt;

                    // SetNewRow stores these as info01 to info08 in order. gap_dir is the
                    // "_ang_..._cdt_..." string for info05.
                    SetNewRow(ptname, n, e, z, s_now_ah,
                            ptname01, ptname02,
                            scale_val, gap_dir,
                            s_now_latlon[0], s_now_latlon[1], s_now_latlon[2]);
                }catch (Exception e) {
                    // A bad number in the preferences, or a failure in SetNewRow, ends here with a
                    // long toast and nothing is saved.
                    ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_LONG);
                }
            }
        });

        btn = (Button)findViewById(R.id.btn_return);
        btn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        editText = (EditText)findViewById(R.id.editText_ah);
        // Recomputes Z and the offsets whenever the antenna height is edited.
        editText.addTextChangedListener(AHValHandler);

        // Request code 1000 is matched in onRequestPermissionsResult, which calls locationStart
        // when permission is granted.
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            // 請求使用 GPS 功能授權
            ActivityCompat.requestPermissions(
                    this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1000 );
        } else {
            // 開始使用 GPS
            locationStart();
        }
    }

    /**
     * Opens the location settings screen if GPS is off, checks permission again, puts placeholders
     * in the displays and then registers for GPS fixes.
     */
    private void locationStart() {
        // 取得系統定位服務
        locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // 檢查 GPS 有無開啟
        if ( locationManager == null || !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            // 使用 Intent 物件啟動設定程式來開啟 GPS 設定介面
            Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
            // startActivity does not wait, so the method still registers below. Fixes come once
            // the user enables GPS.
            startActivity( intent );
        }

        // 取得授權狀態，參數：Context物件、授權名稱（字串）
        int hasFine = ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION );
        // 確認授權
        if ( hasFine != PackageManager.PERMISSION_GRANTED ) {
            // 請求使用 GPS 功能授權
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000 );
            // Without permission it returns before registering. The grant callback calls this
            // method again.
            ToastShow("debug;checkSelfPermission false", Toast.LENGTH_LONG);
            return;
        }

        // Placeholders make clear no fix has arrived yet. ShowAnswer cannot parse them, so it
        // fails until real values replace them.
        tv = (TextView)findViewById(R.id.tv_n);
        tv.setText("***.********");
        tv = (TextView)findViewById(R.id.tv_e);
        tv.setText("***.********");
        tv = (TextView)findViewById(R.id.tv_z);
        tv.setText("***.******");
        tv = (TextView)findViewById(R.id.tv_cdt_val);
        tv.setText(getString(R.string.val_gnss_cdt));

        // 將「位置資訊提供者」設為「GPS」
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000, (float) 0.000000001, this );
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request issued with code 1000 is handled. Other codes are ignored.
        if (requestCode == 1000) {
            // 允許
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationStart();
            } else {
                ToastShow("GPS-location Failed", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only OUT_OF_SERVICE shows a message. Other statuses do nothing.
        switch ( status  ) {
            case LocationProvider.OUT_OF_SERVICE:
                ToastShow( "debug;LocationProvider.OUT_OF_SERVICE", Toast.LENGTH_LONG);
                // 當GPS或網路定位功能關閉時
                break;
        }
    }
    @Override
    public void onProviderEnabled(String provider) {}
    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onLocationChanged(Location location) {
        // Kept so AHValHandler can reuse the last altitude without waiting for a new fix.
        lastlocation = location;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double altitude = location.getAltitude();
        float accuracy = location.getAccuracy();
        tv = (TextView)findViewById(R.id.tv_cdt_val);
        // Location accuracy is in metres and is shown as text with six decimals.
        s_now_cdt = calc.flt2DecimalStr6(accuracy);
        tv.setText(s_now_cdt);
        tv = (TextView)findViewById(R.id.editText_ah);
        // Read on every fix, so the latest typed antenna height is always used.
        s_now_ah = tv.getText().toString();
        s_now_latlon[0] = calc.dbl2DecimalStr8(latitude);
        s_now_latlon[1] = calc.dbl2DecimalStr8(longitude);
        s_now_latlon[2] = calc.dbl2DecimalStr4(altitude);

        try {
            // An empty or non-numeric antenna height throws here, and the catch shows
            // placeholders.
            double d_ah = Double.parseDouble(s_now_ah);
            // Falls back to WGS84 and zone "47" when the preferences are not set.
            String ellipsoid = p_sp.getString("ellipsoid","WGS84");
            String zone = p_sp.getString("zone", "47");
            double ne[] = CoordinateConvert.LatLon2NE(latitude, longitude, zone, ellipsoid );
            // The height is GPS altitude minus antenna height. For example, 25.300 - 1.800 =
            // 23.500 before the transform.
            double[] nez = CoordinateConvert.Move_Rotate_ScalePt( ne[0], ne[1], altitude-d_ah,
                    s_pt0,
                    s_pt1,
                    db // The database opened
            );

            // Shown with 4 decimals. ShowAnswer parses these texts back, so its input is the
            // rounded values.
            tv = (TextView)findViewById(R.id.tv_n);
            tv.setText(calc.dbl2DecimalStr4(nez[0]));
            tv = (TextView)findViewById(R.id.tv_e);
            tv.setText(calc.dbl2DecimalStr4(nez[1]));
            tv = (TextView)findViewById(R.id.tv_z);
            tv.setText(calc.dbl2DecimalStr4(nez[2]));
            btn = (Button)findViewById(R.id.btn_rec);
            // Recording becomes possible only after a successful conversion.
            btn.setVisibility(View.VISIBLE);
            // An exception from ShowAnswer also lands in the catch, which replaces the N, E, Z
            // just shown with placeholders.
            ShowAnswer();
        }catch(Exception e) {
            // Every result field gets a placeholder so no stale offsets stay on screen.
            tv = (TextView)findViewById(R.id.tv_n);
            tv.setText("******.****");
            tv = (TextView)findViewById(R.id.tv_e);
            tv.setText("******.****");
            tv = (TextView)findViewById(R.id.tv_z);
            tv.setText("*****.****");

            tv = (TextView)findViewById(R.id.tv_dir_Ddist);
            tv.setText("*****.****");
            tv = (TextView)findViewById(R.id.tv_dir_FBdist);
            tv.setText("*****.****");
            tv = (TextView)findViewById(R.id.tv_dir_LRdist);
            tv.setText("*****.****");
            tv = (TextView)findViewById(R.id.tv_dir_UDdist);
            tv.setText("*****.****");
            tv = (TextView)findViewById(R.id.tv_dist2bp_val);
            tv.setText("*****.****");
            tv = (TextView)findViewById(R.id.tv_dist2ep_val);
            tv.setText("*****.****");
            tv = (TextView)findViewById(R.id.tv_fh_val);
            tv.setText("*****.****");

        }
    }

    /**
     * When b is 1, shows the begin and end distance views with 3 decimals (for example, 12.34567
     * becomes "12.346"). Any other value hides all six views.
     */
    private void set_dist2BPEP(int b) {
        TextView dist2bpep_tv;
        DecimalFormat number_formatdh = new DecimalFormat("####0.000");
        if ( b == 1) {
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2bp_ttl);
            dist2bpep_tv.setVisibility(View.VISIBLE);
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2bp_val);
            dist2bpep_tv.setVisibility(View.VISIBLE);
            dist2bpep_tv.setText(number_formatdh.format(dbl_dist2bp));
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2bp_unit);
            dist2bpep_tv.setVisibility(View.VISIBLE);
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2ep_ttl);
            dist2bpep_tv.setVisibility(View.VISIBLE);
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2ep_val);
            dist2bpep_tv.setText(number_formatdh.format(dbl_dist2ep));
            dist2bpep_tv.setVisibility(View.VISIBLE);
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2ep_unit);
            dist2bpep_tv.setVisibility(View.VISIBLE);
        }else{
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2bp_ttl);
            dist2bpep_tv.setVisibility(View.INVISIBLE);
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2bp_val);
            dist2bpep_tv.setVisibility(View.INVISIBLE);
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2bp_unit);
            dist2bpep_tv.setVisibility(View.INVISIBLE);
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2ep_ttl);
            dist2bpep_tv.setVisibility(View.INVISIBLE);
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2ep_val);
            dist2bpep_tv.setVisibility(View.INVISIBLE);
            dist2bpep_tv = (TextView) findViewById(R.id.tv_dist2ep_unit);
            dist2bpep_tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs the N, E, Z texts to be numeric, or Double.parseDouble throws to the caller. The
     * keyword comes from the intent extra "keyword".
     */
    private void ShowAnswer() throws Exception {
        now_pt = new double[]{
                Double.parseDouble(((TextView)findViewById(R.id.tv_n)).getText().toString()),
                Double.parseDouble(((TextView)findViewById(R.id.tv_e)).getText().toString()),
                Double.parseDouble(((TextView)findViewById(R.id.tv_z)).getText().toString())};
        keyword = getIntent().getStringExtra("keyword");
        // Hidden first. Only the cases that compute begin and end distances show them again, so
        // CircleLine and unknown keywords leave them hidden.
        set_dist2BPEP(0);
        //當為弧線，計算垂足採點圓。
        if ( keyword.equals("ArcLine") ) {
            // Takes the first three entries of the result as the foot point on the circle through
            // the current point.
            double[] vpnt = calc.GetCircleVPnt(center_pt, now_pt, dbl_R);
            calc_pt[0] = vpnt[0]; calc_pt[1] = vpnt[1]; calc_pt[2] = vpnt[2];
            // Distances from the begin and end points to the foot point along the arc of radius
            // dbl_R.
            dbl_dist2bp = calc.GetCircleCL( line_bp, calc_pt, dbl_R );
            dbl_dist2ep = calc.GetCircleCL( line_ep, calc_pt, dbl_R );
            set_dist2BPEP(1);

        }else if ( keyword.equals("LineLine") ) {
            // Index 0 to 2 is the foot point, and indexes 4 and 5 are the distances to the begin
            // and end points. Index 3 is not used here.
            double[] vpnt = calc.GetVerticalPoint( now_pt, line_bp, line_ep );
            calc_pt[0] = vpnt[0]; calc_pt[1] = vpnt[1]; calc_pt[2] = vpnt[2];
            dbl_dist2bp = vpnt[4];
            dbl_dist2ep = vpnt[5];
            set_dist2BPEP(1);

        }else if ( keyword.equals("CircleLine") ) {
            // Same foot point as ArcLine, but no begin or end distances are computed.
            double[] vpnt = calc.GetCircleVPnt(center_pt, now_pt, dbl_R);
            calc_pt[0] = vpnt[0]; calc_pt[1] = vpnt[1]; calc_pt[2] = vpnt[2];

        }else if ( keyword.equals("spoffLine") ) {
            double[] vpnt = calc.GetVerticalPoint( now_pt, line_bp, line_ep );
            calc_pt[0] = vpnt[0]; calc_pt[1] = vpnt[1]; calc_pt[2] = vpnt[2];
            dbl_dist2bp = vpnt[4];
            dbl_dist2ep = vpnt[5];
            set_dist2BPEP(1);

        }

        // A second point 200000 north of calc_pt gives a north-pointing reference direction from
        // the foot point for ErrorDistance.
        double[] newpt = new double[]{calc_pt[0]+ 200000, calc_pt[1], calc_pt[2]};
        // Index 0 drives the N/180 labels, 1 the 90/270 labels, 2 up/down, 3 an angle in radians
        // and 4 the distance shown as Ddist.
        double[] result02 = calc.ErrorDistance( newpt, calc_pt, now_pt );


        DecimalFormat number_format = new DecimalFormat("####0.000") ;
        //FB direction
        tv = (TextView)findViewById(R.id.tv_dir_FBttl);
        TextView ed_FBdist = (TextView)findViewById(R.id.tv_dir_FBdist);
        // Rounding to millimetres decides "on target". For example, 0.0004 gives round(0.4)=0, so
        // on target. -0.0005 gives round(-0.5)=0, but +0.0005 gives round(0.5)=1, which is
        // positive.
        if ( Math.round(result02[0]*1000) == 0 ) {
            tv.setText(getString(R.string.result_JustSN));
            ed_FBdist.setText(getString(R.string.result_JustVal));
        }else if ( Math.round(result02[0]*1000) > 0 ){
            tv.setText(getString(R.string.result_dirN_0));
            ed_FBdist.setText(number_format.format(result02[0]));
        }else if ( Math.round(result02[0]*1000) < 0 ) {
            tv.setText(getString(R.string.result_dirN_180));
            ed_FBdist.setText(number_format.format(abs(result02[0])));
        }

        //UD direction
        tv = (TextView)findViewById(R.id.tv_dir_UDttl);
        TextView ed_UDdist = (TextView)findViewById(R.id.tv_dir_UDdist);
        // The same millimetre rounding as above, applied to the height difference.
        if ( Math.round(result02[2]*1000) == 0 ) {
            tv.setText(getString(R.string.result_JustUD));
            ed_UDdist.setText(getString(R.string.result_JustVal)) ;
        }else if ( Math.round(result02[2]*1000) > 0 ){
            tv.setText(getString(R.string.result_dir_up));
            ed_UDdist.setText(number_format.format(result02[2]));
        }else if ( Math.round(result02[2]*1000) < 0 ) {
            tv.setText(getString(R.string.result_dir_down));
            ed_UDdist.setText(number_format.format(abs(result02[2])));
        }

        //FH = Z of calc_pt
        TextView ed_FH = (TextView)findViewById(R.id.tv_fh_val);
        ed_FH.setText(number_format.format(calc_pt[2])) ;

        //LB direction Angle
        double degreeAngle = ( result02[3]/ PI ) * 180.0 ;
        TextView tv_Dttl = (TextView)findViewById(R.id.tv_dir_Dttl);
        TextView ed_LBdist = (TextView)findViewById(R.id.tv_dir_Ddist);
        ed_LBdist.setText(number_format.format(abs(result02[4])));
        //LR direction
        tv = (TextView)findViewById(R.id.tv_dir_LRttl);
        TextView ed_LRdist = (TextView)findViewById(R.id.tv_dir_LRdist);
        if ( Math.round(result02[1]*1000) == 0 ){
            tv.setText(getString(R.string.result_JustEW));
            ed_LRdist.setText(getString(R.string.result_JustVal));
        }else if ( Math.round(result02[1]*1000) > 0 ){
            tv.setText(getString(R.string.result_dirN_90));
            ed_LRdist.setText(number_format.format(result02[1]));
        }else if ( Math.round(result02[1]*1000) < 0 ) {
            tv.setText(getString(R.string.result_dirN_270));
            ed_LRdist.setText(number_format.format(abs(result02[1])));
        }

        // Eight 44–46° sectors centred on the compass points. The north sector wraps: above 338 or
        // up to 22. Negative angles fall into it too.
        if ( degreeAngle > 338.0 || degreeAngle <= 22 ) {
            tv_Dttl.setText(getString(R.string.result_dirN_338_22));
        }else if (degreeAngle > 22.0 && degreeAngle <= 68.0) {
            tv_Dttl.setText(getString(R.string.result_dirN_22_68));
        }else if (degreeAngle > 68.0 && degreeAngle <= 112.0) {
            tv_Dttl.setText(getString(R.string.result_dirN_68_112));
        }else if (degreeAngle > 112.0 && degreeAngle <= 158.0) {
            tv_Dttl.setText(getString(R.string.result_dirN_112_158));
        }else if (degreeAngle > 158.0 && degreeAngle <= 202.0) {
            tv_Dttl.setText(getString(R.string.result_dirN_158_202));
        }else if (degreeAngle > 202.0 && degreeAngle <= 248) {
            tv_Dttl.setText(getString(R.string.result_dirN_202_248));
        }else if (degreeAngle > 248 && degreeAngle <= 292.0) {
            tv_Dttl.setText(getString(R.string.result_dirN_248_292));
        }else if (degreeAngle > 292.0 && degreeAngle <= 338) {
            tv_Dttl.setText(getString(R.string.result_dirN_292_338));
        }
        rslt_view = (Result_View)findViewById(R.id.my_view);
        // Passes the N and E offsets to the drawing view. invalidate makes it redraw with them.
        Result_View.now_gap = new double[]{result02[0], result02[1]};
        rslt_view.invalidate();
    }
    private void ToastShow(String msg, int l){
        Toast.makeText(this, msg, l ).show();
    }
    /**
     * Checks whether the name exists and asks for confirmation. Only the dialog's positive button
     * writes the twelve columns. On success it advances the name field, saves the inputs and hides
     * the record button until the next good fix.
     */
    private void SetNewRow(String strname, String X, String Y, String Z, String ah
            , String ptname01, String ptname02, String scale, String s_ang_cdt
            , String s_lat, String s_lon, String s_height) throws Exception {
        //if the point name exists then update the row, else add a new row
        if ( calc.ptnameCheckExist( strname, db)>0 ){
            //Open a New Dialog
            new AlertDialog.Builder(this)
                    .setTitle("Message")
                    .setMessage("[" + strname + "]" + CRLF +"N(X)="+X + CRLF +"E(Y)="+Y + CRLF +"  Z =" +Z + CRLF + getString(R.string.msg_Qupdate) )
                    .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //While press positive button take an action
                            ContentValues values = new ContentValues();
                            // If the name is no longer found, editid is -1, so the update
                            // below matches no row and nothing is saved.
                            editid = calc.ptnameGetid(strname, db);
                            values.put("ptname", strname);
                            values.put("n", X);
                            values.put("e", Y);
                            values.put("z", Z);
                            values.put("info01", ah);
                            values.put("info02", ptname01);
                            values.put("info03", ptname02);
                            values.put("info04", scale);
                            values.put("info05", s_ang_cdt);
                            values.put("info06", s_lat);
                            values.put("info07", s_lon);
                            values.put("info08", s_height);

                            // Inserts when the lookup gave null. Otherwise it updates the row with
                            // that _id.
                            if (editid == null) {
                                db.insert("coordinates", null, values);
                                ToastShow(getString(R.string.added), Toast.LENGTH_SHORT);
                            } else {
                                String selection = "_id = ?";
                                String[] selectionArgs = { editid.toString() };
                                // Issue SQL statement.
                                db.update("coordinates", values, selection, selectionArgs);
                                // Reset so later saves start from the insert state again.
                                editid = null;
                                ToastShow(getString(R.string.updated), Toast.LENGTH_SHORT);
                            }
                            editText = (EditText)findViewById(R.id.editText_newname);
                            // Puts calc.getPtnamePls(strname) in the name field, ready for the
                            // next record.
                            editText.setText(calc.getPtnamePls(strname));
                            // Saves the new name and antenna height.
                            saveValues();
                            btn = (Button)findViewById(R.id.btn_rec);
                            // Hidden until onLocationChanged shows it again after the next
                            // successful fix.
                            btn.setVisibility(View.INVISIBLE);
                        }
                    })
                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i){
                            //while press Cancel button take an action
                            ToastShow("Re Input the New Pt Name.", Toast.LENGTH_LONG);
                        }
                    })
                    .create()
                    .show();
        }else{
            //Open a New Dialog
            new AlertDialog.Builder(this)
                    .setTitle("Message")
                    .setMessage("[" + strname + "]" + CRLF +"N(X)="+X + CRLF +"E(Y)="+Y + CRLF +"  Z =" +Z + CRLF + getString(R.string.msg_Qadd) )
                    .setPositiveButton(getString(R.string.btn_Add), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //While press positive button take an action
                            ContentValues values = new ContentValues();
                            values.put("ptname", strname);
                            values.put("n", X);
                            values.put("e", Y);
                            values.put("z", Z);
                            values.put("info01", ah);
                            values.put("info02", ptname01);
                            values.put("info03", ptname02);
                            values.put("info04", scale);
                            values.put("info05", s_ang_cdt);
                            values.put("info06", s_lat);
                            values.put("info07", s_lon);
                            values.put("info08", s_height);

                            // editid is null here, because the update path resets it after each
                            // update, so this branch inserts.
                            if (editid == null) {
                                db.insert("coordinates", null, values);
                                ToastShow(getString(R.string.added), Toast.LENGTH_SHORT);
                            } else {
                                String selection = "_id = ?";
                                String[] selectionArgs = { editid.toString() };
                                // Issue SQL statement.
                                db.update("coordinates", values, selection, selectionArgs);
                                editid = null;
                                ToastShow(getString(R.string.updated), Toast.LENGTH_SHORT);
                            }
                            editText = (EditText)findViewById(R.id.editText_newname);
                            editText.setText(calc.getPtnamePls(strname));
                            // Saves the new name and antenna height.
                            saveValues();
                            btn = (Button)findViewById(R.id.btn_rec);
                            btn.setVisibility(View.INVISIBLE);
                        }
                    })
                    .setNegativeButton(" Cancel ",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i){
                            //while press Cancel button take an action

                        }
                    })
                    .create()
                    .show();
        }
    }
    @Override
    protected void onPause() {
        // Saves the new name and antenna height.
        super.onPause();
        // Saves the inputs and stops updates while the screen is not visible. onStop repeats both
        // steps.
        saveValues();
        locationremoveUpdates();
    }
    @Override
    protected void onStop(){
        super.onStop();
        saveValues();
        locationremoveUpdates();
    }
    @Override
    protected  void onResume() {
        super.onResume();
        // Clears the drawing to a zero gap until new offsets arrive.
        rslt_view = (Result_View)findViewById(R.id.my_view);
        Result_View.now_gap = new double[]{0, 0};
        rslt_view.invalidate();
        // Either fine or coarse permission is enough to register here.
        if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) ==
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) ==
                        PackageManager.PERMISSION_GRANTED)  {
            String ptn_tmp;
            ptn_tmp = p_sp.getString("gnss_ptn0","");
            // Reference points are reloaded on each resume, so names changed in preferences take
            // effect.
            s_pt0 = calc.ptnameGetdata(ptn_tmp, db);
            ptn_tmp = p_sp.getString("gnss_ptn1","");
            s_pt1 = calc.ptnameGetdata(ptn_tmp, db);


            try  {
                // Registering again with the same listener replaces the earlier request. An
                // exception, for example when locationManager was never set, is ignored.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, (float) 0.00000001, this);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the static database shared by all code in this class.
        db.close();
    }

    /**
     * Puts placeholders in the displays, then stops updates. An exception, such as a null
     * locationManager, is ignored.
     */
    private void locationremoveUpdates() {
        try {
            tv = (TextView)findViewById(R.id.tv_n);
            tv.setText("*******.****");
            tv = (TextView)findViewById(R.id.tv_e);
            tv.setText("*******.****");
            tv = (TextView)findViewById(R.id.tv_z);
            tv.setText("*****.****");
            tv = (TextView)findViewById(R.id.tv_cdt_val);
            tv.setText(getString(R.string.val_gnss_cdt));
            locationManager.removeUpdates(this);
        }catch (Exception e) {

        }
    }

    /**
     * Uses preference keys "newname" and "PH". The antenna height defaults to "0.000".
     */
    private void readValues(){
        editText = (EditText)findViewById(R.id.editText_newname);
        editText.setText(p_sp.getString("newname",""));
        editText = (EditText)findViewById(R.id.editText_ah);
        editText.setText(p_sp.getString("PH", "0.000"));
    }
    /**
     * Writes the same two keys that readValues reads, so typed values survive pause and restart.
     */
    private void saveValues(){
        SharedPreferences.Editor editor = p_sp.edit();
        editText = (EditText)findViewById(R.id.editText_newname);
        editor.putString("newname", editText.getText().toString());
        editText = (EditText)findViewById(R.id.editText_ah);
        editor.putString("PH", editText.getText().toString());
        editor.apply();
        editor.commit();
    }

    /**
     * Only afterTextChanged does any work. The other two callbacks are empty.
     */
    private TextWatcher AHValHandler = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable s) {
            try {
                // Reuses the altitude of the last fix, so the new height applies without waiting
                // for GPS.
                double AMSLh = lastlocation.getAltitude();
                tv = (TextView)findViewById(R.id.editText_ah);
                s_now_ah = tv.getText().toString();
                double ah = Double.parseDouble(s_now_ah);
                // This Z is GPS altitude minus the typed value, through the same
                // Move_Rotate_ScalePt height shift as onLocationChanged (Z does not depend on N
                // and E). N and E keep their last displayed values. Until the first fix,
                // lastlocation is null and the whole update is skipped by the catch.
                double now_z = CoordinateConvert.Move_Rotate_ScalePt(0, 0, AMSLh - ah, s_pt0, s_pt1, db)[2];
                tv = (TextView)findViewById(R.id.tv_z);
                tv.setText(calc.dbl2DecimalStr4(now_z));
                // ShowAnswer reads N, E and the new Z from the displays, so the offsets and
                // drawing follow the edited height.
                ShowAnswer();
            } catch (Exception e) {

            }

        }
    };



}
