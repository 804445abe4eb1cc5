package jp.co.renviza.kt.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.ui.widget.GestureAnalyzer;

/**
 * CellLayout with long-press drag and drop. The dragged view leaves the layout during the drag and
 * a move point marks the target cells. On drop or drag end the view is added back.
 */
public class DndLayout extends CellLayout
{
	//=========================================================================
	// フィールド
	//=========================================================================
	
	/** ジェスチャアナライザ */
	private GestureAnalyzer gestureAnalyzer = null;
	
	/** 移動ポイント */
	private FrameLayout movePoint = null;
	
	/** 移動可否 */
	private boolean canMoved = true;
	
	/** 移動開始済みフラグ */
	private boolean isMoveStarted = false;
	
	/** 移動イベントリスナ */
	private OnMoveListener onMoveListener = null;
	
	
	//=========================================================================
	// 静的クラス
	//=========================================================================
	
	/** 
	 * {@link DndLayout} 用の レイアウト・パラメータ。
	 *
	 */
	public static class LayoutParams extends CellLayout.LayoutParams
	{
		//=====================================================================
		// フィールド
		//=====================================================================
		
		/** 移動可否 */
		public boolean canMove = true;
		
		
		//=====================================================================
		// メソッド
		//=====================================================================

		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param attrs XML属性
		 */
		public LayoutParams(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			
			// スタイル独自の属性を読み込む
			TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DndLayout_Params);
			canMove = attributes.getBoolean(0, true);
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
		 * @param source ViewGroup.LayoutParams
		 */
		public LayoutParams(ViewGroup.LayoutParams source)
		{
			super(source);
		}
	}

	
	/**
	 * 移動状態
	 *
	 */
	public static class MoveState
	{
		//=====================================================================
		// フィールド
		//=====================================================================
		/** 親 */
		public DndLayout parent = null;

		/** 移動ビュー */
		public View view = null;

		/** 完了フラグ */
		public boolean isComplete = false;

		/** 削除フラグ */
		public boolean isRemoved = false;

		//=====================================================================
		// インスタンスメソッド
		//=====================================================================

		/**
		 * コンストラクタ
		 * @param parent DndLayout
		 * @param view View
		 * @param isComplete 完了フラグ
		 */
		public MoveState(DndLayout parent, View view, boolean isComplete)
		{
			this.parent = parent;
			this.view = view;
			this.isComplete = isComplete;
		}

		/**
		 * 移動対象ウィジェットを削除する。
		 */
		public void remove()
		{
			// ViewGroup から移動対象ウィジェットを除去
			parent.removeView(view);
			// 完了フラグをオン
			isComplete = true;
			// 削除フラグをオン
			isRemoved = true;
		}
	}
	
	
	/**
	 * 移動通知を受け取るリスナのインタフェース。
	 *
	 */
	public interface OnMoveListener
	{
		/**
		 * 移動開始時に呼ばれる。
		 * @param moveState 移動状態
		 */
		void onMoveStart(MoveState moveState);

		/**
		 * 移動中に逐一呼ばれる。
		 * @param moveState 移動状態
		 * @param screenX 座標X
		 * @param screenY 座標Y
		 * @return 処理したか否か
		 */
		boolean onMoving(MoveState moveState, int screenX, int screenY);

		/**
		 * 移動完了時に呼ばれる。
		 * @param moveState 移動状態
		 * @param screenX 座標X
		 * @param screenY 座標Y
		 * @return 処理したか否か
		 */
		boolean onMoved(MoveState moveState, int screenX, int screenY);

		/**
		 * 移動終了時に呼ばれる。
		 * @param moveState 移動状態
		 */
		void onMoveEnd(MoveState moveState);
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
	public DndLayout(Context context, AttributeSet attrs, int defStyleResId)
	{
		super(context, attrs, defStyleResId);
		gestureAnalyzer = new GestureAnalyzer(context);
	}


	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs XML属性
	 */
	public DndLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public DndLayout(Context context)
	{
		this(context, null);
	}
	
	
	/**
	 * 移動可能かどうか
	 * @return 移動可否
	 */
	public boolean canMoved()
	{
		return canMoved;
	}
	

	/**
	 * 移動可否を設定する。
	 * @param canMoved 移動可否
	 */
	public void canMoved(boolean canMoved)
	{
		// 移動不可のときは移動ポイントを外す
		if (!canMoved)
		{
			// The move point is removed before the flag changes so no marker stays visible.
			breakMovePoint();
		}
		
		// 移動可否のフラグを設定する
		this.canMoved = canMoved;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean dispatchDragEvent(DragEvent event)
	{
		// MoveStateを持たないイベントは無視
		if (!MoveState.class.isInstance(event.getLocalState()))
		{
			return false;
		}
		
		// MoveStateにキャスト
		MoveState moveState = MoveState.class.cast(event.getLocalState());

		// アクションごとに処理を振り分ける
		boolean rv = true;
		switch (event.getAction())
		{
		case DragEvent.ACTION_DRAG_STARTED:
			// Every accepting DndLayout gets this event. Only the layout that owns the view
			// removes it.
			rv = onMoveStart(moveState);
			break;

		case DragEvent.ACTION_DRAG_LOCATION:
			rv = delegateMoving(moveState, (int)event.getX(), (int)event.getY());
			break;

		case DragEvent.ACTION_DROP:
			rv = delegateMoved(moveState, (int)event.getX(), (int)event.getY());
			break;

		case DragEvent.ACTION_DRAG_ENDED:
			// Every layout that accepted the drag runs onMoveEnd. The first one to see isComplete
			// false re-adds the view.
			rv = onMoveEnd(moveState);
			break;

		case DragEvent.ACTION_DRAG_EXITED:
			// Leaving this layout removes its marker, so only the layout under the finger shows
			// one.
			breakMovePoint();
			rv = true;
			break;
		}
		
		return rv;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// ジェスチャが長押しかどうかチェック
		if (gestureAnalyzer.analyze(ev).isLongPress())
		{
			// 長押しなら指定座標のビューの移動を開始する
			startMove((int)ev.getX(), (int) ev.getY());
			invalidate();
		}
		
		// タッチイベントを親に転送
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(this.getContext(), attrs);
	}

	
	/**
	 * 指定した座標の終了時処理
	 * @param moveState 移動ステート
	 * @param screenX 画面座標X
	 * @param screenY 画面座標Y
	 */
	public boolean onMoved(MoveState moveState, int screenX, int screenY)
	{
		// 自動整列用のセルを取得する
		LayoutParams moveParams = LayoutParams.class.cast(moveState.view.getLayoutParams());
		int[] addCell = getAddViewCell(screenX, screenY, moveParams);
		// If moving is disabled or no cell fits, the view is not added and isComplete stays false.
		// onMoveEnd then returns it to its original parent.
		if(2 == addCell.length && canMoved)
		{
			// パラメータを設定し再追加
			moveParams.columnIndex = addCell[0];
			moveParams.rowIndex = addCell[1];
			// The view's own params are reused with the new top-left cell. The next layout claims
			// the cells through the table.
			addView(moveState.view, moveParams);
			
			// 移動完了情報を設定
			moveState.isComplete = true;
			
			// 移動ポイントを削除
			breakMovePoint();
		}
		
		return true;
	}

	
	/**
	 * 移動開始時処理
	 * @param moveState 移動状態
	 */
	public boolean onMoveStart(MoveState moveState)
	{
		// 自分からの移動ビューなら
		if (moveState.parent.equals(this))
		{
			// ビューの参照を保持
			View moveView = moveState.view;
			
			// 移動リスナが存在する場合は処理通知
			if (onMoveListener != null)
			{
				// The listener is told before removal, so it still sees the view attached to this
				// layout.
				onMoveListener.onMoveStart(moveState);
			}
			
			// 自分から移動ビューを除去(addView()で戻るまで一回除去)
			removeView(moveView);
			
			// 移動開始済みフラグを立てる
			isMoveStarted = true;
		}
		
		return true;
	}


	/**
	 * 指定した座標の移動中処理
	 * @param moveState 移動状態
	 * @param screenX 画面座標X
	 * @param screenY 画面座標Y
	 */
	public boolean onMoving(MoveState moveState, int screenX, int screenY)
	{
		// 移動可能か判定し移動ポイントを設置する
		makeMovePoint(moveState, screenX, screenY);
		
		return true;
	}


	/**
	 * 移動イベントリスナを設定する。
	 * @param onMoveListener 移動イベントリスナ
	 */
	public void setOnMoveListener(OnMoveListener onMoveListener)
	{
		this.onMoveListener = onMoveListener;
	}


	/**
	 * 追加済みの移動ポイントを削除する。
	 */
	protected void breakMovePoint()
	{
		// 移動ポイントが存在すれば削除
		if (null != movePoint)
		{
			removeView(movePoint);
			movePoint = null;
		}
	}

	
	/**
	 * 指定した座標の移動完了処理を委譲する。
	 * @param moveState 移動ステート
	 * @param screenX 画面座標X
	 * @param screenY 画面座標Y
	 */
	protected boolean delegateMoved(MoveState moveState, int screenX, int screenY)
	{
		// リスナが登録されていれば
		if (onMoveListener != null)
		{
			// With a listener set, placement is left to the listener and this layout's onMoved is
			// not called.
			return onMoveListener.onMoved(moveState, screenX, screenY);
		}
		// 未登録なら自身の移動完了処理を実行
		else
		{
			return onMoved(moveState, screenX, screenY);
		}
	}


	/**
	 * 指定した座標の移動中処理を委譲する。
	 * @param moveState 移動ステート
	 * @param screenX 画面座標X
	 * @param screenY 画面座標Y
	 */
	protected boolean delegateMoving(MoveState moveState, int screenX, int screenY)
	{
		// リスナが登録されていれば
		if (onMoveListener != null)
		{
			return onMoveListener.onMoving(moveState, screenX, screenY);
		}
		// 未登録なら自身の移動中処理を実行
		else
		{
			return onMoving(moveState, screenX, screenY);
		}
	}
	
	
	//-------------------------------------------------------------------------
	// CellLayout(サブクラス用)
	//-------------------------------------------------------------------------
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
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new LayoutParams(p);
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isIgnoreView(View view)
	{
		return (view == movePoint);
	}

	
	/**
	 * 移動ポイントを設置する。
	 * @param moveState 移動状態
	 * @param screenX 座標X
	 * @param screenY 座標Y
	 */
	protected void makeMovePoint(MoveState moveState, int screenX, int screenY)
	{
		// 移動制限されていない場合のみ
		if (canMoved)
		{
			// 追加可能なセルを取得する
			LayoutParams moveParams = LayoutParams.class.cast(moveState.view.getLayoutParams());
			int[] addCell = getAddViewCell(screenX, screenY, moveParams);
			if(2 == addCell.length)
			{
				// 既存の移動ポイントと同じ位置・サイズなら何もしない
				if (null != movePoint)
				{
					LayoutParams movePointParams = LayoutParams.class.cast(movePoint.getLayoutParams());
					// An unchanged target keeps the existing marker, so location events do not
					// remove and re-add it each time.
					if (movePointParams.columnIndex == addCell[0] &&
						movePointParams.columnSpan == moveParams.columnSpan &&
						movePointParams.rowIndex == addCell[1] &&
						movePointParams.rowSpan == moveParams.rowSpan)
					{
						return;
					}
					
					// ポイントが違う場合だけ設置し直す
					breakMovePoint();
				}
				
				// 移動ポイント設置
				movePoint = new FrameLayout(getContext());
				// The marker takes the moving view's spans, so it shows the whole area the view
				// would cover.
				movePoint.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.move_point));
				
				// 移動ポイントのレイアウトパラメータ
				LayoutParams movePointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				movePointParams.columnIndex = addCell[0];
				movePointParams.columnSpan = moveParams.columnSpan;
				movePointParams.rowIndex = addCell[1];
				movePointParams.rowSpan = moveParams.rowSpan;
				
				// 子ビューに追加
				addView(movePoint, movePointParams);
			}
			else
			{
				// 移動ポイントを外す
				breakMovePoint();
			}
		}
	}

	
	/**
	 * 移動終了時処理
	 * @param moveState 移動状態
	 */
	protected boolean onMoveEnd(MoveState moveState)
	{
		// 移動リスナが存在する場合は処理通知
		if (onMoveListener != null)
		{
			onMoveListener.onMoveEnd(moveState);
		}

		// 移動終了したことを設定
		isMoveStarted = false;
		
		// 移動ポイントを削除
		breakMovePoint();
		
		// 再配置が完了していなければ
		if (!moveState.isComplete)
		{
			// 元の位置に戻す
			moveState.parent.addView(moveState.view, moveState.view.getLayoutParams());
			moveState.isComplete = true;
			moveState.view.invalidate();
			this.invalidate();
		}
		
		return true;
	}

	
	/**
	 * 指定した座標に存在するビューの移動準備を行う。
	 * @param screenX 座標X
	 * @param screenY 座標Y
	 */
	protected void startMove(int screenX, int screenY)
	{
		// 指定した座標に存在するビューを取得し
		View moveView = findViewByXy(screenX, screenY);
		
		// 存在しないか、もしくは移動中なら処理不要
		if (moveView == null || isMoveStarted)
		{
			// A long press on an empty spot, or during a drag, does nothing.
			return;
		}
		
		// ビューが移動可能ならドラッグを開始する
		LayoutParams params = LayoutParams.class.cast(moveView.getLayoutParams());
		// Per-view flag, read from XML in LayoutParams and true by default.
		if (params.canMove)
		{
			MoveState moveState = new MoveState(this, moveView, false);
			// No clip data is passed. The MoveState travels as the drag's local state, which
			// dispatchDragEvent requires.
			moveView.startDrag(null, new DragShadowBuilder(moveView), moveState, 0);
		}
	}
}
