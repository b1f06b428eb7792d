/*
 * Draws a square dial centred in a View with shaded concentric discs, a crosshair, a small centre
 * ring, a mode label and a green marker for the shared static offset now_gap. onDraw paints the
 * background, then getCurrentPt reads MainActivity.sp for the "Maker" entry and the "GuideMsg"
 * orientation before placing the label and marker. The offset's length is scaled piecewise onto
 * the dial radius, and the marker is mirrored left to right when the orientation value is 1.
 */
package com.obvadex.civilsurveyor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Result_View_Super extends  View {

    private int i_canvas_w, i_canvas_h;		//도화지 넓이, 높이
    private int i_cvs_cx, i_cvs_cy;			//도화지 중앙의 x,y좌표
    public int draw_size;	 				//도형 그리기 크기.

    private SharedPreferences p_sp;
    public Paint paint = new Paint();
    /**
     * Shared by all instances. The pair is read once per draw, and set back to zeros when drawing
     * throws.
     */
    public static double[] now_gap = {0,0};

    public Result_View_Super(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws all but the background, with later discs painted over earlier ones. The try block
     * means a bad Maker index or a null preferences object stops drawing midway and clears
     * now_gap.
     */
    public void getCurrentPt(Canvas canvas){

        try{
            double d_now_x, d_now_y;

            double d_now_dist;

            double preside_dist=0;
            double presideLength1, presideLength2;


            double d_ratio0;
            double d_ratio1;

            p_sp = MainActivity.sp;
            String[] arr_maker = this.getResources().getStringArray(R.array.stringArrayMakerList);
            String maker = arr_maker[p_sp.getInt("Maker", 0)];
            String Action = "";
            int target = p_sp.getInt("GuideMsg", 0);

            // In GNSSMode the label is "N" and target is forced to 0, so GuideMsg has no effect.
            if (maker.equals("GNSSMode")) {
                Action = "N";
                target = 0;
            }
            else {
                target = p_sp.getInt("GuideMsg", 0);		//0: 측점 1: GNSS교정
                Action = "TP";
            }

            double[] d_point = {0.000, 0.000};

            int i_cvs_lt, i_cvs_rb;	//세로선 위, 아래 끝 위치
            int i_cvs_l, i_cvs_r;	//가로선 왼쪽, 오른쪽 끝 위치

            // draw_size is the shorter canvas side minus 2; e.g. 600 by 900 gives draw_size 598
            // centred at (300, 450).
            draw_size = 0;							//도화지 크기 변환. 정사각형으로
            this.i_canvas_h = canvas.getHeight();
            this.i_canvas_w = canvas.getWidth();
            this.i_cvs_cx = this.i_canvas_w / 2;
            this.i_cvs_cy = this.i_canvas_h / 2;
            if (this.i_canvas_h < this.i_canvas_w)
                draw_size = this.i_canvas_h-2;
            else
                draw_size = this.i_canvas_w-2;
            i_cvs_lt = this.i_cvs_cy - draw_size/2;
            i_cvs_rb = this.i_cvs_cy + draw_size/2;
            i_cvs_l = this.i_cvs_cx - draw_size/2;
            i_cvs_r = this.i_cvs_cx + draw_size/2;

            d_now_x = now_gap[0];
            d_now_y = now_gap[1];

            paint.setColor(Color.argb(255, 200, 200, 200));
            paint.setStrokeWidth(4);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.STROKE);

            // This ring is centred on the same radius as the fill drawn next, so only its outer 2
            // pixels stay visible.
            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, draw_size / 2,paint); //바깥 그리기..


            paint.setColor(Color.argb(255, 0, 0, 70));
            paint.setStrokeWidth(0);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, draw_size / 2,paint); //바깥 그리기..

            paint.setColor(Color.argb(255, 0, 0, 85));
            paint.setStrokeWidth(2);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.FILL);

            // Radii shrink from draw_size/2.2 to draw_size/3 while the blue value rises, each disc
            // painted over the larger one.
            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, (int)(draw_size / 2.2),paint); //안쪽 원 그리기..


            paint.setColor(Color.argb(255,0,0,100));
            paint.setStrokeWidth(2);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, (int)(draw_size / 2.4),paint); //안쪽 원 그리기..


            paint.setColor(Color.argb(255,0,0,110));
            paint.setStrokeWidth(2);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, (int)(draw_size / 2.7),paint); //안쪽 원 그리기..




            paint.setColor(Color.argb(255,0,0,120));
            paint.setStrokeWidth(2);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.FILL);

            // The innermost disc at draw_size/3 marks where the scale for distances under 3 ends.
            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, draw_size / 3,paint); //안쪽 원 그리기..


            paint.setStrokeWidth(2);
            paint.setColor(Color.argb(255,250,250,250));
            canvas.drawLine(this.i_cvs_cx, i_cvs_lt, this.i_cvs_cx, i_cvs_rb, paint);

            paint.setStrokeWidth(2);
            paint.setColor(Color.argb(255,250,250,250));
            canvas.drawLine(i_cvs_l, this.i_cvs_cy, i_cvs_r, this.i_cvs_cy, paint);

            paint.setColor(Color.argb(255,245,245,245));
            // Integer division makes the stroke 0 below a draw_size of 100 and the circle radius 0
            // below 50.
            paint.setStrokeWidth(draw_size/100);						//선 두께
            paint.setAntiAlias(false);										//경계 부드럽게..X
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, draw_size/50,paint);


            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(4);
            paint.setTextSize(40);
            paint.setColor(Color.argb(255,255,220,255));
            // The label is offset left of centre, less for the single letter "N"; a target other
            // than 0 or 1 skips the label and the marker.
            int n_length = 25;
            if(Action.equals("N"))
                n_length = 15;
            if(target == 0) {
                canvas.drawText(Action, this.i_cvs_cx-n_length, i_cvs_lt+34,paint);
            }
            else if(target == 1)
            {
                canvas.drawText(Action, this.i_cvs_cx- n_length, i_cvs_rb-2,paint);
            }

            // Bands join end to end: below 3 maps linearly to 0..draw_size/3, 3..10 to
            // draw_size/3..draw_size/2.4, 10..25 to draw_size/2.4..draw_size/2, and 25 or more
            // stays on the rim. For draw_size 598 and distance 17.5, d_ratio0 is 0.5 and the
            // radius is 249.17 + 0.5 × 49.83 ≈ 274.08.
            d_now_dist = Math.sqrt((d_now_x * d_now_x) + (d_now_y * d_now_y));
            presideLength1 = ((draw_size / 2.0) - (draw_size / 2.4));
            presideLength2 = ((draw_size / 2.4) - (draw_size / 3.0));
            preside_dist = (d_now_dist);
            d_ratio0 = (preside_dist-10) / (double)15;
            d_ratio1 = (preside_dist-3) / (double)7;

            // The outer bands scale the unit direction vector, so only the length is compressed.
            if (d_now_dist >= 25) {
                d_point[0] = ((d_now_x / d_now_dist) * (draw_size / 2.0));
                d_point[1] = ((d_now_y / d_now_dist) * (draw_size / 2.0));
            } else if (d_now_dist >= 10)//10~25 범위
            {
                d_point[0] = ((d_now_x / d_now_dist) * ((draw_size / 2.4) + (d_ratio0* presideLength1)));
                d_point[1] = ((d_now_y / d_now_dist) * ((draw_size / 2.4) + (d_ratio0* presideLength1)));
            } else if (d_now_dist >= 3)//3~10 범위
            {
                d_point[0] = ((d_now_x / d_now_dist) * ((draw_size / 3.0) + (d_ratio1* presideLength2)));
                d_point[1] = ((d_now_y / d_now_dist) * ((draw_size / 3.0) + (d_ratio1* presideLength2)));
            } else if (d_now_dist < 3)//원래 작은 원 범위
            {
                d_point[0] = ((d_now_x / 3.0) * (draw_size / 3.0));
                d_point[1] = ((d_now_y / 3.0) * (draw_size / 3.0));
            }

            paint.setColor(Color.argb(255, 128,255,0));
            paint.setStrokeWidth(draw_size/40);						//선 두께
            paint.setAntiAlias(false);										//경계 부드럽게..X
            paint.setStyle(Paint.Style.STROKE);

            // Component 0 is drawn upward and component 1 to the right, with the horizontal sign
            // flipped when target is 1.
            if(target==0){
                canvas.drawCircle(this.i_cvs_cx+(int)d_point[1], this.i_cvs_cy-(int)d_point[0], draw_size/40,paint);
            }
            else if(target==1){
                canvas.drawCircle(this.i_cvs_cx-(int)d_point[1], this.i_cvs_cy-(int)d_point[0], draw_size/40,paint);
            }


        }
        catch (Exception e)
        {
            now_gap = new double[]{0, 0};
        }
    }


    /**
     * The background is filled before getCurrentPt because the dial is painted on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        p_sp = MainActivity.sp;

        canvas.drawColor(Color.argb(255, 0, 17, 113));				//도화지 전체 그리기(배경)
        getCurrentPt(canvas);
    }

}
