/*
 * Sets up a screen for working along a line between two stored points, BP and EP. On create it
 * restores earlier inputs from shared preferences, opens the points database and fills both name
 * fields' suggestions from the "coordinates" table. Text watchers and spinner listeners then call
 * calcAngleDist whenever a name, height, offset, division, distance, side or mode changes.
 * calcAngleDist offsets the line to one side, works out its lengths and slope and, in distance or
 * divide mode, a target point. In GNSS mode that point goes to Tracking_Result; otherwise the
 * angle, distance and height from the station are shown and the point goes to Result_Activity. The
 * OK button opens the tracking screen directly, or fetches data first and opens the result screen
 * on a RESULT_OK return.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps every user input in its views and the last computed line results in the fields below.
 * calcAngleDist is the one place that refreshes those results; the dialogs and launch methods only
 * read them.
 */
public class LineSet_Activity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult. onActivityResult acts on SUBACTIVITY and
     * INPUTACTIVITY only, so a return under RSULTACTIVITY matches neither branch and does nothing
     * here.
     */
    private static final int SUBACTIVITY = 1;     // from RS232C.
    private static final int INPUTACTIVITY = 2;   // from Manual Input.
    private static final int RSULTACTIVITY = 3;   // show Result.

    /**
     * Scratch view references shared by many methods. calcAngleDist, readValues and saveValues
     * each repoint editText, so after any call no method can assume which field it refers to.
     */
    private AutoCompleteTextView actextview;
    private Button btn;
    private EditText editText;
    private TextView textView;
    /**
     * Set false in onCreate. The first onItemSelected call from either spinner only sets it true
     * and computes nothing. Both listeners share this flag, so just that one callback is skipped.
     */
    private Boolean flg_spn;             // spinner Flg.
    /**
     * Overwritten by the spinner listeners, calcAngleDist and both result launchers, so it only
     * holds the label read most recently.
     */
    private String str_spn;              // spinner操作時のスピナーの文字列がセット.
    /**
     * Last point name read; set by the name watchers, the coordinate buttons and set_ProMode.
     */
    private String ptName;
    /**
     * Platform line separator used to break lines in toast and dialog text.
     */
    private String CRLF = System.getProperty("line.separator");

    /**
     * Opened in onCreate and closed in onDestroy. Being static, it is shared by all instances of
     * this activity, and each onCreate replaces the reference.
     */
    static SQLiteDatabase db;
    /**
     * Column projection for the point-name query in onCreate.
     */
    private String[] ptclm = {"ptname"};    // データベースからポイント名の取得

    /**
     * Line elements from the last calculation that reached GetDistKobai. Only the horizontal and
     * slope distances are stored here. ShowElement treats a slope distance of 0 or less as meaning
     * no elements have been computed.
     */
    double dbl_line_HL = 0d;
    double dbl_line_SL = 0d;
    double dbl_line_VL = 0d;
    double dbl_line_Slope = 0d;
    /**
     * Offset begin and end points, with index 0 to 2 as N, E, H. calcAngleDist replaces these with
     * new arrays, and in line mode the result launchers hand them to Result_Activity or
     * Tracking_Result.
     */
    double[] off_BP = { 0d, 0d, 0d };   // N(X),E(Y),H(Z)
    double[] off_EP = { 0d, 0d, 0d };   // N(X),E(Y),H(Z)
    /**
     * Display strings for ShowElement. Each keeps its previous text when a calculation fails part
     * way.
     */
    String str_line_HL = "0.000";         // 表示用
    String str_line_SL = "0.000";         // 表示用
    String str_line_VL = "0.000";         // 表示用
    String str_line_Slope1 = "0.000";     // 表示用
    String str_line_Slope2 = "0.000";     // 表示用
    /**
     * Formatted offset coordinates, with index 0 to 2 as N, E, H. ShowElement shows only N and E.
     */
    String[] str_off_bpt = {"","",""};  // 表示用
    String[] str_off_ept = {"","",""};  // 表示用

    /**
     * Taken from MainActivity.sp in onCreate. That must happen before readValues, set_ProMode or
     * any calculation reads it.
     */
    private SharedPreferences p_sp = null;

    /**
     * Watches the BP name field. When the typed name exists in db, it copies that point's height
     * into the BP height field and recalculates. A name with no match changes nothing.
     */
    private TextWatcher LineBPHandler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int p1, int p2, int p3) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int p1, int p2, int p3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int count = 0;
            String[] string = null;
            String text;

            ptName = editable.toString();
            // A count above 0 means the name is stored. This lookup runs on every keystroke.
            count = calc.ptnameCheckExist(ptName, db);
            if (count > 0) {
                try {
                    // ポイント名の検索
                    string = calc.ptnameGetdata(ptName, db);

                    // 取得したデータを右側フィールドにセットする.
                    editText = (EditText) findViewById(R.id.editText_bph);
                    // Locale.US symbols keep a dot as the decimal separator on any device locale.
                    // The pattern gives three decimals and at least one integer digit, so 0.5
                    // becomes 0.500 and 123.4567 becomes 123.457.
                    DecimalFormat df = new DecimalFormat("#####0.000", DecimalFormatSymbols.getInstance(Locale.US));
                    double h = Double.parseDouble(string[2]);
                    text = df.format(h);
                    // Once onCreate has attached LineValHandler to this height field, this setText
                    // also fires that watcher, so the calculation also runs before the explicit
                    // call below.
                    editText.setText(text);
                    calcAngleDist();    // 方位調整・距離調整時の計算処理
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Works the same as LineBPHandler, but for the EP name, and fills the EP height field.
     */
    private TextWatcher LineEPHandler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int p1, int p2, int p3) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int p1, int p2, int p3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int count = 0;
            String[] string = null;
            String text;

            ptName = editable.toString();
            count = calc.ptnameCheckExist(ptName, db);
            if (count > 0) {
                try {
                    // ポイント名の検索
                    string = calc.ptnameGetdata(ptName, db);

                    // 取得したデータを右側フィールドにセットする.
                    editText = (EditText) findViewById(R.id.editText_eph);
                    DecimalFormat df = new DecimalFormat("#####0.000", DecimalFormatSymbols.getInstance(Locale.US));
                    double h = Double.parseDouble(string[2]);
                    text = df.format(h);
                    editText.setText(text);
                    calcAngleDist();    // 方位調整・距離調整時の計算処理
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Recalculates after any edit of the distance, division, offset or height fields.
     * calcAngleDist reports its own failures by toast; anything still thrown is ignored here.
     */
    private TextWatcher LineValHandler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int p1, int p2, int p3) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int p1, int p2, int p3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                calcAngleDist();    // 方位調整・距離調整時の計算処理
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_set_);

        flg_spn = false;    // spinner Flg.
        // Must come before readValues, which reads from p_sp.
        p_sp = MainActivity.sp;

        // 前回入力値の読込み
        readValues();

        // データベースの取得.
        DBHelper helper = new DBHelper(getApplicationContext());
        // The database is opened after readValues and before any watcher is attached, so restoring
        // the name fields starts no lookups before db is open.
        db = helper.getWritableDatabase();

        // ＢＰ・ＥＰポイント名をセットする.
        // ポイント名の検索
        Cursor cursor = db.query("coordinates", ptclm, null, null, null, null, "_id" + " DESC");
        // The array is sized to the row count and filled by stepping the cursor once per row.
        int count = cursor.getCount();
        String[] strings = new String[count];
        // ＢＰ・ＥＰポイント名を設定.
        for (int i = 0; i < count; i++) {
            cursor.moveToNext();
            int idx1 = cursor.getColumnIndex("ptname");
            String real_name = cursor.getString(idx1);
            // Spaces are removed from each name, so a suggestion can differ from the name as
            // stored.
            strings[i] = real_name.replaceAll(" ", "");
        }
        // The cursor is closed once every name has been copied into the array the adapter uses.
        cursor.close();
        // ポイント名の一覧からアダプタを生成
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, strings);
        // AutoCompleteTextViewのインスタンスを取得
        AutoCompleteTextView acTV = (AutoCompleteTextView) findViewById(R.id.aCmpTV_bpname);
        // AutoCompleteTextViewにアダプタをセット
        acTV.setAdapter(adapter);
        // AutoCompleteTextViewのTextChangedListener
        acTV.addTextChangedListener(LineBPHandler);

        // AutoCompleteTextViewのインスタンスを取得
        acTV = (AutoCompleteTextView) findViewById(R.id.aCmpTV_epname);
        // AutoCompleteTextViewにアダプタをセット
        acTV.setAdapter(adapter);
        // AutoCompleteTextViewのTextChangedListener
        acTV.addTextChangedListener(LineEPHandler);

        // 入力値の更新リスナー
        editText = (EditText) findViewById(R.id.editText_Line_dist);    // 工区測点
        // With LineValHandler on the distance, both division fields and the offset field, every
        // edit refreshes the results.
        editText.addTextChangedListener(LineValHandler);
        editText = (EditText) findViewById(R.id.editText_divn1);    // 割１
        editText.addTextChangedListener(LineValHandler);
        editText = (EditText) findViewById(R.id.editText_divn2);    // 割２
        editText.addTextChangedListener(LineValHandler);
        editText = (EditText) findViewById(R.id.editText_offW);    // 偏距
        editText.addTextChangedListener(LineValHandler);

        // 座標値表示ボタン押下時のイベント処理.
        btn = (Button) findViewById(R.id.btn_xyz_bp);
        // Shows the stored coordinates of the point named in the BP field. Errors are ignored, so
        // nothing appears on failure.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ＢＰポイント名取得
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_bpname);
                    ptName = actextview.getText().toString();
                    // 座標値を表示する.
                    ShowXYZ(ptName);
                } catch (Exception ex) {
                }
            }
        });

        // 座標値表示ボタン押下時のイベント処理.
        btn = (Button) findViewById(R.id.btn_xyz_ep);
        // Works the same as the BP button, for the EP field.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ＥＰポイント名取得
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_epname);
                    ptName = actextview.getText().toString();
                    // 座標値を表示する.
                    ShowXYZ(ptName);
                } catch (Exception ex) {
                }
            }
        });

        // OKボタン押下時のイベント処理.
        btn = (Button) findViewById(R.id.btn_ok);
        // The Maker preference is an index into stringArrayMakerList. For GNSSMode the tracking
        // screen opens at once with the results of the last calcAngleDist. Otherwise data is
        // fetched first through iRS232C_Activity.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] stringMakerList = getResources().getStringArray(R.array.stringArrayMakerList);
                    if (stringMakerList[p_sp.getInt("Maker", 0)].equals("GNSSMode")) {
                        showTrackingResultActivity();
                      } else {
                          // GET XYZ Data from Total station.
                        getDVH();
                    }
                } catch (Exception ex) {
                }
            }
        });

        // 座標値入力ボタン押下
        btn = (Button) findViewById(R.id.btn_input);
        // Opens manual data input. A RESULT_OK return from it leads to the result screen.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getDVH_input();     // Input Data.
                } catch (Exception ex) {
                }
            }
        });

        // 工区計算ボタン押下
        btn = (Button) findViewById(R.id.btn_elmnt);
        // Recomputes before showing, so the dialog reflects the current fields rather than an
        // older result.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 方位調整・距離調整時の計算処理
                    calcAngleDist();
                    // Show Dialog
                    ShowElement();
                } catch (Exception ex) {
                }
            }
        });

        // First calculation with the restored inputs. It runs before set_ProMode may replace zero
        // heights, so with ModePro on it uses the restored height text.
        try {
            // 方位調整・距離調整時の計算処理
            calcAngleDist();
        } catch (Exception ex) {
        }

        // Left or Right Spinner.　左右指定
        Spinner spinner = (Spinner) findViewById(R.id.spinnerLR);
        // Listeners are attached after readValues set the saved positions. The first selection
        // callback after this is absorbed by flg_spn.
        spinner.setOnItemSelectedListener(
                new LRspnSelectedListener());
        spinner = (Spinner) findViewById(R.id.spinnerLineMode);
        spinner.setOnItemSelectedListener(
                new MODEspnSelectedListener());

        // 公共座標表示の有無の確認
        set_ProMode();

        // GNSSモードと、測量モードと切替
        set_GnssMode();

        // ＢＰ・ＥＰ入力値の更新リスナー
        editText = (EditText) findViewById(R.id.editText_bph);    // 公共座標値
        // The height watchers are attached only now, so the text set_ProMode writes into these
        // fields does not trigger a calculation.
        editText.addTextChangedListener(LineValHandler);
        editText = (EditText) findViewById(R.id.editText_eph);    // 公共座標値
        editText.addTextChangedListener(LineValHandler);
    }   // End of onCreate().

    // GNSSモードと、測量モードと切替
    private void set_GnssMode() {
        String[] stringMakerList = getResources().getStringArray(R.array.stringArrayMakerList);
        // Only hides the six result views in GNSSMode and never shows them. Callers that make them
        // visible call this afterwards to hide them again.
        if (stringMakerList[p_sp.getInt("Maker", 0)].equals("GNSSMode")) {
            // GNSSモードの場合、方位・距離値の表示エリアを非表示にする.
            textView = (TextView) findViewById(R.id.tv_ans_Hval);
            textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
            textView = (TextView) findViewById(R.id.tv_ans_Dval);
            textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
            textView = (TextView) findViewById(R.id.tv_ans_Vval);
            textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
            textView = (TextView) findViewById(R.id.tv_ans_Httl);
            textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
            textView = (TextView) findViewById(R.id.tv_ans_Dttl);
            textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
            textView = (TextView) findViewById(R.id.tv_ans_Vttl);
            textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        }
    }

    /**
     * A flg above 0 shows the six result views. A flg of 0 or below hides them with INVISIBLE,
     * which keeps their layout space.
     */
    private void setANS_visible(int flg) {
        int visibility;

        if (flg > 0) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }

        textView = (TextView) findViewById(R.id.tv_ans_Httl);
        textView.setVisibility(visibility);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.tv_ans_Hval);
        textView.setVisibility(visibility);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.tv_ans_Dttl);
        textView.setVisibility(visibility);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.tv_ans_Dval);
        textView.setVisibility(visibility);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.tv_ans_Vttl);
        textView.setVisibility(visibility);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.tv_ans_Vval);
        textView.setVisibility(visibility);    // VISIBLE, INVISIBLE, or GONE
    }

    // 工区測点モードの表示.
    private void set_MeasureMode() {
        // 割１、割２のエリアを非表示にする.
        textView = (TextView) findViewById(R.id.tv_divn1);
        // Distance mode hides the division rows and shows the single distance row that
        // calcAngleDist reads.
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.tv_divn2);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.editText_divn1);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.editText_divn2);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        // 工区測点の入力エリアを出現させる.
        textView = (TextView) findViewById(R.id.tv_line_dist);
        textView.setVisibility(View.VISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.editText_Line_dist);
        textView.setVisibility(View.VISIBLE);    // VISIBLE, INVISIBLE, or GONE
    }

    // 等分割取得モードの表示.
    private void set_DivideMode() {
        // 割１、割２のエリアを表示する.
        textView = (TextView) findViewById(R.id.tv_divn1);
        // Divide mode shows both division rows and hides the distance row.
        textView.setVisibility(View.VISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.tv_divn2);
        textView.setVisibility(View.VISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.editText_divn1);
        textView.setVisibility(View.VISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.editText_divn2);
        textView.setVisibility(View.VISIBLE);    // VISIBLE, INVISIBLE, or GONE
        // 工区測点の入力エリアを非表示にする.
        textView = (TextView) findViewById(R.id.tv_line_dist);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.editText_Line_dist);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
    }

    /**
     * Line mode needs neither input, so both the division rows and the distance row are hidden.
     */
    private void set_LineMode() {
        // 割１、割２のエリアを非表示にする.
        textView = (TextView) findViewById(R.id.tv_divn1);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.tv_divn2);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.editText_divn1);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.editText_divn2);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        // 工区測点の入力エリアを非表示にする.
        textView = (TextView) findViewById(R.id.tv_line_dist);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
        textView = (TextView) findViewById(R.id.editText_Line_dist);
        textView.setVisibility(View.INVISIBLE);    // VISIBLE, INVISIBLE, or GONE
    }

    // 公共座標表示の有無の確認
    private void set_ProMode() {
        // 公共座標表示の有無
        TextView ttl_bph = (TextView) findViewById(R.id.ttl_bph);
        EditText editText_bph = (EditText) findViewById(R.id.editText_bph);
        TextView ttl_eph = (TextView) findViewById(R.id.ttl_eph);
        EditText editText_eph = (EditText) findViewById(R.id.editText_eph);

        Boolean ProMode;
        // With ModePro off, the height fields are GONE and take no layout space, and calcAngleDist
        // uses database heights. With it on, a height whose saved preference value is exactly 0 is
        // refilled from the named point's database height.
        ProMode = p_sp.getBoolean("ModePro", false);

        if (ProMode) {
            // 公共座標を表示する場合
            ttl_bph.setVisibility(View.VISIBLE);
            editText_bph.setVisibility(View.VISIBLE);
            ttl_eph.setVisibility(View.VISIBLE);
            editText_eph.setVisibility(View.VISIBLE);

            // 前回入力値がゼロの時の設定.
            // ＢＰＨ・ＥＰＨ値の取得
            // ポイント名の検索
            String[] string;
            // The height being filled when a failure comes; only that one is reset below.
            EditText filling = editText_bph;
            try {
                DecimalFormat df = new DecimalFormat("#####0.000", DecimalFormatSymbols.getInstance(Locale.US));
                double h;
                // The test reads the saved preference, not the current field text. A stored 0.000
                // parses to 0 and triggers the lookup, while a stored 12.5 keeps the restored
                // text.
                String text = p_sp.getString("BPH", "0.000");
                double storedH = Double.parseDouble(text);
                if (storedH == 0) {
                    editText = (EditText) findViewById(R.id.aCmpTV_bpname);
                    ptName = editText.getText().toString();
                    string = calc.ptnameGetdata(ptName, db);
                    // ＢＰＨの値設定
                    h = Double.parseDouble(string[2]);
                    editText_bph.setText(df.format(h));
                }
                text = p_sp.getString("EPH", "0.000");
                filling = editText_eph;
                storedH = Double.parseDouble(text);
                if (storedH == 0) {
                    editText = (EditText) findViewById(R.id.aCmpTV_epname);
                    ptName = editText.getText().toString();
                    string = calc.ptnameGetdata(ptName, db);
                    // ＥＰＨの値設定
                    h = Double.parseDouble(string[2]);
                    editText_eph.setText(df.format(h));
                }
            } catch (Exception e) {
                // Any failure, such as an unknown name, an empty height or a bad stored value,
                // resets the height being filled to 0.000. The other height keeps its value, and a
                // failure at BPH leaves EPH as restored.
                DecimalFormat df = new DecimalFormat("#####0.000", DecimalFormatSymbols.getInstance(Locale.US));
                double h = 0d;
                filling.setText(df.format(h));
            }
        } else {
            // 公共座標を表示しない場合
            ttl_bph.setVisibility(View.GONE);
            editText_bph.setVisibility(View.GONE);
            ttl_eph.setVisibility(View.GONE);
            editText_eph.setVisibility(View.GONE);
        }
    }

    // （内部クラス）
    public class LRspnSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Side spinner: after the skipped first callback, any change recalculates. calcAngleDist
         * reads the side from the spinner itself, so the label stored in str_spn here does not
         * drive the sign.
         */
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            if (flg_spn) {
                Spinner spinner = (Spinner) parent;
                // 選択項目のタイトルの取得
                str_spn = spinner.getSelectedItem().toString();
                try {
                    // 方位調整・距離調整時の計算処理
                    calcAngleDist();
                } catch (Exception ex) {
                }
            } else {
                flg_spn = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }

    /**
     * Mode spinner: after the skipped first callback, it matches the selected label against the
     * three mode strings, sets which rows and result views show, then recalculates. A label that
     * matches none leaves the layout as it was.
     */
    public class MODEspnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            if (flg_spn) {
                Spinner spinner = (Spinner) parent;
                // 選択項目のタイトルの取得
                str_spn = spinner.getSelectedItem().toString();
                // 選択の文字列を取得して判断します. Line Mode Spinner
                if (str_spn.equals(getString(R.string.string_LineMode))) {
                    setANS_visible(0);
                    set_LineMode();
                } else if (str_spn.equals(getString(R.string.string_DistMode))) {
                    setANS_visible(1);
                    set_MeasureMode();
                } else if (str_spn.equals(getString(R.string.string_DivMode))) {
                    setANS_visible(1);
                    set_DivideMode();
                }
                // Runs after setANS_visible so that, in GNSSMode, the result views made visible
                // for distance or divide mode are hidden again.
                set_GnssMode();
                try {
                    // 方位調整・距離調整時の計算処理
                    calcAngleDist();
                } catch (Exception ex) {
                }
            } else {
                flg_spn = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }

    // 新しいActivityからの戻り値を受け取るメソッド
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent intent) {
        // Both request codes lead to the same result screen. Only a RESULT_OK return opens it; any
        // other return leaves this screen as it is.
        super.onActivityResult(requestCode, resultCode, intent);

        // requestCodeにより判定.SUBACTIVITY RS232C.INPUTACTIVITY INPUT
        if (requestCode == SUBACTIVITY) {
            // 戻り値がRESULT_OKの場合の処理    iRS232C_Activityから実行の場合.
            if (resultCode == RESULT_OK) {
                try {
                    // 距離・方位・標高値の取得
                    showResultActivity();
                } catch (Exception e) { }
            }
        } else if (requestCode == INPUTACTIVITY) {
            // 戻り値がRESULT_OKの場合の処理    Input_Activityから実行の場合.
            if (resultCode == RESULT_OK) {
                try {
                    // 距離・方位・標高値の取得
                    showResultActivity();
                } catch (Exception e) { }
            }
        }
    }

    // 座標値データ読込のActivityを表示.
    private void getDVH() throws Exception {
        int count = 0;

        // TopoバーＢＰ点のＮ座標とポイント名が相違する時の対処.
        count = calc.CheckTPBPName(this, db, p_sp,
                getString(R.string.message),
                getString(R.string.topo_pt_not_found));
        // A count of 0 or less from CheckTPBPName stops here without launching the data activity.
        if (count <= 0) {
            return;
        }

        // SubActivityを起動するIntentのインスタンスを取得
        Intent intent = new Intent(this, iRS232C_Activity.class);
        // The keyword extra tells the launched activity which screen started it.
        intent.putExtra("keyword", "Line_Set");
        // 新しいActivityを起動
        startActivityForResult(intent, SUBACTIVITY);
    }

    // 座標値データ入力のActivityを表示.
    private void getDVH_input() throws Exception {
        int count = 0;

        // TopoバーＢＰ点のＮ座標とポイント名が相違する時の対処.
        count = calc.CheckTPBPName(this, db, p_sp,
                getString(R.string.message),
                getString(R.string.topo_pt_not_found));
        // Applies the same station and backsight check as getDVH before manual input opens.
        if (count <= 0) {
            return;
        }

        // SubActivityを起動するIntentのインスタンスを取得
        Intent intent = new Intent(this, Input_Activity.class);
        intent.putExtra("keyword", "Line_Set");
        // 新しいActivityを起動
        startActivityForResult(intent, INPUTACTIVITY);
    }

    // 方位調整・距離調整時の計算処理
    private void calcAngleDist() throws Exception {
        // 参照場所を宣言.
        TextView textView_Hval = (TextView) findViewById(R.id.tv_ans_Hval);
        TextView textView_Dval = (TextView) findViewById(R.id.tv_ans_Dval);
        TextView textView_Vval = (TextView) findViewById(R.id.tv_ans_Vval);
        Spinner spinner_lr = (Spinner) findViewById(R.id.spinnerLR);
        Spinner spinner_mode = (Spinner) findViewById(R.id.spinnerLineMode);
        // Modes are chosen by comparing the spinner's label text with these strings.
        String line_mode = getString(R.string.string_LineMode);
        String div_mode = getString(R.string.string_DivMode);
        String dist_mode = getString(R.string.string_DistMode);

        String div_num_mold;
        String div_num_divd;
        String div_dist;
        // 入力された値の取得.
        editText = (EditText) findViewById(R.id.editText_divn1);
        // All inputs are read as raw text and parsed only inside the try below, so a bad value
        // ends in the catch toast.
        div_num_mold = editText.getText().toString();
        editText = (EditText) findViewById(R.id.editText_divn2);
        div_num_divd = editText.getText().toString();
        editText = (EditText) findViewById(R.id.editText_Line_dist);
        div_dist = editText.getText().toString();
        String bpName;
        String epName;
        // ＢＰ・ＥＰ点の取得.
        editText = (EditText) findViewById(R.id.aCmpTV_bpname);
        // Names are read straight from the fields, so a partly typed name is looked up exactly as
        // typed.
        bpName = editText.getText().toString();
        editText = (EditText) findViewById(R.id.aCmpTV_epname);
        epName = editText.getText().toString();

        // Without both names no lookup is made, and every earlier result stays as it was.
        if (bpName.equals("") || epName.equals("")) {
            ToastShow(getString(R.string.msg_cannot_calc) + CRLF + getString(R.string.msg_notfound_ptName), Toast.LENGTH_SHORT);
            return;
        } else {
            // Any parse failure in this block ends in the catch below, which tells the user the
            // value cannot be calculated. Fields assigned before the throw hold the new values,
            // and the rest keep their previous ones. An empty 偏距 field, for example, leaves
            // every result unchanged.
            try {
                double bphx = 0d, bphy = 0d, bpth = 0d;
                double ephx = 0d, ephy = 0d, epth = 0d;
                String[] string = {"0", "0", "0"};

                String name;
                String text;

                name = bpName;
                // The first three entries are N, E and height, parsed as doubles. A name with no
                // stored point, for which the lookup gives empty strings as ShowXYZ also tests,
                // fails to parse and lands in the catch.
                string = calc.ptnameGetdata(name, db);
                bphx = Double.parseDouble(string[0]);
                bphy = Double.parseDouble(string[1]);
                bpth = Double.parseDouble(string[2]);

                name = epName;
                string = calc.ptnameGetdata(name, db);
                ephx = Double.parseDouble(string[0]);
                ephy = Double.parseDouble(string[1]);
                epth = Double.parseDouble(string[2]);

                // 公共座標表示の有無
                Boolean ProMode;
                ProMode = p_sp.getBoolean("ModePro", false);

                // With ModePro on, the heights typed in the BPH and EPH fields replace the
                // database heights. An empty field throws and lands in the catch.
                if (ProMode) {
                    // 標高値をエディットフィールドから取得する.
                    text = ((EditText) findViewById(R.id.editText_bph)).getText().toString();
                    bpth = Double.parseDouble(text);
                    text = ((EditText) findViewById(R.id.editText_eph)).getText().toString();
                    epth = Double.parseDouble(text);
                }

                double[] targetPt = new double[]{0d, 0d, 0d};
                double offW = 0d;
                int sign = 1;

                // ＢＰ・ＥＰ点に偏距をセットする.
                editText = (EditText) findViewById(R.id.editText_offW);
                text = editText.getText().toString();
                offW = Double.parseDouble(text);

                // sign is +1 for the R label and -1 for the L label; any other label keeps +1.
                // GetLineOffset receives it with offW to pick the side.
                str_spn = spinner_lr.getSelectedItem().toString();
                if (str_spn.equals(getString(R.string.string_R_side))) {
                    sign = 1;   // H側        R側
                } else if (str_spn.equals(getString(R.string.string_L_side))) {
                    sign = -1;  // V側        Ｌ側
                }

                // These formatters use the device locale's symbols, unlike the Locale.US ones used
                // for the height fields. df, df2 and df3 give one, two and three decimals, so
                // 2.345678 shows as 2.3, 2.35 and 2.346.
                DecimalFormat df = new DecimalFormat("#####0.0");
                DecimalFormat df2 = new DecimalFormat("#####0.00");
                DecimalFormat df3 = new DecimalFormat("#####0.000");

                // pt1・pt2・偏距・方向(１・-１)から、偏距点を求めるメソッド.
                double[] offPts = calc.GetLineOffset(new double[]{
                                bphx, // N(X)
                                bphy, // E(Y)
                                bpth},
                        new double[]{ephx, ephy, epth},
                        offW, sign);
                // 偏距点座標の取得.
                off_BP = new double[]{offPts[0], offPts[1], offPts[2]};
                off_EP = new double[]{offPts[3], offPts[4], offPts[5]};
                // 偏距点座標の文字列の取得.  表示用
                str_off_bpt[0] = df3.format(offPts[0]);
                str_off_bpt[1] = df3.format(offPts[1]);
                str_off_bpt[2] = df3.format(offPts[2]);
                str_off_ept[0] = df3.format(offPts[3]);
                str_off_ept[1] = df3.format(offPts[4]);
                str_off_ept[2] = df3.format(offPts[5]);

                // 偏距点座標から水平距離・傾斜距離・比高・勾配を求める.
                double[] hsv = calc.GetDistKobai(off_BP, off_EP);
                // Result表示用に格納.
                dbl_line_HL = hsv[0];
                dbl_line_SL = hsv[1];
                // 数値の文字化（表示用）
                str_line_HL = df3.format(hsv[0]);   // 水平距離
                str_line_SL = df3.format(hsv[1]);   // 傾斜距離
                str_line_VL = df3.format(hsv[2]);   // 鉛直比高
                str_line_Slope1 = df2.format(hsv[3]); // 傾斜分比率％
                str_line_Slope2 = df.format (hsv[4]); // 傾斜比率１対
                str_spn = spinner_mode.getSelectedItem().toString();
                // In line mode, targetPt stays {0, 0, 0} and the block below is skipped, so no
                // point is computed.
                if (str_spn.equals(div_mode)) {
                    // 等分割モードの場合 等分割総延長の求め方.
                    int chainnum = Integer.parseInt(div_num_mold);
                    int divdnum = Integer.parseInt(div_num_divd);
                    double divLength = hsv[0] / chainnum;
                    divLength = divLength * divdnum;
                    targetPt = calc.GetMidPoint(off_BP, off_EP, divLength);
                } else if (str_spn.equals(dist_mode)) {
                    // 工区測点の場合
                    targetPt = calc.GetMidPoint(off_BP, off_EP, Double.parseDouble(div_dist));
                }

                // Only distance and divide modes produce a target point. Line mode stops after the
                // line elements.
                str_spn = spinner_mode.getSelectedItem().toString();
                // 距離値より方位・距離・標高値を計算で求める.
                // 工区測点と等分割取得の場合のみ、計算で求める.
                if (str_spn.equals(div_mode) ||
                        str_spn.equals(dist_mode)) {

                    String[] stringMakerList = getResources().getStringArray(R.array.stringArrayMakerList);
                    // In GNSSMode the target point is only handed to Tracking_Result through its
                    // static calc_pt, and the result views stay as they are.
                    if (stringMakerList[p_sp.getInt("Maker", 0)].equals("GNSSMode")) {
                        Tracking_Result.calc_pt[0] = targetPt[0];
                        Tracking_Result.calc_pt[1] = targetPt[1];
                        Tracking_Result.calc_pt[2] = targetPt[2];
                    } else {
                        // ＴＰ（器械点）・ＢＳ（後視点）座標の取得.
                        double tpx, tpy, tpz, bsx, bsy, bsz;
                        // These are the station and backsight, not the line BP/EP above. A side
                        // whose three strings are all empty is treated as the origin 0, 0, 0.
                        String[] str_Data = calc.Getdata_TPBS(this, db, p_sp, "", "");
                        if ((str_Data[0].equals("")) && (str_Data[1].equals("")) &&
                                (str_Data[2].equals(""))) {
                            tpx = 0d;
                            tpy = 0d;
                            tpz = 0d;
                        } else {
                            tpx = Double.parseDouble(str_Data[0]); // N(X)
                            tpy = Double.parseDouble(str_Data[1]); // E(Y)
                            tpz = Double.parseDouble(str_Data[2]); // H(Z)
                        }
                        if ((str_Data[3].equals("")) && (str_Data[4].equals("")) &&
                                (str_Data[5].equals(""))) {
                            bsx = 0d;
                            bsy = 0d;
                            bsz = 0d;
                        } else {
                            bsx = Double.parseDouble(str_Data[3]); // N(X)
                            bsy = Double.parseDouble(str_Data[4]); // E(Y)
                            bsz = Double.parseDouble(str_Data[5]); // H(Z)
                        }


                        // 測点座標.
                        Result_Activity.calc_pt[0] = targetPt[0];
                        // The target point reaches Result_Activity through its static calc_pt,
                        // which is read when the result screen opens later.
                        Result_Activity.calc_pt[1] = targetPt[1];
                        Result_Activity.calc_pt[2] = targetPt[2];

                        // Both directions are taken from the station tpx/tpy. The angle shown is the
                        // clockwise turn from the backsight direction tpx→bsx to the computed point.
                        double BsLine = calc.GetDirectAngle(tpx, tpy, bsx, bsy);
                        double BTLine = calc.GetDirectAngle(tpx, tpy, targetPt[0], targetPt[1]);
                        // BTLine のＢＳＬｉｎｅに対する右回りの角度の取得メソッド.
                        double RLine = calc.GetClockAngle(BsLine, BTLine);
                        // Converts radians to degrees, so π/2 gives 90. Change10toDHB then turns
                        // the decimal degrees into the display string.
                        double alpha = RLine / Math.PI * 180d;
                        text = calc.Change10toDHB(alpha);

                        // 方位・距離・標高値を表示する.
                        DecimalFormat df4 = new DecimalFormat("#####0.0000");
                        double hDist;
                        // The first value of Gethdv, from the station to the target point, is
                        // shown as the distance with four decimals.
                        hDist = calc.Gethdv(tpx, tpy, tpz, targetPt[0], targetPt[1], targetPt[2])[0];
                        String string_dist = df4.format(hDist);
                        // The displayed height is the absolute Z of the computed point, not a
                        // difference from tpz.
                        String string_high = df4.format(targetPt[2]);

                        textView_Hval.setText(text);
                        textView_Dval.setText(string_dist);
                        textView_Vval.setText(string_high);
                    }
                }
            } catch (Exception ee) {
                // One toast covers every failure in the block, without saying which input caused
                // it.
                ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);
            }
        }
    }

    // 結果表示のActivityを表示.
    private void showResultActivity() throws Exception {
        // SubActivityを起動するIntentのインスタンスを取得
        Intent intent = new Intent(this, Result_Activity.class);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerLineMode);
        String lineMode = getString(R.string.string_LineMode);
        str_spn = spinner.getSelectedItem().toString();
        // Only line mode passes the offset endpoints, by reference, through static fields.
        // Distance and divide modes rely on the calc_pt written by calcAngleDist. A label that
        // matches no mode sends no keyword.
        if (str_spn.equals(lineMode)) {
            intent.putExtra("keyword", "LineLine");
            Result_Activity.line_bp = off_BP;
            Result_Activity.line_ep = off_EP;
        } else if (str_spn.equals(getString(R.string.string_DistMode))) {
            intent.putExtra("keyword", "LineDist");
        } else if (str_spn.equals(getString(R.string.string_DivMode))) {
            intent.putExtra("keyword", "LineDivide");
        }

        startActivityForResult(intent, RSULTACTIVITY);
    }

    // Tracking結果表示のActivityを表示.
    private void showTrackingResultActivity() throws Exception {
        // SubActivityを起動するIntentのインスタンスを取得
        Intent intent = new Intent(this, Tracking_Result.class);

        // Makes the same choice as showResultActivity, but the endpoints go to Tracking_Result,
        // which also receives calc_pt from calcAngleDist in GNSSMode.
        Spinner spinner = (Spinner) findViewById(R.id.spinnerLineMode);
        String lineMode = getString(R.string.string_LineMode);
        str_spn = spinner.getSelectedItem().toString();
        if (str_spn.equals(lineMode)) {
            intent.putExtra("keyword", "LineLine");
            Tracking_Result.line_bp = off_BP;
            Tracking_Result.line_ep = off_EP;
        } else if (str_spn.equals(getString(R.string.string_DistMode))) {
            intent.putExtra("keyword", "LineDist");
        } else if (str_spn.equals(getString(R.string.string_DivMode))) {
            intent.putExtra("keyword", "LineDivide");
        }

        startActivityForResult(intent, RSULTACTIVITY);
    }

    // 座標値を表示するダイアログ.
    private void ShowXYZ(String name) throws Exception {

        // Entries 0 to 2 are N, E and Z, and entry 3 is shown as info. All three coordinates empty
        // means the point was not found.
        String[] string = calc.ptnameGetdata(name, db);
        String message;
        if (string[0].equals("") && string[1].equals("") &&
                string[2].equals("")) {
            // 点座標が無し.
            message = getString(R.string.ttl_showpt_notfound);
        } else {
            message = getString(R.string.ttl_showpt_name) + name + CRLF + " N(X)= " + string[0] +
                    CRLF + " E(Y)= " + string[1] + CRLF + " Z(H)= " + string[2] +
                    CRLF + "info= " + string[3];
        }
        // The OK button does nothing beyond closing the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ttl_showxyz))
                .setMessage(message)
                .setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    // 工区延長・偏距点座標を表示するダイアログ.
    private void ShowElement() throws Exception {
        String message;
        // dbl_line_SL starts at 0 and is set only by a calculation that reaches GetDistKobai, so
        // until then this shows the not-obtained message. A slope distance of 0 gives the same
        // message.
        if (dbl_line_SL <= 0) {
            // 工区要素が未取得.
            message = getString(R.string.ttl_showel_notget);
        } else {
            message = getString(R.string.ttl_Hdist) + str_line_HL +
                    CRLF + getString(R.string.ttl_Sdist) + str_line_SL +
                    CRLF + getString(R.string.ttl_Vdist) + str_line_VL +
                    CRLF + getString(R.string.ttl_Slope) + str_line_Slope1 + "％" +
                    CRLF + getString(R.string.ttl_Slope1) + str_line_Slope2 +
                    CRLF + CRLF + getString(R.string.ttl_afOff) +
                    CRLF + "BP N(X)=" + str_off_bpt[0] +
                    CRLF + "BP E(Y)=" + str_off_bpt[1] +
                    CRLF + "EP N(X)=" + str_off_ept[0] +
                    CRLF + "EP E(Y)=" + str_off_ept[1];
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ttl_Element))
                .setMessage(message)
                .setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    // トースト表示を行う.
    private void ToastShow(String string, int duration) {
        // Shows a toast for the given duration, such as Toast.LENGTH_SHORT.
        Toast.makeText(this, string, duration)
                .show();
    }

    /**
     * onPause and onStop both save and write the same keys, so the second call simply rewrites
     * them.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // 入力値の保持.
        saveValues();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 入力値の保持.
        saveValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared static db. The watchers and the calculation need it, so none of them
        // may run after this.
        db.close();
    }


    /**
     * Restores the fields and spinner positions that saveValues stored, with defaults on first
     * run: empty names, 0.000 for distance and offset, 3 and 0 for the divisions, position 0 for
     * both spinners, and 0.000 for the heights, which set_ProMode treats as unset.
     */
    private void readValues() {
        String name = "";
        editText = (EditText) findViewById(R.id.aCmpTV_bpname);    // ＢＰ点名
        name = p_sp.getString("lbpname", "");
        editText.setText(name);
        editText = (EditText) findViewById(R.id.aCmpTV_epname);    // ＥＰ点名
        name = p_sp.getString("lepname", "");
        editText.setText(name);
        editText = (EditText) findViewById(R.id.editText_Line_dist);    // 工区測点
        name = p_sp.getString("line_dist", "0.000");
        editText.setText(name);
        editText = (EditText) findViewById(R.id.editText_offW);    // 偏距
        name = p_sp.getString("loff_wide", "0.000");
        editText.setText(name);
        editText = (EditText) findViewById(R.id.editText_divn1);    // 割１
        name = p_sp.getString("ldiv1", "3");
        editText.setText(name);
        editText = (EditText) findViewById(R.id.editText_divn2);    // 割２
        name = p_sp.getString("ldiv2", "0");
        editText.setText(name);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerLR);
        int num = 0;
        num = p_sp.getInt("LineLR", 0);
        spinner.setSelection(num);
        spinner = (Spinner) findViewById(R.id.spinnerLineMode);
        num = p_sp.getInt("LineMode", 0);
        spinner.setSelection(num);

        editText = (EditText) findViewById(R.id.editText_bph);    // 公共座標値
        name = p_sp.getString("BPH","0.000");
        editText.setText(name);
        editText = (EditText) findViewById(R.id.editText_eph);    // 公共座標値
        name = p_sp.getString("EPH","0.000");
        editText.setText(name);
    }

    /**
     * Stores the raw text of each field without checking it, so a value calcAngleDist cannot parse
     * comes back unchanged on the next start.
     */
    private void saveValues() {
        SharedPreferences.Editor edit = p_sp.edit();
        String name = "";
        editText = (EditText) findViewById(R.id.aCmpTV_bpname);    // ＢＰ点名
        name = editText.getText().toString();
        edit.putString("lbpname", name);
        editText = (EditText) findViewById(R.id.aCmpTV_epname);    // ＥＰ点名
        name = editText.getText().toString();
        edit.putString("lepname", name);
        editText = (EditText) findViewById(R.id.editText_Line_dist);    // 工区測点
        name = editText.getText().toString();
        edit.putString("line_dist", name);
        editText = (EditText) findViewById(R.id.editText_offW);    // 偏距
        name = editText.getText().toString();
        edit.putString("loff_wide", name);
        editText = (EditText) findViewById(R.id.editText_divn1);    // 割１
        name = editText.getText().toString();
        edit.putString("ldiv1", name);
        editText = (EditText) findViewById(R.id.editText_divn2);    // 割２
        name = editText.getText().toString();
        edit.putString("ldiv2", name);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerLR);
        int num = 0;
        num = spinner.getSelectedItemPosition();
        edit.putInt("LineLR", num);
        spinner = (Spinner) findViewById(R.id.spinnerLineMode);
        num = spinner.getSelectedItemPosition();
        edit.putInt("LineMode", num);

        editText = (EditText) findViewById(R.id.editText_bph);    // 公共座標値
        name = editText.getText().toString();
        edit.putString("BPH",name);
        editText = (EditText) findViewById(R.id.editText_eph);    // 公共座標値
        name = editText.getText().toString();
        edit.putString("EPH",name);

        edit.apply();
        // apply() updates the in-memory values and queues the write. commit() then writes
        // synchronously, so the values are on disk when this returns.
        edit.commit();
    }



}
