/*
 * Lists the banks from resource arrays so the user can mark which credit cards they hold, either
 * by tapping banks in an edit mode or by importing from SMS. getListBankData rebuilds mBankList
 * from the order and selection saved in preferences, or from resource order when nothing valid is
 * saved. changeCardStatus toggles one bank, moves it to the boundary of the selected block and
 * saves the new order. The footer's choose-bank row enters edit mode and the back button or key
 * leaves it, each time updating footer, adapter and title together. SMS import runs through
 * myHandler: START shows a loading dialog and starts SMSUtil, and DONE reports the result and
 * selects the returned bank ids.
 */
package com.qihoo.shenbian.activity;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.shenbian.adapter.CreditcardListViewAdapter;
import com.qihoo.shenbian.bean.BankBean;
import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.shenbian.util.JsonUtils;
import com.qihoo.shenbian.util.SMSUtil;
import com.qihoo.shenbian.util.SharePreferenceHelper;
import com.qihoo.msearch.base.utils.Utils;
import com.qihoo.haosou.core.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的信用卡页面：显示银行列表，可手动选择银行或从短信导入
 */
@SuppressLint("HandlerLeak") 
public class CreditCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes handled by myHandler; for DONE, arg1 of 0 means nothing was found and obj
	 * holds bank ids separated by "-".
	 */
	public static final int HANDLER_MESSAGE_IMPORT_START = 0x10010;
	public static final int HANDLER_MESSAGE_IMPORT_DONE = 0x10011;

	private RelativeLayout mBackButton = null,mChooseBank = null,mLoadMessage = null;
	private TextView mTitleView = null,mBackText = null;
	private ListView mCreditListView = null;
	private View mFootView = null;
	private CreditcardListViewAdapter mCreditcardListViewAdapter = null;
	private LoadingDialog mLoadingDialog = null;
	/**
	 * Display order; selected banks are kept ahead of unselected ones, and this is the list handed
	 * to the adapter.
	 */
	private List<BankBean> mBankList = new ArrayList<BankBean>();
	/**
	 * Both arrays are indexed by bank id, which is a bank's position in the resource arrays.
	 */
	private String[] mBankName=null;
	private TypedArray mBankImage=null;

	private boolean isEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditcard);
		mTitleView = (TextView) findViewById(R.id.title); 
		mBackButton = (RelativeLayout)findViewById(R.id.backlayout);
		mBackText = (TextView) findViewById(R.id.back);
		mCreditListView = (ListView)findViewById(R.id.creditcard_list);
		// Must run before the adapter is built, because the adapter is given mBankList itself.
		getListBankData();
		mFootView = LayoutInflater.from(this).inflate(R.layout.foot_creditcard_add_new_card, null);
		mChooseBank = (RelativeLayout) mFootView.findViewById(R.id.choose_bank_layout);
		mLoadMessage = (RelativeLayout) mFootView.findViewById(R.id.load_from_message_layout);
		setFootView();
		mCreditcardListViewAdapter = new CreditcardListViewAdapter(this,mBankList);
		mCreditListView.setAdapter(mCreditcardListViewAdapter);
		mCreditListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
				// Taps outside edit mode do nothing.
				if(isEditMode){
					//当前为编辑模式
					changeCardStatus(position);
				}
			}
		});
		
		mBackButton.setOnClickListener(this);
		mChooseBank.setOnClickListener(this);
		mLoadMessage.setOnClickListener(this);
		refreshView();
	}
	
	/**
	 * For example, with [A*, B*, C, D, E] (* selected), tapping D selects it, removes it and
	 * reinserts it at the first unselected index, 2, giving [A*, B*, D*, C, E]; deselecting A
	 * instead gives [B*, C, A, D, E].
	 */
	public void changeCardStatus(int i ){
		mBankList.get(i).setIsSelected(!mBankList.get(i).getIsSelected());
		BankBean temp = mBankList.get(i);
		mBankList.remove(i);
		i=0;
		for(;i<mBankList.size();i++){
			if(!(mBankList.get(i).getIsSelected())){
				break;
			}
		} 
		mBankList.add(i, temp);
		//移动之后保存
		try{
			
			// Saves id and selection in list order under the key getListBankData reads back, so
			// the order survives restarts.
			JSONArray array = new JSONArray();
			int length = mBankList.size(); 
			for(int j=0;j<length;j++){
			    BankBean info = mBankList.get(j);
			    int id = info.getId(); 
				Boolean isSelected = info.getIsSelected();
				JSONObject json =   new JSONObject();
				json.put("id", id);
				json.put("isSelected", isSelected);
				array.put(json);
			}
			SharePreferenceHelper.save("setting_creditcard_list", array.toString());
			//保存一次banklist
			String mBanks = JsonUtils.getBankRankList(QihooApplication.getInstance());
			FileSaver mFileSaver = new FileSaver(QihooApplication.getInstance());
			mFileSaver.SaveJsonToFile("shenbian_plugin", mBanks);
			mCreditcardListViewAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析短信导入的结果，选中其中的银行
	 * @param data  以"-"分隔的银行id
	 */
	private void parseDataAndSave(String data) {
		if(!TextUtils.isEmpty(data)){
			String list[] = data.split("-");
			if(list.length==0){
				return;
			}else{
				for(int i=0;i<list.length;i++){
					int temp = Integer.parseInt(list[i]);
					for(int j=0;j<mBankList.size();j++){
						// Already-selected banks are skipped, and the inner loop stops after one
						// toggle because changeCardStatus moves entries and shifts indexes; "3-7"
						// selects banks 3 and 7 in that order.
						if(temp==mBankList.get(j).getId() && !mBankList.get(j).getIsSelected()){
							changeCardStatus(j);
							break;
						}
					}
				}
				// One refresh after all ids, not one per bank.
				refreshView();
			}
		} 
	}

	private void getListBankData(){
		mBankImage = getResources().obtainTypedArray(R.array.around_creditcard_image_items);
		mBankName = getResources().getStringArray(R.array.around_creditcard_items);
		String temp = SharePreferenceHelper.getString("setting_creditcard_list"); 
		mBankList.clear();
		if(!TextUtils.isEmpty(temp)){
			try{
				JSONArray aJsonArray = new JSONArray(temp );
				int length = aJsonArray.length();
				for( int i=0;i<length;i++ ){
					JSONObject aJsonObject  = aJsonArray.getJSONObject(i);
					int id = aJsonObject.getInt("id");
					Boolean isSelected =  aJsonObject.getBoolean("isSelected");
					BankBean banks = new BankBean();
					banks.setId(id);
					banks.setIsSelected(isSelected);
					// Names and icons come from the resource arrays by id, so a saved id must lie
					// inside those arrays.
					banks.setBankName(mBankName[id]);
					banks.setBankIcon(mBankImage.getResourceId(id, 0));
					mBankList.add(banks);
				} 
				// Returning here skips the fallback below when the saved list parsed.
				return;
			}catch(Exception e){
				e.printStackTrace();
			} 
		}
		//为空时,或错误时
		for( int i=0;i<mBankImage.length();i++ ){
			BankBean banks = new BankBean();
			banks.setId(i);
			banks.setIsSelected(false);
			banks.setBankName(mBankName[i]);
			banks.setBankIcon(mBankImage.getResourceId(i, 0));
			mBankList.add(banks);
		} 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true, so none reach the default handling; back leaves edit mode or,
		// outside it, finishes.
		if(keyCode == KeyEvent.KEYCODE_MENU && !isEditMode){
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(isEditMode){
				isEditMode = !isEditMode;
				setFootView();
				mCreditcardListViewAdapter.setIsEditMode(isEditMode);
				mCreditcardListViewAdapter.notifyDataSetChanged();
				refreshView();
			}else{
				finish();
			} 
			return true;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back row behaves like the back key.
		if(id == R.id.backlayout){
			if(isEditMode){
				isEditMode = !isEditMode;
				setFootView();
				mCreditcardListViewAdapter.setIsEditMode(isEditMode);
				mCreditcardListViewAdapter.notifyDataSetChanged();
				refreshView();
			}else{
				finish();
			}
		}else if(id == R.id.load_from_message_layout){
			myHandler.sendEmptyMessage(HANDLER_MESSAGE_IMPORT_START);
		}else if(id == R.id.choose_bank_layout){
			isEditMode = !isEditMode;
			setFootView();
			mCreditcardListViewAdapter.setIsEditMode(isEditMode);
			mCreditcardListViewAdapter.notifyDataSetChanged();
			refreshView();
		}
		
	}
	@SuppressLint("NewApi")
	public void  refreshView(){
		if(isEditMode){
			// setBackground only exists from API 16, so older releases use setBackgroundDrawable.
			if(Utils.getAndroidSDKVersion()<16){
				mBackText.setBackgroundDrawable(null);
			}else{
				mBackText.setBackground(null);
			}
			mBackText.setText(R.string.cancel);
			// In edit mode the back row is hidden and the text reads cancel, with no arrow.
			mBackButton.setVisibility(View.GONE);
			mTitleView.setText(R.string.creditcard_add_creditcard);
		}else{
			if(Utils.getAndroidSDKVersion()<16){
				mBackText.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
			}else{
				mBackText.setBackground(getResources().getDrawable(R.drawable.back));
			} 
			mBackText.setText(null);
			mBackButton.setVisibility(View.VISIBLE);
			mTitleView.setText(R.string.my_creditcard);
		}
	}
	
	private void setFootView(){
		// The add-card footer is shown only outside edit mode; callers invoke this once per toggle
		// so it is never added twice.
		if(isEditMode){
			mCreditListView.removeFooterView(mFootView);
		}else{
			mCreditListView.addFooterView(mFootView);
		}
	}
	
	/**
	 * Created with the activity, so messages run on the thread that constructed it, the main
	 * thread.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_IMPORT_START:
				//提示正在导入
				if(mLoadingDialog == null){
					mLoadingDialog = new LoadingDialog(CreditCardActivity.this);
				}
				mLoadingDialog.show();
				SMSUtil smsUtil = new SMSUtil(CreditCardActivity.this,myHandler);
				smsUtil.importCreditcard();
				break;
			case HANDLER_MESSAGE_IMPORT_DONE:
				//结果显示
				ToastUtils.show(CreditCardActivity.this, (msg.arg1==0)?"未找到信用卡信息，您可以手动添加":"已完成导入");
				if(msg.obj!=null){
					parseDataAndSave(msg.obj.toString());
				}
				mCreditcardListViewAdapter.notifyDataSetChanged();
				if(mLoadingDialog != null){
					try{
						// Exceptions from dismiss are swallowed.
						mLoadingDialog.dismiss();
					}catch(Exception e){
						
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Pending messages are dropped before the handler field is cleared; recycle releases the
		// TypedArray obtained in getListBankData.
		myHandler.removeMessages(HANDLER_MESSAGE_IMPORT_START);
		myHandler.removeMessages(HANDLER_MESSAGE_IMPORT_DONE);
		myHandler = null;
		mBankImage.recycle();
		mBankList.clear();
		super.onDestroy();
	}
	
	
}
