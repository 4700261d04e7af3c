/*
 * Test screen for WaitingPage: one text view switches it to the loading state, another switches it
 * to the failure state, and the page's own click callback shows a toast.
 */
package com.qihoo.shenbian.view.filtration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.activity.BaseActivity;
import com.qihoo.shenbian.view.WaitingPage;

public class TestFiltration extends BaseActivity {
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_filtration_activity);
		
		final WaitingPage wait = (WaitingPage) findViewById(R.id.waiting_page);
		// The toast only confirms that the page delivered its click callback.
		wait.setOnClickCallbck(new WaitingPage.WaitingPageCallback(){

			@Override
			public void onClick() {
				Toast.makeText(TestFiltration.this, "failure on click", Toast.LENGTH_SHORT).show();
			}
			
		});
		TextView load = (TextView) findViewById(R.id.loading_page);
		
		TextView failure = (TextView) findViewById(R.id.failure_page_show);
		
		load.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wait.showLoading();
			}
		});
		
		failure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wait.showFailure();
			}
		});
    }
}
