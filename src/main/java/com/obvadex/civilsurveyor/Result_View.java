/*
 * Paints a square-fitted target dial in a View: onDraw fills the background and getCurrentPt draws
 * shaded concentric rings, a crosshair, a mode label and a green marker for the offset held in the
 * static now_gap. The label and orientation come from the shared preferences in MainActivity.sp.
 * The "Maker" index picks an entry of stringArrayMakerList. "GuideMsg" puts the label at the top
 * with the marker as is (0), or at the bottom with left and right swapped (1). The offset is
 * mapped onto the dial with a piecewise scale that compresses larger distances toward the rim.
 */
package com.obvadex.civilsurveyor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Result_View extends  View {

    private int i_canvas_w, i_canvas_h;		//도화지 넓이, 높이
    private int i_cvs_cx, i_cvs_cy;			//도화지 중앙의 x,y좌표
    public int draw_size;	 				//도형 그리기 크기.

    private SharedPreferences p_sp;
    public Paint paint = new Paint();
    /**
     * Static, so every instance of this view reads the same offset pair. Index 0 moves the marker
     * vertically and index 1 horizontally, and any exception while drawing resets the pair to
     * zero.
     */
    public static double[] now_gap = {0,0};

    public Result_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws everything but the background in one pass, and the order matters because later filled
     * circles cover earlier ones, leaving the smallest disc and the crosshair on top. Any
     * exception, such as a Maker index beyond the string array or a null preferences object,
     * abandons the rest of the drawing and zeroes now_gap.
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

            // GNSSMode always gets the label "N" and the unmirrored layout, whatever GuideMsg
            // holds.
            if (maker.equals("GNSSMode")) {
                Action = "N";
                target = 0;
            }
            else {
                target = p_sp.getInt("GuideMsg", 0);		//0: normal, 1: mirrored (left/right swapped)
                Action = "TP";
            }

            double[] d_point = {0.000, 0.000};

            int i_cvs_lt, i_cvs_rb;	//세로선 위, 아래 끝 위치
            int i_cvs_l, i_cvs_r;	//가로선 왼쪽, 오른쪽 끝 위치

            // The dial uses the shorter side less 2 pixels, so the outer circle sits 1 pixel
            // inside that edge; e.g. a 1000 by 800 canvas gives draw_size 798 centred at (500,
            // 400), radius 399.
            draw_size = 0;							//도화지 크기 변환. 정사각형으로
            this.i_canvas_h = canvas.getHeight();
            this.i_canvas_w = canvas.getWidth();
            this.i_cvs_cx = this.i_canvas_w / 2;
            this.i_cvs_cy = this.i_canvas_h / 2;
            if (this.i_canvas_h < this.i_canvas_w)
                draw_size = this.i_canvas_h-2;
            else
                draw_size = this.i_canvas_w-2;
            // Crosshair ends lie half the dial size from the centre on each axis.
            i_cvs_lt = this.i_cvs_cy - draw_size/2;
            i_cvs_rb = this.i_cvs_cy + draw_size/2;
            i_cvs_l = this.i_cvs_cx - draw_size/2;
            i_cvs_r = this.i_cvs_cx + draw_size/2;

            d_now_x = now_gap[0];
            d_now_y = now_gap[1];

            paint.setColor(Color.argb(255, 220, 220, 220));
            paint.setStrokeWidth(4);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.STROKE);

            // The stroke is centred on the circle, so the filled disc drawn next at the same
            // radius hides its inner half and leaves a 2-pixel rim.
            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, draw_size / 2,paint); //바깥 그리기..


            paint.setColor(Color.argb(255, 0, 0, 70));
            paint.setStrokeWidth(3);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, draw_size / 2,paint); //바깥 그리기..

            paint.setColor(Color.argb(255, 0, 0, 85));
            paint.setStrokeWidth(2);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.FILL);

            // Filled discs of shrinking radius and rising blue value form the shaded bands; with
            // draw_size 798 their radii are 362, 332 and 295 after the int casts.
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


            paint.setColor(Color.argb(255, 220, 220, 220));
            paint.setStrokeWidth(2);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.STROKE);

            // The disc filled next at this radius covers the inner half of this ring, as with the
            // outer rim.
            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, draw_size / 3,paint); //안쪽 원 그리기..



            paint.setColor(Color.argb(255,0,0,120));
            paint.setStrokeWidth(2);						//선 두께
            paint.setAntiAlias(true);										//경계 부드럽게..
            paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, draw_size / 3,paint); //안쪽 원 그리기..


            paint.setStrokeWidth(2);
            paint.setColor(Color.argb(255,250,250,250));
            canvas.drawLine(this.i_cvs_cx, i_cvs_lt, this.i_cvs_cx, i_cvs_rb, paint);

            paint.setStrokeWidth(2);
            paint.setColor(Color.argb(255,250,250,250));
            canvas.drawLine(i_cvs_l, this.i_cvs_cy, i_cvs_r, this.i_cvs_cy, paint);

            paint.setColor(Color.argb(255,245,245,245));
            // Stroke width and the centre circle's radius use integer division, so they drop to 0
            // when draw_size is below 100 and 50.
            paint.setStrokeWidth(draw_size/100);						//선 두께
            paint.setAntiAlias(false);										//경계 부드럽게..X
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(this.i_cvs_cx, this.i_cvs_cy, draw_size/50,paint);


            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(4);
            paint.setTextSize(40);
            paint.setColor(Color.argb(255,255,220,255));
            // n_length shifts the text left of the centre line, less for the one-letter label.
            // GuideMsg values other than 0 and 1 draw no label here and no marker below.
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

            // The distance is mapped to a pixel radius in four bands that meet end to end. Under 3
            // scales linearly up to draw_size/3, 3 to 10 runs from draw_size/3 to draw_size/2.4,
            // 10 to 25 from draw_size/2.4 to draw_size/2, and 25 or more is pinned to the rim.
            // With draw_size 798, a distance of 6.5 gives d_ratio1 0.5 and radius 266 + 0.5 × 66.5
            // = 299.25.
            d_now_dist = Math.sqrt((d_now_x * d_now_x) + (d_now_y * d_now_y));
                            presideLength1 = ((draw_size / 2.0) - (draw_size / 2.4));
                            presideLength2 = ((draw_size / 2.4) - (draw_size / 3.0));
                            preside_dist = (d_now_dist);
                            d_ratio0 = (preside_dist-10) / 15.0;
                            d_ratio1 = (preside_dist-3) / 7.0;

                            // Each of the three outer bands multiplies the unit direction by the
                            // band's radius, so the marker keeps the offset's direction.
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
                                // This band scales the raw components without dividing by the
                                // distance, so a zero offset lands on the centre with no division
                                // by zero. A NaN distance matches no band and leaves the marker at
                                // the centre.
                                d_point[0] = ((d_now_x / 3.0) * (draw_size / 3.0));
                                d_point[1] = ((d_now_y / 3.0) * (draw_size / 3.0));
                            }

            paint.setColor(Color.argb(255, 128,255,0));
            paint.setStrokeWidth(draw_size/40);						//선 두께
            paint.setAntiAlias(false);										//경계 부드럽게..X
            paint.setStyle(Paint.Style.STROKE);

            if(target==0){
                // Component 0 goes up the screen (canvas y grows downward, hence the minus), and
                // component 1 goes right, or left when target is 1.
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
     * The background must be filled first because getCurrentPt paints over it on every redraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        p_sp = MainActivity.sp;

        canvas.drawColor(Color.argb(255, 0, 17, 113));				//도화지 전체 그리기(배경)
        getCurrentPt(canvas);
    }

}
