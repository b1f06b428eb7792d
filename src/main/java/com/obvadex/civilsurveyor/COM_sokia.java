/*
 * Drives a measurement with single control bytes: Sokutei writes 0x11 and SendCancel writes 0x12.
 * JdgDataStr waits for a CR in the reply. It then writes 0x12 and, if the text holds a space,
 * passes it to getRevStrSokia, which splits it into distance, vertical angle and horizontal angle
 * and puts them into iRS232C_Activity. An error reply and any exception also end by writing 0x12.
 */
package com.obvadex.civilsurveyor;

import android.widget.Toast;

public class COM_sokia {

    static String str_Command="";

    /**
     *測定
     * */
    static String Sokutei()
    {
        String RevStr = "" ;
        String SndStr = "";

        //測定コマンド送信
        SndStr="H11";
        RevStr = SendCommand(SndStr);

        // Keeps "H11", or the error text if the write failed.
        str_Command=RevStr;

        return RevStr;
    }

    /**
     *キャンセル
     * */
    static String SendCancel()
    {
        String RevStr = "" ;
        String SndStr = "";

        SndStr="H12";
        RevStr = SendCommand(SndStr);

        str_Command=RevStr;

        return RevStr;
    }

    /**
     *コマンド送信（1byte）
     * */
    private static String SendCommand(String CommandStr)
    {
        String RevStr= CommandStr;

        try {
            // Only H11 and H12 map to bytes. Any other text writes nothing and comes back
            // unchanged.
            if (CommandStr.equals("H11")) {
                byte[] WRBytes2={0x11 };
                iRS232C_Activity.ftDev.write(WRBytes2);
            }
            else if (CommandStr.equals("H12")) {
                byte[] WRBytes2={0x12 };
                iRS232C_Activity.ftDev.write(WRBytes2);
            }

        } catch (Exception e) {
            //送信エラー
            RevStr="error_command_str";
        }


        return RevStr;

    }

    /**
     *受信文字列認識
     */
    public static int JdgDataStr(String revStr) {
        int retInt=0;

        try {

            byte[] revBytes;
            revBytes = revStr.getBytes();

            //復帰信号入力時
            if (revStr.indexOf(0x0D)>=0)
            {
                // 0x12 goes out on every reply with a CR, before parsing and even when the reply
                // holds no space. Only a reply with a space returns 1.
                str_Command = SendCommand("H12");
                if (revStr.contains(" ") == true)
                {
                    getRevStrSokia(revBytes,revStr);
                    retInt=1;
                }
            }
            else
            {
                // 'E' and 'e' both past index 0 mark an error reply: 0x12 is sent and -1 returned.
                if(revStr.indexOf("E") > 0 && revStr.indexOf("e") > 0){
                    str_Command = SendCommand("H12");
                    retInt = -1;
                }
            }
        }

        catch(Exception e){

            // An exception, such as a null reply, still sends 0x12 but returns 0.
            str_Command = SendCommand("H12");

        }

        return retInt;

    }

    /**
     * 文字列変換
     *HD：水平角度
     *VD：鉛直角度
     *SD：斜距離
     */
    static public String getRevStrSokia(byte[] revBytes,String revStr) {

        try {

            int i = 0;

            double dbl_SD;
            double dbl_VA;
            double dbl_HA;

            String[] s = revStr.split(" ");

            // These defaults are kept when the reply splits into fewer than three tokens; they
            // parse to 0.
            String SD = "0000000";
            String VA = "0000000";
            String HA = "0000000";

            i = s.length;
            // Tokens are read by position: distance, vertical angle, horizontal angle, and any
            // extra tokens are ignored. Example: "1234567 0901520 1800000" gives SD "1234.567", VA
            // "090.1520" and HA "180.0000". A double space shifts the positions, because the split
            // yields empty tokens.
            if (i >= 3) {
                SD = s[0];
                // The distance gets a point three characters from its end, and each angle after
                // its third character. A token shorter than three characters throws, which zeroes
                // all outputs.
                SD = new StringBuilder(SD).insert(SD.length() - 3, ".").toString();
                VA = s[1];
                VA = new StringBuilder(VA).insert(3, ".").toString();
                HA = s[2];
                HA = new StringBuilder(HA).insert(3, ".").toString();
            }

            iRS232C_Activity.SD = SD;
            iRS232C_Activity.VA = VA;
            iRS232C_Activity.HA = HA;

            dbl_SD = Double.parseDouble(SD);
            dbl_VA = Double.parseDouble(VA);
            dbl_HA = Double.parseDouble(HA);

            iRS232C_Activity.dbl_SD = dbl_SD;
            // The angles go through calc.Change60to10 and /180*PI into radians. The distance
            // double is used as parsed.
            iRS232C_Activity.dbl_VA = calc.Change60to10(dbl_VA) / 180 * Math.PI;
            iRS232C_Activity.dbl_HA = calc.Change60to10(dbl_HA) / 180 * Math.PI;

        } catch (Exception ex) {

            iRS232C_Activity.SD ="00000.0000";
            iRS232C_Activity.VA ="000.0000";
            iRS232C_Activity.HA ="000.0000";

            iRS232C_Activity.dbl_SD =0.0;
            iRS232C_Activity.dbl_VA =0.0;
            iRS232C_Activity.dbl_HA =0.0;

        }

        // Returns the input unchanged; the results are only in iRS232C_Activity.
        return revStr;
    }

    /**
     *トースト表示
     */
    private static void ToastShow(String DataStr,int Length){
        Toast toast = Toast.makeText(iRS232C_Activity.DeviceUARTContext, DataStr, Length);
        toast.show();
    }

}
