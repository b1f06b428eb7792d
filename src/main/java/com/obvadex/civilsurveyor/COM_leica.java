/*
 * Runs a three-step measurement through iRS232C_Activity.ftDev. Sokutei asks for the slope
 * distance, and each reply passed to JdgDataStr fills SD, HA or VA and sends the next request, in
 * the order WI31, WI21, WI22. str_Command holds the last request sent, and a reply is used only
 * when its tag matches that request, so replies that come out of order are ignored. Once VA is
 * complete, getRevStr scales the three values and puts them into the static text and double fields
 * of iRS232C_Activity.
 */
package com.obvadex.civilsurveyor;

import android.widget.Toast;

import java.nio.charset.StandardCharsets;

public class COM_leica {
    /**
     * Raw text of the last horizontal angle, vertical angle and slope distance replies: the
     * characters between the first '+' and the first space. getRevStr reads all three, so SD and
     * HA must already hold values from the same cycle when VA arrives.
     */
    static String HA;
    static String VA;
    static String SD;

    /**
     * Holds the last request written, or an error text if the write failed. A '+' reply is used
     * only when its tag matches this value, so after a failed write every such reply returns 0
     * until Sokutei runs again.
     */
    static String str_Command="";

    /**
     *測定
     * */
    static String Sokutei()
    {
        String RevStr = "" ;
        String SndStr = "";

        // This sends only the distance request; JdgDataStr sends WI21 and WI22 later.
        SndStr="GET/M/WI31";
        RevStr = SendCmdText1byte(SndStr);

        str_Command=RevStr;

        return RevStr;
    }

    /**
     *キャンセル
     * */

    static String SendCancel()
    {
        return "";
    }

    /**
     *コマンド送信（CR LF付き）
     * */
    private static String SendCmdText1byte(String CommandStr)
    {
        byte[]  SND_CmdTextByte;

        // Returns the command text itself on success, so callers can keep it as the pending
        // request.
        String RevStr= CommandStr;

        try {
            SND_CmdTextByte = CommandStr.getBytes(StandardCharsets.US_ASCII);

            iRS232C_Activity.ftDev.write(SND_CmdTextByte);

            // The CR LF pair that ends the request is written by a second call, after the text.
            byte[] WRBytes1={0x0D, 0x0A};
            iRS232C_Activity.ftDev.write(WRBytes1);

        } catch (Exception e) {

            RevStr = "error_command_write";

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

            // A '+' marks a data reply; only replies without one reach the ACK and NAK byte tests
            // below.
            if (revStr.contains("+")) {
                if(revStr.contains("31.") && str_Command.equals("GET/M/WI31")) {
                    SD = revStr;
                    // Example: for the reply "31.+0012345 x" this keeps "0012345". If the first
                    // space comes before the '+', substring throws and the call returns 0.
                    SD = SD.substring(SD.indexOf("+") + 1, SD.indexOf(" "));
                    // A value of one character or less counts as incomplete, and the same request
                    // is sent again. Otherwise the next request in the WI31, WI21, WI22 order goes
                    // out. The HA and VA branches follow the same rule.
                    if(SD.length()>1){
                        str_Command = SendCmdText1byte("GET/M/WI21");
                    }else{
                        str_Command = SendCmdText1byte("GET/M/WI31");
                    }

                    retInt=0;
                }else if(revStr.contains("21.") && str_Command.equals("GET/M/WI21")){
                    HA = revStr;
                    HA = HA.substring(HA.indexOf("+") + 1, HA.indexOf(" "));
                    if(HA.length()>1){
                        str_Command = SendCmdText1byte("GET/M/WI22");
                    }else{
                        str_Command = SendCmdText1byte("GET/M/WI21");
                    }

                    retInt=0;
                }else if(revStr.contains("22.") && str_Command.equals("GET/M/WI22")) {
                    VA = revStr;
                    VA = VA.substring(VA.indexOf("+") + 1, VA.indexOf(" "));
                    // Returns 1 once a WI22 reply gives a complete VA. Returns 2 for ACK, 3 for NAK
                    // and 0 otherwise; an empty reply throws at the revBytes[0] check below, the
                    // exception is swallowed and 0 is returned.
                    if (VA.length() > 1) {
                        // getRevStr puts the values into iRS232C_Activity, and its display string
                        // is dropped here. No further request is sent, so str_Command stays WI22.
                        getRevStr() ;
                        retInt = 1;
                    } else {
                        str_Command = SendCmdText1byte("GET/M/WI22");
                    }

                }
            }else if(revBytes[0] == 0x06){
                retInt=2;
            }else if(revBytes[0] == 0x15){
                retInt=3;
            }
        }
        catch(Exception e){

        }

        return retInt;
    }

    /**
     *受信文字列を数値に変換
     **/
    static public String getRevStr(){

        String displayStr="";

        try {
            //距離 mm→m
            double dbl_SD = Double.parseDouble(SD)*0.001;
            //鉛直角、水平角 1/100000単位
            double dbl_VA = Double.parseDouble(VA) *0.00001;
            double dbl_HA = Double.parseDouble(HA) *0.00001;

            // Example: SD "0012345" gives about 12.345 and VA "9000000" gives 90.0. The text
            // fields get these scaled values, not the raw reply text.
            iRS232C_Activity.SD = String.valueOf(dbl_SD);
            iRS232C_Activity.VA = String.valueOf(dbl_VA);
            iRS232C_Activity.HA = String.valueOf(dbl_HA);

            // The angle doubles go through calc.Change60to10 and are then turned from degrees into
            // radians by /180*PI. The distance double is left as scaled above.
            dbl_VA = calc.Change60to10(dbl_VA)  / 180 * Math.PI;
            dbl_HA = calc.Change60to10(dbl_HA) / 180 * Math.PI;

            iRS232C_Activity.dbl_SD = dbl_SD;
            iRS232C_Activity.dbl_VA = dbl_VA;
            iRS232C_Activity.dbl_HA = dbl_HA;

        } catch (Exception ex) {

            // Any parse failure, such as a null or non-numeric field, zeroes both the text and the
            // double outputs. The returned display string still shows the raw fields.
            iRS232C_Activity.SD ="00000.0000";
            iRS232C_Activity.VA ="000.00000";
            iRS232C_Activity.HA ="000.00000";

            iRS232C_Activity.dbl_SD =0.0;
            iRS232C_Activity.dbl_VA =0.0;
            iRS232C_Activity.dbl_HA =0.0;

        }

        displayStr ="SD:" +SD  +"\n";
        displayStr= displayStr + "VA:" + VA + "\n";
        displayStr= displayStr + "HA:" + HA +  "";

        return displayStr;
    }

    /**
     *トースト表示
     */
    private static void ToastShow(String DataStr,int Length){
        Toast toast = Toast.makeText(iRS232C_Activity.DeviceUARTContext, DataStr, Length);
        toast.show();
    }

}
