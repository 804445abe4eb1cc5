/*
 * Shrinks the text size until the text's measured width and line height, each multiplied by the
 * view's scaleX/scaleY, fit inside the measured size minus padding. Each pass starts again from
 * the text_size_large dimension, so the text can grow back when it gets shorter. The fit runs
 * after every measure, layout and setText.
 */
package jp.co.renviza.kt.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import jp.co.renviza.kt.R;

public class AutoResizeTextView extends TextView
{
	//=========================================================================
	// フィールド
	//=========================================================================
	
	/** 初期文字サイズ */
	private float orignalTextSize = 0.0f;


	//=========================================================================
	// 定数
	//=========================================================================

	/** 最小文字サイズ */
	private static final float MIN_TEXT_SIZE = 10.0f;
	

	//=========================================================================
	// メソッド
	//=========================================================================
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public AutoResizeTextView(Context context)
	{
		super(context);
		// The start size is read in pixels and is the upper bound that every resize() begins from.
		orignalTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);
	}


	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs AttributeSet
	 */
	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		orignalTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);
	}

	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs AttributeSet
	 * @param defStyle デフォルトスタイル
	 */
	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		orignalTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);
	}

	
	/**
	 * {@inheritDoc}
	 */
	protected void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		resize();
	}

	
	/**
	 * {@inheritDoc}
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Running after super.onMeasure means getMeasuredWidth/Height already hold this pass's
		// result when resize() reads them.
		resize();
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void setText(CharSequence text, BufferType type)
	{
		super.setText(text, type);
		resize();
	}
	
	
	/**
	 * 文字サイズを調整する
	 */
	private void resize()
	{
		// TextViewのサイズと、指定されたテキストと、設定された最大文字サイズを取得
		Paint paint = new Paint();
		// The usable area excludes padding: a view measured at 200 px with 10 px left and right
		// padding leaves 180 px for the text.
		int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		String text = getText().toString();
		float textSize = orignalTextSize;
		paint.setTextSize(textSize);
		
		// 文字の大きさと拡大率を取得する
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		float textWidth = paint.measureText(text) * scaleX;
		// getFontMetrics(null) returns the paint's recommended line spacing, which serves as the
		// height of one line of text.
		float textHeight = paint.getFontMetrics(null) * scaleY;
		
		// 文字サイズが収まるまで文字のフォントサイズを下げる
		float size = getResources().getDisplayMetrics().density;
		// Each pass lowers the size by one density step. With density 2.0 and a 48 px start that
		// first fits at 40 px, the sizes go 48, 46, 44, 42, 40 and then the loop ends.
		while ((viewWidth < textWidth || viewHeight < textHeight))
		{
			// 最小文字サイズよりも小さくなる場合はそのサイズでフィックス
			if (MIN_TEXT_SIZE >= textSize)
			{
				// The floor is 10 px, because the result is applied with COMPLEX_UNIT_PX. Once the
				// floor is reached the loop stops even if the text still overflows. For example,
				// from 11 px with density 2 the next step is clamped to 10.
				textSize = MIN_TEXT_SIZE;
				break;
			}
			
			// 1ポイント下げていく
			textSize = Math.max(MIN_TEXT_SIZE, textSize - size);
			
			// 文字の大きさがTextViewに収まるかどうかチェックする
			paint.setTextSize(textSize);
			textWidth = paint.measureText(text) * scaleX;
			textHeight = paint.getFontMetrics(null) * scaleY;
		}
		
		// 文字サイズを再設定する
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}
