/*
 * Screen that runs a fixed sequence of network checks and shows each one's progress as a row in a
 * list. onCreate builds one DetectionItem per title, binds them to an adapter, registers on the
 * default event bus and starts NetworkDetection against a fixed URL, with this activity as the
 * listener. Progress arrives as DetectionItem events that the adapter merges into its stored rows.
 * A failed check marks every later row as failed as well. onDestroy unregisters and stops
 * detection before the base class tears down.
 */
package com.qihoo.souplugin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.networkdetection.NetworkDetection;
import com.qihoo.souplugin.networkdetection.NetworkDetection.DetectionItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NetworkDetectionActivity extends BaseActivity implements NetworkDetection.OnNetworkDetectionListener {
	private Context appContext;

	private ListView mListView;
	private NetworkDetection mNetworkDetection;
	private DetectionItemAdapter adapter;
	private ArrayList<NetworkDetection.DetectionItem> itemList;
	/**
	 * The order of the titles fixes both the row order and the index given to each item, and it
	 * matters because a failure marks every row after it as failed.
	 */
	private String[] titles = {"检测网络设置", "检测代理设置", "检测域名解析", "检测网关连接",
			"检测服务器连接", "检测网络速度"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_detection);
		QEventBus.getEventBus().register(this);
		initData();
		initViews();
		appContext = getApplicationContext();
		mNetworkDetection = NetworkDetection.getInstance(appContext);
		mNetworkDetection.start(getApplicationContext(), "http://m.haosou.com", this);
	}

	private void initData() {
		if (itemList == null) {
			itemList = new ArrayList<NetworkDetection.DetectionItem>();
		}
		for (int i = 0; i < titles.length; i++) {
			// Each item gets its title and its position, 0 to 5, in the list.
			itemList.add(new NetworkDetection.DetectionItem(titles[i], i));
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.back)).setText("网络异常检测");
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkDetectionActivity.this.finish();
			}
		});
		mListView = (ListView) findViewById(R.id.detection_list_view);
		// The adapter copies the item references into its own LinkedList, so adding to itemList
		// later would not add rows, but state changes on shared items are visible to it.
		adapter = new DetectionItemAdapter(this, R.layout.network_detection_item, itemList);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering and stopping detection before super.onDestroy means no item events reach
		// this activity after BaseActivity posts its OnDestroy event.
		preDestroy();
		super.onDestroy();
	}


	private void preDestroy() {
		QEventBus.getEventBus().unregister(this);
		mNetworkDetection.stop();
	}

	@Override
	public void onDetectionUpdate(NetworkDetection.DetectionResult result) {
	}

	/**
	 * The event bus delivers DetectionItem events to this handler; by the bus's naming convention
	 * it runs on the main thread, so the adapter can refresh the list directly.
	 */
	public void onEventMainThread(final NetworkDetection.DetectionItem item) {

		adapter.update(item);
	}


	@SuppressLint("CutPasteId")
	private static class DetectionItemAdapter extends BaseAdapter {

		private int resourceId;
		private LayoutInflater mInflater;
		private LinkedList<DetectionItem> itemList;
		private ListView mListView;

		public DetectionItemAdapter(Context context, int resourceId,
				List<DetectionItem> detectionItems
		) {
			this.resourceId = resourceId;
			mInflater = LayoutInflater.from(context);
			itemList = new LinkedList<DetectionItem>(detectionItems);
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetectionItem item = itemList.get(position);
			if (mListView == null) {
				mListView = (ListView) parent;
			}
			ViewHolder holder;
			// View-holder pattern: the child views are looked up once when a row is inflated and
			// are reused from the tag when a row is recycled.
			if (convertView == null) {
				convertView = mInflater.inflate(resourceId, null);
				holder = new ViewHolder();
				holder.titleText = ((TextView) convertView.findViewById(R.id.detection_item_title));
				holder.stateImage = ((ImageView) convertView.findViewById(R.id.detection_item_imageview));
				holder.progressBar = ((ProgressBar) convertView.findViewById(R.id.detection_item_bar));
				holder.promptText = ((TextView) convertView.findViewById(R.id.detection_item_prompt));
				holder.promptText.setTag(item.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleText.setText(item.title);
			// UNDETECTED hides the spinner and DETECTING shows it. ABNORMAL and NORMAL hide the
			// spinner, set the error or pass icon, and show the prompt only when it is non-empty.
			switch (item.state) {
				case NetworkDetection.UNDETECTED:
					holder.progressBar.setVisibility(View.GONE);
					break;
				case NetworkDetection.DETECTING:
					holder.progressBar.setVisibility(View.VISIBLE);
					break;
				case NetworkDetection.ABNORMAL:
					holder.progressBar.setVisibility(View.GONE);
					holder.stateImage.setBackgroundResource(R.drawable.detection_error);
					if (!TextUtils.isEmpty(item.prompt)) {
						holder.promptText.setVisibility(View.VISIBLE);
						holder.promptText.setText(item.prompt);
					}
					break;
				case NetworkDetection.NORMAL:
					holder.progressBar.setVisibility(View.GONE);
					holder.stateImage.setBackgroundResource(R.drawable.detection_pass);
					if (!TextUtils.isEmpty(item.prompt)) {
						holder.promptText.setVisibility(View.VISIBLE);
						holder.promptText.setText(item.prompt);
					}
					break;
			}
			return convertView;
		}

		/**
		 * The incoming item is found with indexOf, which uses DetectionItem's equals; if there is
		 * no match it is ignored and no refresh happens. The method is synchronized on the
		 * adapter.
		 */
		synchronized public void update(DetectionItem newItem) {
			int curPos = itemList.indexOf(newItem);
			if (curPos != -1) {
				DetectionItem oldItem = itemList.get(curPos);
				// State and prompt are copied into the stored item instead of replacing it, so the
				// list keeps its own instances.
				oldItem.state = newItem.state;
				oldItem.prompt = newItem.prompt;

				// 某项出错时，其后各项都标为出错
				if (newItem.state == NetworkDetection.ABNORMAL) {
					// With six rows and index 2 reported abnormal, rows 3, 4 and 5 become abnormal
					// too, while their prompts stay as they were.
					updateAllAfter(curPos);
				}
				notifyDataSetChanged();
			}
		}

		private void updateAllAfter(int position) {
			for (int i = position + 1; i < itemList.size(); i++) {
				itemList.get(i).state = NetworkDetection.ABNORMAL;
			}
		}

		/**
		 * Holds the four child views of one row so getView skips repeated findViewById calls.
		 */
		static public class ViewHolder {
			public ImageView stateImage;
			public TextView titleText;
			public ProgressBar progressBar;
			public TextView promptText;
		}
	}

}
