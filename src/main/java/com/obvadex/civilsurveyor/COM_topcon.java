/*
 * Runs a request and acknowledge exchange. Sokutei sends Z34093, and an ACK while that is pending
 * makes JdgDataStr send C067. A reply starting with '?' while C067 is pending is parsed by
 * getRevStrTopcon, and then N078 and Z10091 are sent. A NAK at any point also sends N078 and then
 * Z10091. Parsed values go into the static fields of iRS232C_Activity: angles in radians, and the
 * distance converted to metres when the reply is in feet.
 */
package com.obvadex.civilsurveyor;

import android.widget.Toast;

class COM_topcon {

    /**
     * Holds the last command text or an error text. It decides both the ACK branch and the '?'
     * branch, so it is updated with every send.
     */
    static String str_Command="";

    /**
     *測定
     * */
    static String Sokutei()
    {
        String SndStr = "";

        //測定コマンド送信
        SndStr="Z34093";
        // SendCommand's return becomes the pending command. After a write failure it holds an
        // error text, and later ACKs are ignored.
        SndStr=SendCommand(SndStr);

        str_Command=SndStr;

        return SndStr;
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
        // The frame is the command text plus ETX, CR and LF. Each branch fills the first
        // CommandStr.length() bytes; ACK also writes a fourth byte, which ETX then overwrites. An
        // unknown command keeps zero bytes but still gets the trailer and is sent.
        byte[]  SND_CmdTextByte = new byte[CommandStr.length() + 3];
        String RevStr= CommandStr;

        try {
            // Each branch writes its command's characters byte by byte. A new command needs its
            // own branch here, or only the zero-filled trailer frame is sent.
            if (CommandStr.equals("Z12089")) {
                SND_CmdTextByte[0] = 0x5A;SND_CmdTextByte[1] = 0x31;SND_CmdTextByte[2] = 0x32;SND_CmdTextByte[3] = 0x30;SND_CmdTextByte[4] = 0x38;SND_CmdTextByte[5] = 0x39;
            }else if (CommandStr.equals("Z34093")) {
                //測定
                SND_CmdTextByte[0] = 0x5A;SND_CmdTextByte[1] = 0x33;SND_CmdTextByte[2] = 0x34;SND_CmdTextByte[3] = 0x30;SND_CmdTextByte[4] = 0x39;SND_CmdTextByte[5] = 0x33;
            }else if (CommandStr.equals("Z10091")) {
                SND_CmdTextByte[0] = 0x5A;SND_CmdTextByte[1] = 0x31;SND_CmdTextByte[2] = 0x30;SND_CmdTextByte[3] = 0x30;SND_CmdTextByte[4] = 0x39;SND_CmdTextByte[5] = 0x31;
            }else if (CommandStr.equals("C067")) {
                //データ要求
                SND_CmdTextByte[0] = 0x43;SND_CmdTextByte[1] = 0x30;SND_CmdTextByte[2] = 0x36;SND_CmdTextByte[3] = 0x37;
            }else if (CommandStr.equals("N078")) {
                SND_CmdTextByte[0] = 0x4E;SND_CmdTextByte[1] = 0x30;SND_CmdTextByte[2] = 0x37;SND_CmdTextByte[3] = 0x38;
            }else if (CommandStr.equals("ACK")) {
                //ACK
                SND_CmdTextByte[0] = 0x06;SND_CmdTextByte[1] = 0x30;SND_CmdTextByte[2] = 0x30;SND_CmdTextByte[3] = 0x36;
            }

            //ETX CR LF
            SND_CmdTextByte[CommandStr.length()]=0x03;
            SND_CmdTextByte[CommandStr.length()+1]=0x0D;
            SND_CmdTextByte[CommandStr.length()+2]=0x0A;

        } catch (Exception e) {
            //送信エラー
            RevStr="error_command_str";
        }

        // The write is attempted even when building the frame threw. A write failure replaces
        // RevStr with the write error text.
        try {
            iRS232C_Activity.ftDev.write(SND_CmdTextByte);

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


            // A '?' reply returns 1 even when C067 is not pending, but only a pending C067 gets it
            // parsed and followed by commands.
            if (revBytes[0] == 0x3F)
            {
                if (str_Command.equals("C067")){
                    getRevStrTopcon(revBytes,revStr);
                    // N078 and then Z10091 are written. str_Command ends as "Z10091", so a later
                    // ACK or '?' triggers nothing until Sokutei runs again.
                    str_Command = SendCommand("N078");
                    str_Command = SendCommand("Z10091");
                }
                retInt=1;
            }
            else if(revBytes[0] == 0x06){
                if (str_Command.equals("Z34093")){
                    // An ACK to any other command returns 2 with no follow-up.
                    str_Command = SendCommand("C067");
                }
                retInt=2;
            }else if(revBytes[0] == 0x15){
                // A NAK sends the same pair as a finished parse, whatever str_Command held.
                str_Command = SendCommand("N078");
                str_Command = SendCommand("Z10091");
                retInt=3;
            }
        }
        catch(Exception e){

        }

        return retInt;
    }

    /**
     * 文字列変換
     * "?" の後に斜距離と単位（m または f）、鉛直角、"d" の直前に水平角
     */
    public static String getRevStrTopcon(byte[] revBytes,String revStr) {

        // A reply longer than 128 bytes overruns this copy. The outer catch then returns an empty
        // string and zeroes the outputs.
        byte[] revBytesTrans = new byte[128];


        try {

            String distRaw = "";
            String vaRaw = "";
            String haRaw = "";

            int qPos = 0;
            int unitPos = 0;
            int dPos = 0;

            double dbl_SD =0;
            double dbl_VA =0;
            double dbl_HA =0;

            for (int i =0; i < revBytes.length ; i++)
            {
                revBytesTrans[i] = revBytes[i];
            }

            String SD = "";
            String VA = "";
            String HA = "";

            try {

                String unit;

                // Unit 'm' wins over 'f' when both appear after position 0. With neither, unitPos
                // is -1 and the inner catch zeroes the outputs.
                qPos = revStr.indexOf("?");
                if (revStr.indexOf("m") > 0) {
                    unitPos = revStr.indexOf("m");
                    unit = "m";
                } else if (revStr.indexOf("f") > 0) {
                    unitPos = revStr.indexOf("f");
                    unit = "f";
                } else {
                    unitPos = revStr.indexOf("m");
                    unit = "m";
                }

                // The first 'd' anywhere in the text marks the end of the horizontal angle.
                dPos = revStr.indexOf("d");

                // The distance runs from two past '?' to the unit, the vertical angle is the 7
                // characters after the unit, and the horizontal angle the 7 before the first 'd'.
                distRaw = revStr.substring(qPos + 2, unitPos);
                vaRaw = revStr.substring(unitPos + 1, unitPos + 8);
                haRaw = revStr.substring(dPos - 7, dPos);

                // Example: "?+123456789m0901520x1800000d" gives SD "12345.6789", VA "090.1520" and
                // HA "180.0000". The distance needs at least five digits and each angle at least
                // three, or substring throws.
                SD = distRaw.substring(0, 5) + "." + distRaw.substring(5);
                VA = vaRaw.substring(0, 3) + "." + vaRaw.substring(3);
                HA = haRaw.substring(0, 3) + "." + haRaw.substring(3);

                dbl_SD = Double.parseDouble(SD);
                dbl_VA = Double.parseDouble(VA);
                dbl_HA = Double.parseDouble(HA);

                dbl_VA = calc.Change60to10(dbl_VA) / 180 * Math.PI;
                dbl_HA = calc.Change60to10(dbl_HA) / 180 * Math.PI;

                // The text fields keep the units of the reply; only the double distance is
                // converted below.
                iRS232C_Activity.SD = SD;
                iRS232C_Activity.VA = VA;
                iRS232C_Activity.HA = HA;

                iRS232C_Activity.dbl_SD = dbl_SD;
                iRS232C_Activity.dbl_VA = dbl_VA;
                iRS232C_Activity.dbl_HA = dbl_HA;

                // dbl_SD is overwritten according to the unit. Metres are kept as they are, and
                // feet are multiplied by 0.3048, so 100 ft becomes 30.48 m.
                if (unit.equals("m")){
                    iRS232C_Activity.dbl_SD = dbl_SD  ;
                }
                //feet→ｍ変換
                else if (unit.equals("f")){
                    iRS232C_Activity.dbl_SD = dbl_SD*0.3048 ;
                }else
                {
                    iRS232C_Activity.dbl_SD = 0;

                }

            } catch (Exception ex) {

                // Failures inside the parse, such as no unit letter or fields that are too short,
                // zero the outputs but still return the input text.
                iRS232C_Activity.SD = "00000.0000";
                iRS232C_Activity.VA = "000.0000";
                iRS232C_Activity.HA = "000.0000";

                iRS232C_Activity.dbl_SD = 0.0;
                iRS232C_Activity.dbl_VA = 0.0;
                iRS232C_Activity.dbl_HA = 0.0;


            }

        } catch (Exception e) {

            // Only a failure in the byte copy lands here, and it returns an empty string instead
            // of the input.
            revStr = "";

            iRS232C_Activity.SD ="00000.0000";
            iRS232C_Activity.VA ="000.0000";
            iRS232C_Activity.HA ="000.0000";

            iRS232C_Activity.dbl_SD =0.0;
            iRS232C_Activity.dbl_VA =0.0;
            iRS232C_Activity.dbl_HA =0.0;

        }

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
