/*
 * Runs one measurement through iRS232C_Activity.ftDev using framed four-character commands.
 * Sokutei sends $DSX, and an ACK to that request makes JdgDataStr send $MSR. A reply holding STX
 * through ETX is then cut into SD, HA and VA, and $DOF is sent after it. str_Command records the
 * last request and decides whether an ACK triggers the next one. getRevStr adds decimal points to
 * the fixed-width fields and puts text and radians into iRS232C_Activity.
 */
package com.obvadex.civilsurveyor;

import android.widget.Toast;

import java.nio.charset.StandardCharsets;

public class COM_nikon {

    /*
    STX	0x02	測量データ開始
    ETX	0x03	測量データ終了
    EOT	0x04	送信終了
    ACK	0x06	正常応答
    NAK	0x15	通信エラー
     */

    static String HA;
    /**
     * Raw fixed-width fields from the last data reply. getRevStr inserts a point into them in
     * place, so it must run only once per parse: a second point makes parsing fail.
     */
    static String SD;
    static String VA;

    /**
     * Holds the last command written, or an error text. An ACK moves on to $MSR only while this is
     * "$DSX".
     */
    static String str_Command="";

    /**
     *測定
     * */
    static String Sokutei()
    {
        String RevStr = "" ;
        String SndStr = "";

        SndStr="$DSX";
        RevStr = SendCmdTextbyte(SndStr);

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
     *コマンド送信
     * */
    private static String SendCmdTextbyte(String CommandStr)
    {
        byte[]  SND_CmdTextByte ;

        String RevStr= CommandStr;

        // Only the first four bytes are framed and sent, so CommandStr must be at least four ASCII
        // characters long; every command used here is exactly four.
        SND_CmdTextByte = CommandStr.getBytes(StandardCharsets.US_ASCII);

        //チェックサム計算（先頭4文字）
        int nCrc;
        nCrc = 0x99;
        for (int j=0; j<4;j++)
        {
            nCrc =nCrc + SND_CmdTextByte[j];
        }
        // Example for "$DSX": 0x99 + 0x24 + 0x44 + 0x53 + 0x58 = 428, plus 3 is 431, 431 % 64 =
        // 47, and adding 0x20 gives 79 (0x4F). The result always falls between 0x20 and 0x5F.
        nCrc = (nCrc + 0x03) % 0x40 + 0x20;

        // The frame is three fixed bytes, STX, the four command bytes, ETX, the checksum, EOT, CR
        // and LF: 13 bytes in all.
        byte[] SendCommandString={0x01,0x43,0x54,0x02,SND_CmdTextByte[0],SND_CmdTextByte[1],SND_CmdTextByte[2],SND_CmdTextByte[3],0x03,(byte)nCrc,0x04,0x0D,0x0A};

        try {
            iRS232C_Activity.ftDev.write(SendCommandString,SendCommandString.length);

        } catch (Exception e) {

            // Callers store this error text in str_Command, so no later ACK matches "$DSX".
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
            int ByteNoInt=-1;

            // Takes the first marker present, testing STX before ACK before NAK. If none is found
            // the index stays -1, and the resulting exception is swallowed, returning 0.
            while (true)
            {
                if (revStr.indexOf(0x02)>=0)
                {
                    //STX：測量データ
                    ByteNoInt=revStr.indexOf(0x02);
                    break;
                }
                else if (revStr.indexOf(0x06)>=0)
                {
                    //ACK
                    ByteNoInt=revStr.indexOf(0x06);
                    break;
                }
                else if (revStr.indexOf(0x15)>=0)
                {
                    //NAK
                    ByteNoInt=revStr.indexOf(0x15);
                    break;
                }
                break;
            }

            // Data is parsed only when ETX is in the same string. A reply that arrives split over
            // several calls returns 0 until one call holds both markers.
            if(revBytes[ByteNoInt] == 0x02){
                //ETXまで受信済みのとき解析

                if (revStr.indexOf(0x03)>=0)
                {

                    // Values are fixed width after the 3-character label: 9 characters for SD, 8
                    // for each angle.
                    int sdPos = revStr.indexOf("SD:");
                    int haPos = revStr.indexOf("HA:");
                    //HA# 形式にも対応
                    if (haPos < 0){haPos = revStr.indexOf("HA#");}
                    int vaPos = revStr.indexOf("VA:");
                    //VA# 形式にも対応
                    if (vaPos < 0){vaPos = revStr.indexOf("VA#");}

                    SD = revStr.substring(sdPos + 3, sdPos + 3 + 9);
                    HA = revStr.substring(haPos + 3, haPos + 3 + 8);
                    VA = revStr.substring(vaPos + 3, vaPos + 3 + 8);

                    // Values are published before $DOF is sent. 1 is returned even if getRevStr
                    // had to zero the outputs.
                    getRevStr() ;

                    str_Command = SendCmdTextbyte("$DOF");

                    retInt = 1;
                }
                else
                {
                    retInt=0;
                }

            }else if(revBytes[ByteNoInt] == 0x06){

                // An ACK to $MSR or $DOF returns 2 and sends nothing further.
                if (str_Command.equals("$DSX"))
                {
                    str_Command = SendCmdTextbyte("$MSR");
                }

                retInt=2;
            }else if(revBytes[ByteNoInt] == 0x15){
                retInt=3;
            }
        }
        catch(Exception e){

        }

        return retInt;
    }

    /**
     *受信文字列に小数点を挿入して数値に変換
     **/
    static public String getRevStr(){

        String displayStr="";

        try {
            // Example: SD "001234567" becomes "00123.4567" and an angle "09015200" becomes
            // "090.15200". The insert points are fixed, so they must agree with the substring
            // widths used above.
            SD = new StringBuilder(SD).insert(5, ".").toString();
            VA = new StringBuilder(VA).insert(3, ".").toString();
            HA = new StringBuilder(HA).insert(3, ".").toString();

            // The text fields get the pointed strings as they are, with no trimming or rescaling.
            iRS232C_Activity.SD = SD;
            iRS232C_Activity.VA = VA;
            iRS232C_Activity.HA = HA;

            double dbl_SD = Double.parseDouble(SD);
            double dbl_VA = Double.parseDouble(VA);
            double dbl_HA = Double.parseDouble(HA);

            iRS232C_Activity.dbl_SD = dbl_SD;
            // The angles go through calc.Change60to10 and then /180*PI into radians. The distance
            // double is used as parsed.
            iRS232C_Activity.dbl_VA = calc.Change60to10(dbl_VA)  / 180 * Math.PI;
            iRS232C_Activity.dbl_HA = calc.Change60to10(dbl_HA) / 180 * Math.PI;

        } catch (Exception ex) {

            // If an insert or parse fails, the outputs are zeroed. The static SD, VA and HA may
            // already hold pointed text, and the display string then shows it.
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
