/*
 * Draws a black filled circle whose diameter is size, with text centred on it in white. setSize,
 * setTypeface and setText each store their value and invalidate, and setSize also requests a new
 * layout. Text must be set before the view is drawn, because draw measures it.
 */
package com.mibevel.goodrecipes.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.mibevel.goodrecipes.R;

public class NumBullet extends View {

	private Paint paint;
	private String text;
	private int size;
	
	public NumBullet( Context context ) {
		this( context, null );
	}
	public NumBullet( Context context, AttributeSet attrs ) {
		this( context, attrs, 0 );
	}
	public NumBullet( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs );
		
		// Clears the flag that would let the framework skip drawing this view.
		setWillNotDraw( false );
		
		paint = new Paint();
		paint.setAntiAlias( true );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// The parent's specs are ignored, so the view is always a size-by-size square, and 0 by 0
		// until setSize is called.
		setMeasuredDimension( size, size );
	}
	
	@Override
	public void draw( Canvas canvas ) {
		super.draw( canvas );
		
		// The halves use integer division before widening: a width of 25 gives cx 12.0.
		float cx = getWidth() / 2, cy = getHeight() / 2;
		
		paint.setColor( getContext().getResources().getColor( R.color.black ) );
		canvas.drawCircle( cx, cy, size / 2, paint );
		
		float w = paint.measureText( text );
		// With an ascent of -20 and a descent of 5, h is 15, so the baseline sits at cy + 7.5 and
		// the span from ascent to descent is centred on cy.
		float h = -paint.descent() - paint.ascent();
		
		paint.setColor( getContext().getResources().getColor( R.color.white ) );
		
		canvas.drawText( text, cx - w / 2, cy + h / 2, paint );
	}
	
	public void setSize( int size ) {
		this.size = size;
		// A new layout is needed because onMeasure reports size.
		requestLayout();
		invalidate();
	}
	
	public void setTypeface( Typeface typeface, float size ) {
		paint.setTypeface( typeface );
		paint.setTextSize( size );
		invalidate();
	}
	
	public void setText( String text ) {
		this.text = text;
		invalidate();
	}
}
