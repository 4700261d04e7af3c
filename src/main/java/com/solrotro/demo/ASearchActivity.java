/*
 * Lets the user search points of interest on one building floor and hands a chosen result back to
 * the calling activity. onCreate reads the buildId and floor extras and quits with RESULT_CANCELED
 * if either is empty; it then wires the search field, the list adapter and the key read from
 * metadata. A typed word or a shortcut button leads to searchByWord, whose callback refreshes the
 * list, and tapping the watch or navi button on a row finishes with RESULT_OK and that POI.
 * searchByCategory instead returns the whole result list at once.
 */
package com.solrotro.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.net.RMSearchCatePoiUtil;
import com.jalbemex.net.RMSearchPoiUtil;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;
import com.jalbemex.net.ifs.OnSearchPoiListener;

import java.util.ArrayList;
import java.util.List;

public class ASearchActivity extends Activity {

    EditText form;

    String key;

    ListView listView;

    private List<POI> pois;

    POIAdapter adapter;

    private String buildId;

    private String floor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_lay);
        buildId = getIntent().getStringExtra("buildId");
        floor = getIntent().getStringExtra("floor");
        // Both extras go into every search request, so without them the screen closes before any
        // view is set up.
        if (TextUtils.isEmpty(buildId) || TextUtils.isEmpty(floor)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        pois = new ArrayList<POI>();
        form = (EditText) findViewById(R.id.form);
        form.clearFocus();
        form.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may arrive with a null event, hence the check before reading its key
                // code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (form != null && !TextUtils.isEmpty(form.getText().toString())) {
                        searchByWord(form.getText().toString());
                    } else {
                        // Confirming an empty field empties the list instead of searching for an
                        // empty word.
                        pois.clear();
                        adapter.update(pois);
                    }
                }
                // Returns true for every action, so the editor's default handling never runs.
                return true;
            }
        });
        listView = (ListView) findViewById(android.R.id.list);
        // The adapter is created after the editor listener is set, which works because that
        // listener only fires on user input after onCreate finishes.
        adapter = new POIAdapter(this);
        adapter.setOnItemButtonClickListener(new POIAdapter.OnItemButtonClickListener() {
            @Override
            public void onWatchClick(POI poi) {
                // The caller tells the two buttons apart by the type extra, watch or navi; the POI
                // travels as a second extra and the activity ends.
                Intent mIntent = new Intent();
                mIntent.putExtra("type", "watch");
                mIntent.putExtra("poi", poi);
                setResult(RESULT_OK, mIntent);
                finish();
            }

            @Override
            public void onNaviClick(POI poi) {
                Intent mIntent = new Intent();
                mIntent.putExtra("type", "navi");
                mIntent.putExtra("poi", poi);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
        // Key used by both search helpers; it is read last, but searches only start from user
        // actions after onCreate.
        key = RMConfig.getMetaData(this, "RTMAP_KEY");
    }

    public void doClick(View v) {
        int mID = v.getId();

        if (mID == R.id.back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (mID == R.id.ltotile) {
            // Each shortcut button searches a fixed keyword, exactly as if the user had typed it.
            searchByWord("卫生间");
        } else if (mID == R.id.lfuti) {
            searchByWord("扶梯");
        } else if (mID == R.id.ldianti) {
            searchByWord("电梯");
        } else if (mID == R.id.lwenxun) {
            searchByWord("问询");
        } else if (mID == R.id.lcanyin) {
            searchByWord("餐饮");
        } else if (mID == R.id.lchurukou) {
            searchByWord("出入口");
        } else if (mID == R.id.lshangye) {
            searchByWord("购物");
        } else if (mID == R.id.lyule) {
            searchByWord("娱乐");
        }
    }

    public void searchByCategory(String... category) {
        // With no categories nothing is requested; otherwise each one becomes a class id in the
        // category search.
        if (category.length > 0) {
            ArrayList<String> classid = new ArrayList<String>();
            for (int i = 0; i < category.length; i++) {
                classid.add(category[i]);
            }
            RMSearchCatePoiUtil scp = new RMSearchCatePoiUtil(key);
            scp.setBuildid(buildId).setFloor(floor).setClassid(classid).setOnSearchPoiListener(new OnSearchPoiListener() {
                @Override
                public void onSearchPoi(RMPOIs result) {//返回POI实体集合
                    if (result.getError_code() == 0) {
                        if (result.getPoilist() != null && result.getPoilist().size() > 0) {
                            Intent mIntent = new Intent();
                            // The whole list is wrapped in PoiArray so it fits in one Serializable
                            // extra, and the screen closes at once.
                            mIntent.putExtra("pois", new PoiArray(result.getPoilist()));
                            setResult(RESULT_OK, mIntent);
                            finish();
                        } else {
                            Toast.makeText(ASearchActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ASearchActivity.this, "失败" + result.getError_msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }).searchPoi();
        }
    }

    private void searchByWord(String keyWord) {
        if (form != null) {
            // Echoes the word into the field with the cursor at its end, so shortcut searches look
            // like typed ones, then hides the keyboard.
            form.setText(keyWord);
            form.setSelection(keyWord.length());
            hideKeyboard(form);
        }

        RMSearchPoiUtil sp = new RMSearchPoiUtil(key);
        sp.setBuildid(buildId).setFloor(floor).setKeywords(keyWord).setOnSearchPOIExtListener(new OnSearchPOIExtListener() {

                    @Override
                    public void onSearchPOI(RMPOIExts result) {
                        // A null result is ignored without any message.
                        if (result != null) {
                            if (result.getError_code() == 0) {
                                if (result.getPoilist() != null && result.getPoilist().size() > 0) {
                                    // pois is refilled with the results, and the adapter is handed
                                    // a separate list holding the same POIs.
                                    pois.clear();
                                    pois.addAll(result.getPoilist());
                                    List<POI> data = new ArrayList<POI>();
                                    for (POI mPOIExt : result.getPoilist()) {
                                        data.add(mPOIExt);
                                    }
                                    adapter.update(data);
                                } else {
                                    // An empty result only shows a toast and leaves the previous
                                    // rows in place.
                                    Toast.makeText(ASearchActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ASearchActivity.this, "失败" + result.getError_msg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ).searchPoi();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
