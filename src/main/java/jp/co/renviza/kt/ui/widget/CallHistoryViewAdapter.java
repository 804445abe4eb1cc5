/*
 * Turns a list of CallHistory records into rows of an ExpandableListView. The constructor converts
 * each record through histories and CallHistoryDisplayInfomation.of, numbering them by their
 * position in the input. It then folds runs of adjacent entries with the same dial number into one
 * group, whose later entries become its children. getGroupView and getChildView inflate the same
 * row layout, fill it, and tag call buttons and the information field with the record's position
 * so that listeners supplied by the caller can find the record. Clicking a group row toggles its
 * expansion, and call buttons for internal and PBX-internal entries are disabled while KT is not
 * activated.
 */
package jp.co.renviza.kt.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.Utils;

/**
 * コールヒストリからのカスタムアダプタクラスです。
 */
public class CallHistoryViewAdapter  extends BaseExpandableListAdapter{
	
	//------------------------------------------------------------//
    // 定数
    //------------------------------------------------------------//
	/** 種別列に表示するデータ種別名 「内線」 */
	private static final String DATA_TYPE_EXTENTION_DISPLAY = "内線";
	
	/** 種別列に表示するデータ種別名 「外線」 */
	private static final String DATA_TYPE_EXTERNAL_DISPLAY = "外線";

	/** 種別列に表示するデータ種別名 「PBX内線」 */
	private static final String DATA_TYPE_PBX_EXTENTION_DISPLAY = "PBX内線";

	/** データ種別、内線 */
	private static final int DATA_TYPE_EXTENTION_VALUE = 0;

	/** データ種別 ,外線 */
	private static final int DATA_TYPE_EXTERNAL_VALUE = 1;

	/** データ種別 PBX内線 */
	private static final int DATA_TYPE_PBX_EXTENTION_VALUE = 2;
	
	/**
	 * Holds every converted entry in input order, including those folded into children, so an
	 * index taken from a view tag selects the matching entry here.
	 */
	public List<CallHistoryDisplayInfomation> historyAllDataList = null;
	
	/**
	 * When false, getGroupView disables and greys out the call button on 内線 and PBX内線 rows.
	 */
	private boolean isKtActivated = false;
	
	//------------------------------------------------------------//
    // 内部クラス、列挙型
    //------------------------------------------------------------//
	
	/**
     * 履歴画面のエキスパンドアダプタリストのグループです。
     */
    public static class CallHistoryDisplayInfomation {
    	
    	//------------------------------------------------------------//
        // 定数
        //------------------------------------------------------------//
    	/** 応答区分:無応答 */
		public static final int RESPONSE_TYPE_NO_RESPONSE_VALUE= 0;
		
		/** 応答区分:自端末応答 */
		public static final int RESPONSE_TYPE_MY_RESPONSE_VALUE= 1;
		
		/** 応答区分:他端末応答 */
		public static final int RESPONSE_TYPE_OTHER_RESPONSE_VALUE= 2;

		/** 応答区分:不在応答 */
		public static final int RESPONSE_TYPE_ABSENCE_RESPONSE_VALUE= 3;

		
    	//------------------------------------------------------------//
	    // メンバ定義
	    //------------------------------------------------------------//
    	
    	/** 日付 */
    	private String date = "";
    	
    	/** 種別(表示用） */
    	private String type = "";
    	
    	/** 種別(パラメータ用） */
    	private OrgInstrcution.Type typeValue= null;
    	
    	/** 応答事由 */
    	private int action = 0;
    	
    	/** ダイアル */
    	private String dialNumber = "";
    	
    	/** 名前 */
    	private String name = "";
    	
    	/** True = 履歴子1件以上あり False = 履歴子0件 */
    	private boolean ischildPresence = false;
    	
    	/** True = 選択削除対象 False = 選択削除対象外 */
    	private boolean isDelete = false;
    	
    	/** DBコールヒストリリストindex */
    	private int dbCallHistorylistIndex = 0;
    	
    	/** 履歴タイプ */
    	private CallHistory.Type hisotryType = CallHistory.Type.NONE;

    	/** 履歴種別ID */
    	private CallHistory.Id historyRowId = CallHistory.Id.valueOf(CallHistory.Type.NONE, 0);

    	/** 元々のデータ */
    	private CallHistory rawData = null;
		
	    //------------------------------------------------------------//
	    // コンストラクタ
	    //------------------------------------------------------------//
		private CallHistoryDisplayInfomation(CallHistory rawData) {
			// The source record is kept so getRawData can hand it back to click handlers.
			this.rawData = rawData;
		}
		
		//------------------------------------------------------------//
	    // 主要メソッド定義
	    //------------------------------------------------------------//
		public static CallHistoryDisplayInfomation of(CallHistory history, CallHistory.Type historyType) {
			// Converts one record into display fields. dbCallHistorylistIndex is left at 0 here
			// and set by histories.
			CallHistoryDisplayInfomation thisObj = new CallHistoryDisplayInfomation(history);
			
			// A non-empty date is split at fixed positions: the first 10 characters and everything
			// from index 11 onward. The character at index 10 is dropped and replaced by a
			// newline, so the row shows two lines. An empty date leaves the field as "".
			String dateInfomation = history.getDate();
			if (!"".equals(dateInfomation) ) {
	        	// 日付と時刻を改行で区切る
				String dateString = dateInfomation.substring(0, 10);
	        	String timeString = dateInfomation.substring(11, dateInfomation.length());
				thisObj.date =  dateString +"\n"+ timeString;
			}
			
			// 着信履歴以外は何も設定しない
			if(historyType == CallHistory.Type.INCOMING) {
				// The response type is copied one-to-one into action. Values outside 0 to 3 leave
				// action at 0, which getGroupView shows as the no-response icon.
				int responseType = history.getResponseType();

				switch (responseType) {
				// 無応答
				case RESPONSE_TYPE_NO_RESPONSE_VALUE:
					thisObj.action = 0;
					break;

				case RESPONSE_TYPE_MY_RESPONSE_VALUE:
					thisObj.action = 1;
					break;
					
				case RESPONSE_TYPE_OTHER_RESPONSE_VALUE:
					thisObj.action = 2;
					break;

				case RESPONSE_TYPE_ABSENCE_RESPONSE_VALUE:
					thisObj.action = 3;
					break;
				}
			}

			thisObj.dialNumber = history.getDial();
			thisObj.name = history.getName(); 
			
			// データ種別	すべて表示用文字列
			int dataType = history.getDataType();
			if (dataType ==DATA_TYPE_EXTENTION_VALUE) {
				thisObj.type = DATA_TYPE_EXTENTION_DISPLAY;
				thisObj.typeValue =  OrgInstrcution.Type.INTERNAL;
			}
			else if(dataType == DATA_TYPE_EXTERNAL_VALUE) {
				thisObj.type = DATA_TYPE_EXTERNAL_DISPLAY;
				thisObj.typeValue =  OrgInstrcution.Type.EXTERNAL;
			}
			else if(dataType == DATA_TYPE_PBX_EXTENTION_VALUE) {
				thisObj.type = DATA_TYPE_PBX_EXTENTION_DISPLAY;
				thisObj.typeValue =  OrgInstrcution.Type.PBX_INTERNAL;
			}
			
			thisObj.hisotryType = historyType;
			// The row id takes the history type passed in, not the record's own id type, and keeps
			// only the record id's numeric value.
			thisObj.historyRowId = CallHistory.Id.valueOf(historyType, history.getHistoryId().getValue()) ;
			
			return thisObj;
		}
		
		//------------------------------------------------------------//
	    // オーバライド
	    //------------------------------------------------------------//
		
		/**
		 * equalsメソッドをオーバーライド
		 */
		@Override
		public boolean  equals(Object o) {
			// Entries compare equal by dial number alone. The constructor relies on this to merge
			// adjacent calls to the same number into one group.
			if (this == o) {
				return true;
			}
			else if( !getClass().isInstance(o) ) {
				return false;
			}
			else {
				// Dispatches to the private overload, which compares dialNumber only.
				return equals((CallHistoryDisplayInfomation)o);
			}
		}
		
		/**
		 * equalsメソッド
		 */
		private boolean equals(CallHistoryDisplayInfomation history) {
			// ダイアルが一致すればTrue
			return this.dialNumber.equals(history.dialNumber);
		}

		//------------------------------------------------------------//
	    // getter, setter
	    //------------------------------------------------------------//
		
		/**
	     * 日付を取得する
	     * @return 日付
	     */
	    public String getDate() { return this.date; }
	    
	    /**
		 * 種別を取得
		 * @return 種別
		 */
		public OrgInstrcution.Type getTypeValue() { return this.typeValue; }
		
		/**
		 * 種別を取得
		 * @return 種別
		 */
		public String getType() { return this.type; }
		
		/**
		 * 応答事由を取得
		 * @return 応答事由
		 */
		public int getAction() { return this.action; }

		/**
		 * 電話番号を取得
		 * @return 電話番号
		 */
		public String getDialNumber() { return this.dialNumber; }
		
		/**
		 * 名前を取得
		 * @return　名前
		 */
		public String getName() { return this.name; }
		
		/**
		 * Returns the CallHistory this entry was built from.
		 */
		public CallHistory getRawData() { return this.rawData; }
		
		/**
		 * 子要素の有無取得
		 */
		public boolean isChildPresence() { return this.ischildPresence; }
		
		/** 子要素有無設定 */
		public void childPresenceOn() {
			// Called only by the adapter's constructor when a following entry joins this group;
			// the flag is never cleared.
			this.ischildPresence = true;
		}

		/** 削除チェック状態設定 */
		public void setIsDelete(boolean del) {
			// Only records the selection-for-delete state; nothing in this adapter reads it.
			this.isDelete = del;
		}

		/** 削除チェック状態取得 */
		public boolean isDelete() {
			return this.isDelete;
		}

		/** DB index */
		public int getDbCallHistorylistIndex() {
			// Zero-based position of the source record in the list given to histories. The same
			// value is placed on view tags.
			return dbCallHistorylistIndex;
		}

		/** 履歴タイプ */
		public CallHistory.Type getHisotryType() { return this.hisotryType; }

		/** 履歴ID */
		public CallHistory.Id getHistoryRowId() {
			return this.historyRowId;
		}

	}  //内部クラス終わり-----------------------------------
	
	//------------------------------------------------------------//
    // フィールド
    //------------------------------------------------------------//
	
	/** コンテキスト */
    private Context context = null;
    
    /** ユーザインタフェースデータ */
    private List<CallHistoryDisplayInfomation> group = Utils.newArrayList();
    
    /** ユーザインタフェースデータ */
    private List<List<CallHistoryDisplayInfomation>> child = Utils.newArrayList();
    
    /** 展開リストビュー */
    private ExpandableListView v = null;

    /** テーマカラー 0=白 それ以外=黒 */
    private int textColor = 0;

    /** ロングクリックリスナー */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
    	// The default does not consume long clicks (it returns false) until setLongClickListener
    	// replaces it.
    	@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
	
	/** コールボタンクリックリスナー */
    private View.OnClickListener callBottonClickListener = new View.OnClickListener() {
		// No-op placeholder until setCallButtonClickListener supplies a handler.
		@Override
		public void onClick(View v) {
			// DoNothing
		}
	};
	
	/** テキストView用クリックリスナー */
	private View.OnClickListener textClickListener = new View.OnClickListener() {
		// No-op placeholder until setTextClickListener supplies a handler.
		@Override
		public void onClick(View v) {
			// DoNothing
		}
	};
	
	//------------------------------------------------------------//
    // 主要メソッド定義
    //------------------------------------------------------------//
   
	public CallHistoryViewAdapter(Context context,
            List<? extends CallHistory> callHistory,
            CallHistory.Type historyType,
            ExpandableListView v, boolean isKtActivated, int textColor) {

        this.context = context;
        this.v = v;
        this.historyAllDataList = CallHistoryViewAdapter.histories(callHistory, historyType);
        this.isKtActivated = isKtActivated;
        this.textColor = textColor;
        // Only adjacent repeats merge, because each entry is compared with the last group alone.
        // Example: dial numbers A, A, B, A give groups A, B, A with children [A], [], []. One
        // child list is added per group, so group and child indexes stay aligned.
        for(CallHistoryDisplayInfomation history : historyAllDataList) {
            if(!this.group.isEmpty() && this.group.get(this.group.size() - 1).equals(history)) {
                this.child.get(this.group.size() - 1).add(history);
                this.group.get(this.group.size() - 1).childPresenceOn();
            } else {
                this.group.add(history);
                List<CallHistoryDisplayInfomation> childs = Utils.newArrayList();
                this.child.add(childs);
            }
        }
    }

	public List<CallHistoryDisplayInfomation> getHistoryAllDataList() {
		return this.historyAllDataList;
	}

	/**
     * DBデータから履歴表示情報を作成するメソッド
     */
    public static List<CallHistoryDisplayInfomation> histories(List<? extends CallHistory> in,
                                                               CallHistory.Type historyType) {

    	// Converts the records in input order and stamps each one with its position, so entry i
    	// always refers to in.get(i).
    	List<CallHistoryDisplayInfomation> historyInfomationList = Utils.newArrayList();

    	int listIndex = 0;
    	for(CallHistory tmp : in) {
    		CallHistoryDisplayInfomation history = CallHistoryDisplayInfomation.of(tmp, historyType);
			// DB エントリに対するkey情報.　　0...n
    		history.dbCallHistorylistIndex = listIndex;
    		listIndex++;

			historyInfomationList.add(history);
    	}
    	return historyInfomationList;
    }

	@Override
	public CallHistoryDisplayInfomation getChild(int groupPosition,
			int childPosition) {
		// Throws if either position is outside the lists built by the constructor.
		return this.child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is its position within its group, so ids repeat from one group to the next.
		return childPosition;
	}
	
	/**
	 * ロングクリックリスナーを設定します。
	 * @param listener クリックリスナー
	 */
	public void setLongClickListener(View.OnLongClickListener listener) {
		// Bound views keep the previous listener until they are bound again by getGroupView or
		// getChildView.
		this.longClickListener = listener;
	}
	
	/**
	 * ボタンのクリックリスナーを設定します。
	 * @param listener クリックリスナー
	 */
	public void setCallButtonClickListener(View.OnClickListener listener) {
		this.callBottonClickListener = listener;
	}

	/**
	 * テキストクリックリスナを設定します。
	 * @param listener
	 */
	public void setTextClickListener(View.OnClickListener listener) {
		this.textClickListener = listener;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Child rows reuse the group layout, but only the date is set. Their call buttons are
		// hidden and disabled, so a child row cannot start a call.
		final CallHistoryDisplayInfomation history = getChild(groupPosition, childPosition);
		LinearLayout childView = null;
		if(Utils.isNotNull(convertView)) {
			childView = (LinearLayout)convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			childView = (LinearLayout)inflater.inflate(R.layout.call_history_list_group, null);
		}
		
		TextView textView = (TextView)AndroidUtils.viewOf(childView, R.id.history_date_text_view);
		textView.setText(history.date);
		
		for(int i = 0; i < childView.getChildCount(); i++) {
			View view = childView.getChildAt(i);
			if(view instanceof ImageButton) {
				// The tag still carries the record position even though the button is unusable.
				view.setTag(Integer.valueOf(history.dbCallHistorylistIndex));
				view.setEnabled(false);
				view.setVisibility(View.INVISIBLE);
				continue;
			}
			// Every non-button child gets the long-click listener; the information field also gets
			// the text listener and the position tag.
			view.setOnLongClickListener(longClickListener);
			
			if (view.getId() == R.id.history_infomation_field){
				view.setOnClickListener(textClickListener);
				view.setTag(history.dbCallHistorylistIndex);
			}
		}
		return childView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is 0 for groups without adjacent repeats, so those groups show no expansion.
		return this.child.get(groupPosition).size();
	}

	@Override
	public CallHistoryDisplayInfomation getGroup(int groupPosition) {
		return this.group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are simply positions, which hasStableIds reports as stable.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		final CallHistoryDisplayInfomation history = getGroup(groupPosition);
		LinearLayout groupView = null;
		if(Utils.isNotNull(convertView)) {
			groupView = (LinearLayout)convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			groupView = (LinearLayout)inflater.inflate(R.layout.call_history_list_group, null);
		}

		// The response icon is set only for incoming history.
		if (Utils.isEqual(history.getHisotryType(), CallHistory.Type.INCOMING)) {
			ImageView imgView = (ImageView)AndroidUtils.viewOf(groupView, R.id.history_action_image_view);

			// action holds one of the four response constants, because of copies the response type
			// unchanged.
			switch(history.action) {
			// 無応答
			case CallHistoryDisplayInfomation.RESPONSE_TYPE_NO_RESPONSE_VALUE:
				imgView.setImageResource(R.drawable.respkind_not_reply);
				break;
			case CallHistoryDisplayInfomation.RESPONSE_TYPE_MY_RESPONSE_VALUE:
				imgView.setImageResource(R.drawable.respkind_self);
				break;
				
			case CallHistoryDisplayInfomation.RESPONSE_TYPE_OTHER_RESPONSE_VALUE:
				imgView.setImageResource(R.drawable.respkind_other);
				break;

			case CallHistoryDisplayInfomation.RESPONSE_TYPE_ABSENCE_RESPONSE_VALUE:
				imgView.setImageResource(R.drawable.respkind_absence);
				break;
			}

			imgView.setVisibility(View.VISIBLE);
		}

		TextView dateText = (TextView)AndroidUtils.viewOf(groupView, R.id.history_date_text_view);
		dateText.setText(history.date);
		
		TextView numText = (TextView)AndroidUtils.viewOf(groupView, R.id.history_extention_number_text_view);
		numText.setText(history.dialNumber);
		
		TextView nameText = (TextView)AndroidUtils.viewOf(groupView, R.id.history_name_text_view);
		// Shows "name(type)", for example a name X on an external line becomes "X(外線)".
		// String.valueOf turns a null name into the text "null".
		nameText.setText(new StringBuilder(String.valueOf(history.name)).append("(").append(history.type).append(")").toString());
		
		for(int i = 0; i < groupView.getChildCount(); i++) {
			View view = groupView.getChildAt(i);
			
			// コールボタンタップ用
			if(view instanceof ImageButton) {
				// The tag lets the call listener look up the record by its position in
				// historyAllDataList.
				view.setOnClickListener(callBottonClickListener);
				view.setTag(Integer.valueOf(history.dbCallHistorylistIndex));
				// KT無効時は内線・PBX内線のCallボタンを押下不可にする
				if((history.type.equals(DATA_TYPE_EXTENTION_DISPLAY) ||
						history.type.equals(DATA_TYPE_PBX_EXTENTION_DISPLAY)) &&
						!isKtActivated) {
					// The check compares the display string, not typeValue. Both branches reset
					// the image, background and enabled state because a recycled row may carry the
					// other state.
					ImageButton imgButton = (ImageButton)view;
					imgButton.setImageResource(R.drawable.ic_call_disable);
					imgButton.setBackgroundResource(R.drawable.icon_outline_disable);
					view.setEnabled(false);
				}
				else {
					ImageButton imgButton = (ImageButton)view;
					imgButton.setImageResource(R.drawable.ic_call);
					imgButton.setBackgroundResource(R.drawable.icon_outline);
					view.setEnabled(true);
				}
				// Buttons skip the expansion toggle and long-click wiring below.
				continue;
			}

			// The indicator is visible only for groups with children. It shows a close drawable
			// when expanded and an open drawable otherwise, in the white variant when textColor is
			// 0 and the black one otherwise.
			if(view.getId() == R.id.history_indicator) {
				if(history.isChildPresence()) {
					view.setVisibility(View.VISIBLE);

					if(v.isGroupExpanded(groupPosition)) {
						if(textColor == 0){
							view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.expander_close_white));
						}else{
							view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.expander_close_black));
						}
					} else {
						if(textColor == 0){
							view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.expander_open_white));
						}else{
							view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.expander_open_black));
						}
					}
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			}
			// Every non-button child toggles expansion. The order matters: for the information
			// field this listener is replaced just below by textClickListener, so tapping the text
			// does not expand the row.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if(v.isGroupExpanded(groupPosition)) {
						v.collapseGroup(groupPosition);
					} else {
						v.expandGroup(groupPosition, true);
					}
				}
			});
			view.setOnLongClickListener(longClickListener);
			
			if(view.getId() == R.id.history_infomation_field) {
				view.setOnClickListener(textClickListener);
				view.setTag(history.dbCallHistorylistIndex);
			}
		}
		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, as returned by getGroupId and getChildId.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row reports itself as selectable.
		return true;
	}
}
