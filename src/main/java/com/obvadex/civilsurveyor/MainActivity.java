/*
 * Launcher activity that opens the app's shared preferences into the static sp field, which other
 * classes such as CoordinateConvert read. If the stored registration number does not pass
 * calc.checkRegistID, it hands over to UserRegist_Activity. Otherwise it wires each menu button to
 * the screen at the same index in a parallel table.
 */
package com.obvadex.civilsurveyor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. Sets the shared preferences every screen reads, sends an unregistered user to
 * UserRegist_Activity, and otherwise shows the menu of screens that nothing else starts.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * This field is reassigned on every onCreate and is null until the first one.
     */
    static SharedPreferences sp;

    /**
     * This array is paired by index with MENU_SCREENS. The loop runs over this array's length and
     * indexes the other, so both must keep the same length and order.
     */
    private static final int[] MENU_IDS = {
            R.id.btn_tp_setting, R.id.btn_topo, R.id.btn_stakeout, R.id.btn_lineset,
            R.id.btn_arcset, R.id.btn_pileout, R.id.btn_spoffset, R.id.btn_track_topo,
            R.id.btn_pt_edit, R.id.btn_file_rw, R.id.btn_settings };
    private static final Class<?>[] MENU_SCREENS = {
            tp_setting.class, Topo.class, StakeOut.class, LineSet_Activity.class,
            ArcSet_Activity.class, PileOut_Activity.class, SpOffset_Activity.class, Tracking_Topo.class,
            pt_edit.class, File_rw.class, app_settings.class };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sp is set before the check, because the check reads regi_no from it.
        sp = getSharedPreferences("app_value", Context.MODE_PRIVATE);

        //登録番号の確認
        if (calc.checkRegistID(sp.getString("regi_no", "")) <= 0) {
            // finish removes the launcher, so Back from registration does not return to the menu.
            // The return skips building the layout.
            startActivity(new Intent(this, UserRegist_Activity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        for (int i = 0; i < MENU_IDS.length; i++) {
            // A final copy per iteration, so each listener opens its own screen rather than the
            // last one in the table.
            final Class<?> screen = MENU_SCREENS[i];
            Button btn = findViewById(MENU_IDS[i]);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
        }
    }
}
