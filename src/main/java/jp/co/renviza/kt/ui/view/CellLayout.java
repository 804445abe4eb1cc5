/*
 * Divides this view group into a columnSize × rowSize grid of equal cells and places each child by
 * the column/row index and span in its LayoutParams. onMeasure gives each child its span's size
 * minus a padding fraction. onLayout rebuilds the occupancy table in child order, removes children
 * whose cells are taken or lie outside the grid, and lays out the rest inset by half the padding
 * per side. Public helpers map a point to a cell, find a free cell, or pick a drop cell near a
 * point, all using the table from the last layout. Subclasses get the table and hit-test hooks.
 */
package jp.co.renviza.kt.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Array;

import jp.co.renviza.kt.R;

/**
 * padding is a fraction of one cell, not pixels. With 100 px cells and padding 0.1, measure
 * subtracts 10 px and layout insets 5 px on each side.
 */
public class CellLayout extends ViewGroup
{
	//=========================================================================
	// フィールド
	//=========================================================================
	
	/** 列数 */
	private int columnSize = 4;
	
	/** 行数 */
	private int rowSize = 4;
	
	/** テーブル */
	private View[][] table = new View[0][0];
	
	/** 余白 */
	private float padding = 0.0f;
	
	
	//=========================================================================
	// 静的クラス
	//=========================================================================

	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		//=====================================================================
		// フィールド
		//=====================================================================
		
		/** 列インデックス */
		public int columnIndex = 0;
		
		/** 列スパン */
		public int columnSpan = 1;
		
		/** 行インデックス */
		public int rowIndex = 0;
		
		/** 行スパン */
		public int rowSpan = 1;

		
		//=====================================================================
		// メソッド
		//=====================================================================
		
		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param attrs {@link AttributeSet}
		 */
		public LayoutParams(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			
			// スタイル独自の属性を読み込む
			TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CellLayout_Params);
			// Attributes are read by position 0–3 in CellLayout_Params, so this order must follow
			// the styleable's declared order. Missing values fall back to index 0 and span 1.
			columnIndex = attributes.getInteger(0, 0);
			columnSpan = attributes.getInteger(1, 1);
			rowIndex = attributes.getInteger(2, 0);
			rowSpan = attributes.getInteger(3, 1);
			attributes.recycle();
		}


		/**
		 * コンストラクタ
		 * @param width 横幅
		 * @param height 高さ
		 */
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}

		
		/**
		 * コンストラクタ
		 * @param source {@link ViewGroup.LayoutParams}
		 */
		public LayoutParams(ViewGroup.LayoutParams source)
		{
			super(source);
		}
		
		
		/**
		 * 列インデックス設定
		 * @param value 列インデックス
		 * @return {@link LayoutParams}
		 */
		public LayoutParams columnIndex(int value)
		{
			// The setters return this so calls can chain, as in new LayoutParams(w,
			// h).columnIndex(1).rowSpan(2). No range check happens here; canAddView rejects bad
			// values later.
			columnIndex = value;
			return this;
		}
		
		
		/**
		 * 列スパン設定
		 * @param value 列スパン
		 * @return {@link LayoutParams}
		 */
		public LayoutParams columnSpan(int value)
		{
			columnSpan = value;
			return this;
		}
		
		
		/**
		 * 行インデックス設定
		 * @param value 行インデックス
		 * @return {@link LayoutParams}
		 */
		public LayoutParams rowIndex(int value)
		{
			rowIndex = value;
			return this;
		}
		
		
		/**
		 * 行スパン設定
		 * @param value 行スパン
		 * @return {@link LayoutParams}
		 */
		public LayoutParams rowSpan(int value)
		{
			rowSpan = value;
			return this;
		}
		
		
		/**
		 * X方向のインデックスを取得する。
		 * @return X方向のインデックス
		 */
		public int xIndex()
		{
			// x maps to the column and y to the row, matching the [column][row] order of the
			// table.
			return columnIndex;
		}
		
		
		/**
		 * X方向のスパン数を取得する。
		 * @return X方向のスパン数
		 */
		public int xSpan()
		{
			// スパン数取得
			return columnSpan;
		}
		

		/**
		 * Y方向のインデックスを取得する。
		 * @return Y方向のインデックス
		 */
		public int yIndex()
		{
			return rowIndex;
		}
		
		
		/**
		 * Y方向のスパン数を取得する。
		 * @return Y方向のスパン数
		 */
		public int ySpan()
		{
			return rowSpan;
		}
	}
	
	
	//=========================================================================
	// メソッド
	//=========================================================================
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs XML属性
	 * @param defStyleResId デフォルトスタイルリソースID
	 */
	public CellLayout(Context context, AttributeSet attrs, int defStyleResId)
	{
		super(context, attrs, defStyleResId);
		
		// スタイル独自の属性を読み込む
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyleResId, 0);
		
		// スタイル独自の属性を適用する
		columnSize = attributes.getInteger(0, 4);
		// Columns, rows and padding come from styleable positions 0, 1 and 3. With no attributes
		// the grid stays 4×4 with zero padding.
		rowSize = attributes.getInteger(1, 4);
		padding = attributes.getFloat(3, 0);
		attributes.recycle();
		
		// テーブル初期化
		initTable();
	}
	
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs XML属性
	 */
	public CellLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public CellLayout(Context context)
	{
		this(context, null);
	}


	/**
	 * 指定した位置にビューを追加可能かどうかを返す。
	 * @param columnIndex 列インデックス
	 * @param rowIndex 行インデックス
	 * @param columnSpan 列スパン数
	 * @param rowSpan 行スパン数
	 * @return true: 追加可能, false: 追加不可能
	 */
	public boolean canAddView(int columnIndex, int rowIndex, int columnSpan, int rowSpan)
	{
		// 指定したサイズ内で空かチェック
		boolean result = false;
		// Every cell of the span rectangle is checked, and any cell that is outside the table or
		// occupied returns false at once. For example, a 2×2 request at column 3 of a 4-column
		// grid fails at x = 4. A zero or negative span skips both loops and returns true.
		for (int i = 0; i < columnSpan; ++i)
		{
			for (int k = 0; k < rowSpan; ++k)
			{
				// ビューが存在しなければtrue
				int x = i + columnIndex;
				int y = k + rowIndex;
				// The bounds come from the table array sized at the last initTable. After
				// changeSize and before the next layout, the old dimensions still apply here.
				if (x < 0 || x >= table.length || y < 0 || y >= table[x].length || table[x][y] != null)
				{
					return result;
				}
			}
		}
		
		// 追加可能
		return true;
	}
	
	
	/**
	 * 列 x 行のサイズにテーブルを作り変える。
	 * @param newColumnSize 新しい列数
	 * @param newRowSize 新しい行数
	 */
	public void changeSize(int newColumnSize, int newRowSize)
	{
		// Only the counts change here. The table is rebuilt in onLayout, which requestLayout
		// schedules, and children that no longer fit are removed there.
		columnSize = newColumnSize;
		rowSize = newRowSize;
		
		// 再描画(これで再計算される)
		requestLayout();
	}
	
	
	/**
	 * 指定した座標のセルを取得する。
	 * @param screenX 座標X
	 * @param screenY 座標Y
	 * @return セル(X, Y)
	 */
	public int[] findCellByXy(int screenX, int screenY)
	{
		// セルが表す矩形領域に座標があるかチェック
		for (int i = 0; i < columnSize; ++i)
		{
			// Cells are scanned column by column, and the first rect containing the point wins.
			// Coordinates start at this view's 0,0. Rect.contains excludes the right and bottom
			// edges, so a point on a boundary belongs to the next cell. Points past the last whole
			// cell give an empty array.
			for (int k = 0; k < rowSize; ++k)
			{
				// 座標を含むセルなら
				Rect cellRect = getCellRect(i, k);
				if (cellRect.contains(screenX, screenY))
				{
					return new int[] {i, k};
				}
			}
		}
		
		// 見つからなければ空の配列
		return new int[0];
	}

	
	/**
	 * 空いているセルを取得する。
	 * @param columnSpan 列スパン数
	 * @param rowSpan 行スパン数
	 * @return 空いているセル(X, Y)
	 */
	public int[] findEmptyCell(int columnSpan, int rowSpan)
	{
		// Returns the first top-left cell, scanning columns then rows, where the whole span fits.
		// An empty array means no such cell exists.
		for (int i = 0; i < columnSize; ++i)
		{
			for (int k = 0; k < rowSize; ++k)
			{
				if (canAddView(i, k, columnSpan, rowSpan))
				{
					return new int[] {i, k};
				}
			}
		}
		
		return new int[0];
	}


	//-------------------------------------------------------------------------
	// ViewGroup
	//-------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(this.getContext(), attrs);
	}
	
	
	//-------------------------------------------------------------------------
	// CellLayout
	//-------------------------------------------------------------------------
	/**
	 * 指定したセルに追加可能なセルを取得する。
	 * @param viewX 座標X
	 * @param viewY 座標Y
	 * @param viewParams ビューレイアウトパラメータ
	 * @return セル(X, Y)
	 */
	public int[] getAddViewCell(int viewX, int viewY, LayoutParams viewParams)
	{
		int[] rv = new int[0];
		
		// ビューの半分サイズでの座標
		int[] cellXy = getCellXy();
		// The offset is a quarter of the span size. With 100×80 cells and a 2×1 view it is 50 and
		// 20, so the probes sit 50 px left/right of the point and 20 px above/below it.
		int viewHalfWidth = (cellXy[0] * viewParams.xSpan()) / 4;
		int viewHalfHeight = (cellXy[1] * viewParams.ySpan()) / 4;
		
		int viewLeft = viewX - viewHalfWidth;
		int viewTop = viewY - viewHalfHeight;
		int viewRight = viewX + viewHalfWidth;
		int viewBottom = viewY + viewHalfHeight;
		
		// 左上座標、右上座標、中央座標、左下座標、右下座標の順でチェック
		rv = findCellByXy(viewLeft, viewTop);
		// A probe is accepted only if it lands in a cell and the full span fits when starting
		// there. The order is top-left, top-right, center, bottom-left, bottom-right, and the
		// first success wins. columnSpan and ySpan() read the same fields as xSpan() and rowSpan.
		if(!(2 == rv.length && canAddView(rv[0], rv[1], viewParams.columnSpan, viewParams.ySpan())))
		{
			rv = findCellByXy(viewRight, viewTop);
			if(!(2 == rv.length && canAddView(rv[0], rv[1], viewParams.columnSpan, viewParams.ySpan())))
			{
				rv = findCellByXy(viewX, viewY);
				if(!(2 == rv.length && canAddView(rv[0], rv[1], viewParams.columnSpan, viewParams.ySpan())))
				{
					rv = findCellByXy(viewLeft, viewBottom);
					if(!(2 == rv.length && canAddView(rv[0], rv[1], viewParams.columnSpan, viewParams.ySpan())))
					{
						rv = findCellByXy(viewRight, viewBottom);
						if(!(2 == rv.length && canAddView(rv[0], rv[1], viewParams.columnSpan, viewParams.ySpan())))
						{
							// 追加できるセルが無い
							rv = new int[0];
						}
					}
				}
			}
		}
		
		return rv;
	}
	
	
	/**
	 * 指定したセルインデクスの描画領域を取得する。
	 * @param columnIndex 列インデックス
	 * @param rowIndex 行インデックス
	 * @return 描画領域
	 */
	public Rect getCellRect(int columnIndex, int rowIndex)
	{
		// Gives one cell's rect without padding. For example, cell (2,1) with 100×80 cells is
		// (200,80)-(300,160).
		int[] cellXy = getCellXy();

		int viewLeft = cellXy[0] * columnIndex;
		int viewTop = cellXy[1] * rowIndex;
		int viewRight = viewLeft + cellXy[0];
		int viewBottom = viewTop + cellXy[1];
		
		return new Rect(viewLeft, viewTop, viewRight, viewBottom);
	}
	

	/**
	 * セルのサイズを取得する。
	 * @return (セル横幅、セル高さ)
	 */
	public int[] getCellXy()
	{
		// This is integer division on the current laid-out size. A 405 px width with 4 columns
		// gives 101 px cells and leaves 1 px unused. Before the first layout both values are 0.
		return new int[] {getWidth() / columnSize, getHeight() / rowSize};
	}

	
	//-------------------------------------------------------------------------
	// CellLayout(サブクラス用)
	//-------------------------------------------------------------------------
	/**
	 * ビューをテーブルに追加する。
	 * @param view ビュー
	 * @return true: 追加成功, false: 追加失敗
	 */
	protected boolean addInTable(View view)
	{
		// ビューを取得
		LayoutParams layoutParams = LayoutParams.class.cast(view.getLayoutParams());
		
		// 現状のテーブルに追加可能かチェック
		if (canAddView(layoutParams.columnIndex, layoutParams.rowIndex, layoutParams.columnSpan, layoutParams.rowSpan))
		{
			// The same view reference goes into every covered cell, so a lookup through any of
			// those cells finds it. The cast throws ClassCastException if the child's params are
			// not CellLayout.LayoutParams.
			for (int i = 0; i < layoutParams.columnSpan; ++i)
			{
				for (int k = 0; k < layoutParams.rowSpan; ++k)
				{
					table[layoutParams.columnIndex + i][layoutParams.rowIndex + k] = view;
				}
			}
			return true;
		}
		
		// Nothing is written when any cell of the span is taken or outside the grid.
		return false;
	}

	
	/**
	 * 指定した座標に存在するビューを取得する。
	 * @param screenX 座標X
	 * @param screenY 座標Y
	 * @return ビュー(見つからなければnull)
	 */
	protected View findViewByXy(int screenX, int screenY)
	{
		// Children are checked in index order, and the first hit rect (its layout bounds in this
		// view's coordinates) that contains the point wins. Where children overlap, the lower
		// index is returned.
		for (int i = 0; i < getChildCount(); ++i)
		{
			// ビューの矩形領域に座標があるかチェック
			View child = getChildAt(i);
			Rect childRect = new Rect();
			child.getHitRect(childRect);
			
			// 見つかった
			if (childRect.contains(screenX, screenY))
			{
				return child;
			}
		}
		
		// 見つからない
		return null;
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		// Params that fail this check are converted by
		// generateLayoutParams(ViewGroup.LayoutParams), which copies only width and height. Index
		// and span then fall back to 0 and 1.
		return p instanceof LayoutParams;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new LayoutParams(p);
	}


	/**
	 * ビューの描画領域を取得する。
	 * @param cellX セル横幅
	 * @param cellY セル高さ
	 * @param viewParams ビューレイアウトパラメータ
	 * @return 描画領域
	 */
	protected Rect getCellRect(int cellX, int cellY, LayoutParams viewParams)
	{
		// ビューの余白幅
		int paddingWidth = (int)((cellX * padding) / 2.0f);
		// Half the padding goes on each side. With 100 px cells and padding 0.2 the inset is 10
		// px, so a 2-column span at index 1 covers 100–300 and is laid out at 110–290. That
		// matches the 20 px onMeasure subtracts.
		int paddingHeight = (int)((cellY * padding) / 2.0f);
		
		// ビューの左上座標、右下座標を求める
		int viewLeft = cellX * viewParams.xIndex();
		int viewTop = cellY * viewParams.yIndex();
		int viewRight = viewLeft + (cellX * viewParams.xSpan());
		int viewBottom = viewTop + (cellY * viewParams.ySpan());
		
		return new Rect(viewLeft + paddingWidth, viewTop + paddingHeight, viewRight - paddingWidth, viewBottom - paddingHeight);
	}

	
	/**
	 * 指定したビューを追加対象から除外するか否かを取得する。
	 * @param view 対象ビュー
	 * @return 除外するか否か
	 */
	protected boolean isIgnoreView(View view)
	{
		// A subclass returns true for children that should be laid out without claiming table
		// cells and without being removed for overlap.
		return false;		
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// テーブル初期化
		initTable();
		
		// 全ての子ビューの座標を計算する
		int childCount = getChildCount();
		// The table starts empty on every layout and is refilled in child order, so when two
		// children claim the same cell, the later one is removed.
		int cellWidth = getMeasuredWidth() / columnSize;
		int cellHeight = getMeasuredHeight() / rowSize;
		for (int i = 0; i < childCount; ++i)
		{
			// ビューが存在しなければ次へ
			View child = getChildAt(i);
			if (child == null)
			{
				continue;
			}
			
			// テーブルに追加できなければ排除
			LayoutParams childLayoutParams = LayoutParams.class.cast(child.getLayoutParams());
			// removeView shifts the following children down one index, so i and childCount step
			// back. Without that, the next child would be skipped.
			if (!isIgnoreView(child) && !addInTable(child))
			{
				removeView(child);
				--i;
				--childCount;
			}
			// ビュー領域を求める
			else
			{
				// 非表示はレイアウト不要
				if (GONE == child.getVisibility())
				{
					// A GONE child still claims its cells above but gets no layout call.
					continue;
				}

				// 子ビューのレイアウトパラメータから描画領域を算出
				Rect cellRect = getCellRect(cellWidth, cellHeight, childLayoutParams);
				int childLeft = cellRect.left;
				int childTop = cellRect.top;
				int childRight = cellRect.right;
				int childBottom = cellRect.bottom;
				child.layout(childLeft, childTop, childRight, childBottom);
			}
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 親ビューのサイズを決定
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// 子ビューサイズを全て設定
		int cellWidth = getMeasuredWidth() / columnSize;
		// The padding subtracted per child is the full fraction of one cell, not one per spanned
		// cell, matching getCellRect's two half-insets.
		int cellHeight = getMeasuredHeight() / rowSize;
		
		// 余白
		int paddingWidth = (int)(cellWidth * padding);
		int paddingHeight = (int)(cellHeight * padding);
		
		// 子ビューの数だけ繰り返す
		for(int i = 0; i < getChildCount(); ++i)
		{
			View child = getChildAt(i);
			
			// ビューが存在しなければ次へ
			if (child == null)
			{
				continue;
			}
			
			// 子ビューのレイアウトパラメータから描画領域サイズを計算
			LayoutParams childLayoutParams = (LayoutParams)child.getLayoutParams();
			// For example, 100×80 cells, a 2×1 span and padding 0.1 give a width limit of 200 − 10
			// = 190 and a height of 80 − 8 = 72.
			int childWidth = (cellWidth * childLayoutParams.columnSpan) - paddingWidth;
			int childHeight = (cellHeight * childLayoutParams.rowSpan) - paddingHeight;
			
			// FILL_PARENTモードはEXACTLYを使い、WRAP_CONTENTモードの場合はAT_MOSTを使う
			int widthMode = (LayoutParams.FILL_PARENT == childLayoutParams.width ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			// FILL_PARENT gives the child exactly the span size. Any other width, including a
			// fixed pixel value, becomes only an upper bound (AT_MOST).
			int heightMode = (LayoutParams.FILL_PARENT == childLayoutParams.height ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			
			// 子ビューのサイズと、計算した子ビューの領域サイズから最終サイズを決定
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, widthMode), MeasureSpec.makeMeasureSpec(childHeight, heightMode));
		}
	}

	
	/**
	 * テーブル初期化
	 */
	private void initTable()
	{
		// Array.newInstance with a dimension array builds the rectangular [column][row] array of
		// nulls in one call.
		table = (View[][]) Array.newInstance(View.class, new int[] {columnSize, rowSize});
	}
}
