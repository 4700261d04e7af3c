/*
 * Gates navigation behind an agreement page. If the flag in private SharedPreferences is already
 * true, onCreateView calls onAgree at once. Otherwise the user must tick the checkbox (the image
 * or its row) before Agree stores the flag and calls onAgree. onAgree reads the "type" argument
 * set by the factory methods and calls the matching mapManager navigation method. Disagree and the
 * back key finish the activity when fromTag is "html5", and otherwise call mapManager.back().
 */
package com.qihoo.msearch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.msearch.map.R;

/**
 * 导航协议确认页面，同意后按 type 参数进入对应的导航流程
 */
public class NaviProtocolFragment extends BaseFragment implements
		View.OnClickListener{
	public static final String Tag = "NaviProtocolFragment";
	public static final String KEY_START = "start";
	public static final String KEY_END = "end";
	public static final String KEY_TYPE = "type";
    /**
     * File name and key of the stored agreement flag; nothing in this class sets it back to false.
     */
    private static final String IS_AGREE_KEY = "agree_key";
    private static final String IS_AGREE_SPFS = "agree_spfs";
    private int transitType;
    private Button agree,disagree;
    private LinearLayout ll_protocal;
	private ImageView confirm;
	/**
	 * Checkbox state, false on every new instance and not kept in saved instance state, so a
	 * recreated page starts unticked.
	 */
	private boolean bConfirm = false;
    /**
     * Type 1 stores the end under "arg" and fixes fromTag to "html5", so declining finishes the
     * hosting activity.
     */
    public static NaviProtocolFragment newInstanceWithEnd(String end) {
        NaviProtocolFragment f = new NaviProtocolFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg", end);
        bundle.putString("fromTag", "html5");
        bundle.putInt("type", 1);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Type 2 passes start and end, together with fromTag, to go2quicknavigate1.
     */
    public static NaviProtocolFragment newInstanceForQuicks(String tag, String start, String end) {
        NaviProtocolFragment f = new NaviProtocolFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_START, start);
        bundle.putString(KEY_END, end);
        bundle.putString("fromTag", tag);
        bundle.putInt("type", 2);
        f.setArguments(bundle);
        return f;
    }



    /**
     * Type 3 passes only fromTag, to go2navigate1.
     */
    public static NaviProtocolFragment newInstance(String fromTag) {
        NaviProtocolFragment f = new NaviProtocolFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        bundle.putInt("type", 3);
        f.setArguments(bundle);
        return f;
    }

    /**
     * The caller picks the type; KEY_TYPE is the same "type" key the other factories write. For
     * example, keyType 4 leads to go2navigatefly, and any value outside 1 to 4 makes agreeing do
     * nothing.
     */
    public static NaviProtocolFragment newInstance(String fromTag, int keyType) {
        NaviProtocolFragment f = new NaviProtocolFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        bundle.putInt(KEY_TYPE, keyType);
        f.setArguments(bundle);
        return f;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigate_protocol, null);
        agree = (Button) view.findViewById(R.id.agree);
        disagree = (Button) view.findViewById(R.id.disagree);
        agree.setOnClickListener(this);
        disagree.setOnClickListener(this);
		ll_protocal = view.findViewById(R.id.ll_protocal);
		ll_protocal.setOnClickListener(this);
		confirm = view.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		// If the stored flag is set, onAgree proceeds straight into the flow picked by "type".
		if (getPrfs(IS_AGREE_KEY)) {
			onAgree();
		}
		return view;
	}
	
	@Override
	public void onBackKey() {
        // The back key is handled the same as Disagree.
        onDisAgree();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.agree) {
			// The agreement is written only when the checkbox is ticked.
			if (!bConfirm) {
				return;
			}
			if (bConfirm) {
                getActivity().getApplicationContext().getSharedPreferences(IS_AGREE_SPFS,
                        Context.MODE_PRIVATE).edit().putBoolean(IS_AGREE_KEY, true).apply();;
            }
            getActivity().getApplicationContext().getSharedPreferences(IS_AGREE_SPFS,
                    Context.MODE_PRIVATE).edit().putBoolean(IS_AGREE_KEY, true).apply();;
			onAgree();
		} else if (v.getId() == R.id.disagree) {
			onDisAgree();
		} else if (v.getId() == R.id.confirm || v.getId() == R.id.ll_protocal)
		{
			// The check image and its row both toggle the same flag and swap the image to match.
			if(bConfirm)
			{
				bConfirm = false;
				confirm.setImageResource(R.drawable.agree_unchecked);
			}
			else
			{
				bConfirm = true;
				confirm.setImageResource(R.drawable.agree_checked);
			}
		}
	}

    private void onDisAgree() {
        // Requires arguments, which every factory method sets; an instance built with the bare
        // constructor would fail here.
        if ("html5".equals(getArguments().getString("fromTag"))) {
            getActivity().finish();
        } else {
            mapManager.back();
        }
    }

    private void onAgree() {
        // getInt gives 0 when the key is missing, which matches no branch.
        int transitType = getArguments().getInt("type");
        if (transitType == 1) {
            mapManager.go2setupNavigate(getArguments().getString("arg"));
        } else if (transitType == 2) {
            mapManager.go2quicknavigate1(getArguments().getString("fromTag"),
                    getArguments().getString(KEY_START),
                    getArguments().getString(KEY_END));
        } else if (transitType == 3) {
            mapManager.go2navigate1(getArguments().getString("fromTag"));
        } else if (transitType == 4) {
            mapManager.go2navigatefly(getArguments().getString("fromTag"));
        }
    }

    /**
     * Reads the flag with false as default, so on a first launch the page waits for the user.
     */
    private boolean getPrfs(String key) {
        return getActivity().getApplicationContext().getSharedPreferences(IS_AGREE_SPFS,
                Context.MODE_PRIVATE).getBoolean(IS_AGREE_KEY,false);

    }


}
