package cn.dralalio.tujing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dralalio.tujing.app.AppUtil;
import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.update.SearchUpdate;
import cn.dralalio.tujing.util.Utils;

import com.tourjing.huangmei.R;

public class AboutActivity extends BaseActivity{

	private Button update;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle("关于我们");
		showBackBtn();
		update = (Button) findViewById(R.id.bt_update);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh SearchUpdate is built on every tap, so no state from an earlier check is
				// reused.
				SearchUpdate searchUpdate = new SearchUpdate(AboutActivity.this, true);
				searchUpdate.update();
			}
		});
		tv_version = (TextView) findViewById(R.id.tv_version);
		// The version gets a "v" prefix, e.g. a version string 1.2 is shown as v1.2.
		tv_version.setText("v"+ Utils.getVersion(this));

		TextView site= (TextView) findViewById(R.id.site);
		site.setText(AppUtil.getApp().getAboutSite());

		TextView copyright= (TextView) findViewById(R.id.copyright);
		copyright.setText(AppUtil.getApp().getAboutCopyright());
	}





}
