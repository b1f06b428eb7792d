/*
 * Talks to the instrument with single control bytes. Sokutei writes 0x11 and then 0x61. When
 * JdgDataStr gets a complete reply, it writes 0x11 again and passes the text to getRevStrPentax.
 * That method finds the HHD, VVD or VHD, and SLM labels and the CR, and takes the text between
 * them as the horizontal angle, vertical angle and slope distance. Results go into the static text
 * and double fields of iRS232C_Activity, with angles in radians, and any failure zeroes them.
 */
package com.obvadex.civilsurveyor;

import android.widget.Toast;

public class COM_pentax {
    static String str_Command="";

    /**
     *測定
     * */
    static String Sokutei()
    {
        // H11 is written before H61. str_Command ends up holding "H61", or the error text of the
        // second write; the result of the first write is overwritten.
        str_Command= SendCommand("H11");
        str_Command=SendCommand("H61");

        return str_Command;
    }

    /**
     *キャンセル
     * */
    static String SendCancel()
    {
        return "";
    }

    /**
     *コマンド送信
     * */
    private static String SendCommand(String CommandStr)
    {
        String RevStr= CommandStr;

        try {
            // Only H61, H13 and H11 produce a write. Any other text sends nothing and is returned
            // unchanged.
            if (CommandStr.equals("H61")) {
                byte[] WRBytes2={0x61 };
                iRS232C_Activity.ftDev.write(WRBytes2);
            }
            else if (CommandStr.equals("H13")) {
                byte[] WRBytes2={0x13 };
                iRS232C_Activity.ftDev.write(WRBytes2);
            }
            else if (CommandStr.equals("H11")) {
                byte[] WRBytes2={0x11 };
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
        //HHD（水平角度）
        //VVD または VHD（鉛直角度）
        //SLM（斜距離）

        try {

            byte[] revBytes;
            revBytes = revStr.getBytes();

            // A reply counts as complete only when it holds HHD anywhere, and both SLM and CR
            // after position 0. A partial reply returns 0.
            if (revStr.indexOf("HHD")>=0 && revStr.indexOf("SLM")>0 &&  revStr.indexOf(0x0D)>0)
            {
                // 0x11 is written before parsing, so it goes out even when the values later fail
                // to parse; 1 is returned in either case.
                str_Command = SendCommand("H11");

                getRevStrPentax(revBytes,revStr);

                retInt=1;

            }
            else
            {
                // -1 needs both 'E' and 'e' after position 0; a letter at index 0 does not count.
                if(revStr.indexOf("E") > 0 && revStr.indexOf("e") > 0){
                    retInt = -1;
                }
            }
        }

        catch(Exception e){

        }


        return retInt;

    }

    /**
     * 文字列変換
     *HD：水平角度
     *VD：鉛直角度
     *SD：斜距離
     */
    static public String getRevStrPentax(byte[] revBytes,String revStr) {

        try {

            double dbl_SD;
            double dbl_VA;
            double dbl_HA;

            String SD;
            String VA;
            String HA;

            String l_str="";

            //HHD（水平角度）
            //VVD または VHD（鉛直角度）
            //SLM（斜距離）
            int pointPos;
            // The labels must come in the order HHD, vertical label, SLM, CR, because each value
            // ends where the next label begins. Any other order makes substring throw, which
            // zeroes all outputs.
            int hhdPos = revStr.indexOf("HHD");
            int vPos = revStr.indexOf("VVD");
            // VVD is used first; VHD is looked up only when VVD is absent.
            if (vPos<0){vPos=revStr.indexOf("VHD");}
            int slmPos = revStr.indexOf("SLM");
            int crPos = revStr.indexOf(13);


            if (revStr.substring(hhdPos ,hhdPos+ 3).equals("HHD"))
            {

                // The value starts four characters after the label: the three label characters
                // plus one separator are skipped.
                l_str = revStr.substring(hhdPos+4, vPos );
                HA = l_str.trim();

                // Example: "123.45.30" becomes "123.4530". A value with no point gives pointPos of
                // -1 and throws, which zeroes all outputs.
                pointPos=HA.indexOf(".");

                //最初の小数点以外を除去
                HA = HA.substring(0,pointPos) +"." + HA.substring(pointPos).replace(".","");

            }else
            {
                // Not reached: without HHD the substring above throws and the catch zeroes outputs
                HA ="+0000.0000";
            }

            if (revStr.substring(vPos ,vPos+ 3).equals("VVD") || revStr.substring(vPos ,vPos+ 3).equals("VHD"))
            {

                l_str = revStr.substring(vPos+4, slmPos );
                // Shows the raw vertical text as a long Toast on every parsed reply.
                ToastShow(l_str+" ; test V",Toast.LENGTH_LONG);
                VA = l_str.trim();
                pointPos=VA.indexOf(".");

                //最初の小数点以外を除去
                VA = VA.substring(0,pointPos) +"." + VA.substring(pointPos).replace(".","");

            }else
            {
                VA ="+0000.0000";
            }

            if (revStr.substring(slmPos ,slmPos+ 3).equals("SLM"))
            {
                l_str = revStr.substring(slmPos+4, crPos );

                // SD is not trimmed. Double.parseDouble ignores the spaces around it, but
                // iRS232C_Activity.SD keeps them.
                SD = l_str;

            }else
            {
                SD =" 0000.000";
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
            iRS232C_Activity.dbl_VA = calc.Change60to10(dbl_VA)  / 180 * Math.PI;
            iRS232C_Activity.dbl_HA = calc.Change60to10(dbl_HA) / 180 * Math.PI;

        } catch (Exception ex) {

            // The fallback text here gives angles four decimals, one fewer than the Leica and
            // Nikon parsers use.
            iRS232C_Activity.SD ="00000.0000";
            iRS232C_Activity.VA ="000.0000";
            iRS232C_Activity.HA ="000.0000";

            iRS232C_Activity.dbl_SD =0.0;
            iRS232C_Activity.dbl_VA =0.0;
            iRS232C_Activity.dbl_HA =0.0;

        }

        // Returns the input text unchanged; callers get the results only through iRS232C_Activity.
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
