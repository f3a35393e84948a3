/*
 * Fetches speed statistics through UserApi.getSpeedStatus and shows them as totals in text views
 * and as a grouped bar chart with three series (before, non-VIP, VIP) over five regions. initData
 * starts a poll task that requests at once and then every five minutes; onStop cancels it and
 * onRestart starts it again. The network callback forwards a non-null response to resultHandler as
 * message 1, and failures send message 2. The handler rounds every figure, fills the fields and
 * text views, then builds and styles the chart.
 */
package com.talsafen.sfly.ui;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.callback.NetSpeedListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.data.bean.NetSpeedBean;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.utils.Logger2;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public class BarActivity extends BaseActivity {
	private BarChart chart;
	/**
	 * The three arrays are parallel, each holding five whole-number strings in the order jp, us,
	 * eu, au, br; that order matches the x-axis labels in buildChartData, so index i of every
	 * array is column i.
	 */
	private String[] vipSpeeds;
	private String[] noVipSpeeds;
	private String[] orgSpeeds;
	/**
	 * These fields hold the rounded non-VIP speed per region. buildChartData declares locals with
	 * the same names for its axis labels, and those locals hide these fields inside it.
	 */
	private String usSpeed;
	private String euSpeed;
	private String brSpeed;
	private String jpSpeed;
	private String auSpeed;

	private String domesticSpeed;

	private BarData chartData;
	private TextView preSpeedText;
	private TextView orgProportionText;
	private TextView orgSpeedText;
	private TextView vipProportionText;
	private TextView vipSpeedText;

	/**
	 * Created in initData; onStop and onRestart use it and assume initData has already run.
	 */
	Handler pollHandler;
	private Runnable pollTask;

	@Override
	public String showTitleName() {
		return getResources().getString(R.string.speed_detail);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_speed_show;
	}

	@Override
	protected boolean isReceiverEnabled() {
		return false;
	}

	@Override
	protected void setupFilter(IntentFilter filter) {
	}

	@Override
	protected void initViews() {
		chart = (BarChart) findViewById(R.id.spread_bar_chart);
		preSpeedText = (TextView) findViewById(R.id.tv_pre_speed);
		orgProportionText = (TextView) findViewById(R.id.tv_aft_org_proporty);
		orgSpeedText = (TextView) findViewById(R.id.tv_aft_org_speed);
		vipProportionText = (TextView) findViewById(R.id.tv_aft_vip_proporty);
		vipSpeedText = (TextView) findViewById(R.id.tv_aft_vip_speed);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		pollHandler = new Handler();
		pollTask = new Runnable() {
			@Override
			public void run() {
				UserApi.getSpeedStatus(speedRequest);
				// The task posts itself again after each request, with a delay of 1000 * 60 * 5 =
				// 300000 ms, which is five minutes.
				pollHandler.postDelayed(this, 1000 * 60 * 5);
			}
		};
		// Removing any queued copy first leaves at most one copy pending; the zero delay runs the
		// first request on the next pass of the main looper.
		pollHandler.removeCallbacks(pollTask);
		pollHandler.postDelayed(pollTask, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops polling when the screen is hidden; onRestart starts it again.
		pollHandler.removeCallbacks(pollTask);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The first request is sent at once, and the task then continues its five-minute cycle.
		pollHandler.postDelayed(pollTask, 0);
	}

	/**
	 * Called on every successful response, so the chart gets new data and plays its 2500 ms x-axis
	 * animation again every poll.
	 */
	private void styleChart(BarChart chart, BarData chartData) {
		chart.setDrawBorders(false);
		chart.setDescription("");
		chart.setNoDataTextDescription("You need to provide data for the chart.");
		chart.setDrawGridBackground(false);
		chart.setGridBackgroundColor(1895825407);
		chart.setTouchEnabled(false);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.setPinchZoom(false);
		chart.setDrawBarShadow(true);
		chart.getXAxis().setTextSize(2f);

		chart.setData(chartData);

		Legend l = chart.getLegend();
		l.setForm(Legend.LegendForm.CIRCLE);
		l.setFormSize(6f);
		l.setTextColor(Color.BLACK);

		XAxis topXAxis = chart.getXAxis();
		topXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		chart.animateX(2500);
	}

	/**
	 * count must be at most 5, the length of the speed arrays. Each string is parsed back to an
	 * int and used as a float bar value at x index i; for example, orgSpeeds[0] = "120" becomes
	 * the entry (120f, 0) in the first series under the first label.
	 */
	private BarData buildChartData(int count, float range) {
		ArrayList<String> xVals = new ArrayList<String>();

		// The labels are added in the order jp, us, eu, au, br and must stay in the same order as
		// the arrays built in resultHandler.
		String jpSpeed = getString(R.string.china_japan);
		xVals.add(jpSpeed);
		String usSpeed = getString(R.string.china_american);
		xVals.add(usSpeed);
		String euSpeed = getString(R.string.china_europe);
		xVals.add(euSpeed);
		String auSpeed = getString(R.string.china_australia);
		xVals.add(auSpeed);
		String brSpeed = getString(R.string.china_brazil);
		xVals.add(brSpeed);

		ArrayList<BarEntry> beVals = new ArrayList<BarEntry>();
		ArrayList<BarEntry> aftVals1 = new ArrayList<BarEntry>();
		ArrayList<BarEntry> aftVals2 = new ArrayList<BarEntry>();

		for (int i = 0; i < count; i++) {
			float beDigit = Integer.parseInt(orgSpeeds[i]);
			BarEntry e1 = new BarEntry(beDigit, i);
			beVals.add(e1);

			float afDigit1 = Integer.parseInt(noVipSpeeds[i]);
			BarEntry e2 = new BarEntry(afDigit1, i);
			aftVals1.add(e2);

			float afDigit2 = Integer.parseInt(vipSpeeds[i]);
			BarEntry e3 = new BarEntry(afDigit2, i);
			aftVals2.add(e3);
		}

		// create 3 DataSets

		BarDataSet set1 = new BarDataSet(beVals, getString(R.string.speed_up_before));
		BarDataSet set2 = new BarDataSet(aftVals1, getString(R.string.domestic_consumer));
		BarDataSet set3 = new BarDataSet(aftVals2, getString(R.string.vip_consumer));

		set1.setColor(Color.rgb(163, 163, 163));
		set2.setColor(Color.rgb(233, 119, 71));
		set3.setColor(Color.rgb(47, 223, 51));

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		dataSets.add(set2);
		dataSets.add(set3);

		// The three sets share the five x labels, so each label shows a group of three bars.
		BarData data = new BarData(xVals, dataSets);
		return data;
	}

	/**
	 * Only onSuccess and onFail are overridden here; SpeedResultCallback provides empty defaults.
	 * A null response is dropped, so the chart keeps its last data.
	 */
	SpeedResultCallback callback = new SpeedResultCallback() {
		@Override
		public void onSuccess(NetSpeedBean response, int statusCode) {
			if (response != null) {
				Message message = resultHandler.obtainMessage(1);
				message.obj = response;
				resultHandler.sendMessage(message);
			}
		}

		@Override
		public void onFail(VolleyError error, String errorMsg, int errorCode) {
			super.onFail(error, errorMsg, errorCode);
			// resultHandler has no branch for message 2, so a failure leaves the screen unchanged.
			resultHandler.sendEmptyMessage(2);
			Logger2.logV("fail");
		}
	};

	/**
	 * Field initializers run in the order they are written, so callback is already set when this
	 * listener is built.
	 */
	NetSpeedListener speedRequest = new NetSpeedListener(callback);

	/**
	 * A no-op base that lets the anonymous callback above override only the methods it needs.
	 */
	class SpeedResultCallback implements ResultCallback<NetSpeedBean> {
		@Override
		public void onFail(VolleyError error, String errorMsg, int errorCode) {
		}

		@Override
		public void onSuccess(NetSpeedBean response, int statusCode) {
		}
	}

	/**
	 * Built at construction on the main thread, so every view update below runs there no matter
	 * which thread the network callback used.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				NetSpeedBean netSpeedBean = (NetSpeedBean) msg.obj;
				// Rounds by adding 0.5 and truncating: "12.5" gives 13.0 and so 13, while "12.4"
				// gives 12.9 and so 12. A null or non-numeric field, or a null total or detail
				// object, throws here.
				int totalVipRatio = new Double(Double.parseDouble(netSpeedBean.total.ratio_vip) + 0.5).intValue();
				String totalVipRatioStr = Integer.toString(totalVipRatio);

				int totalNoVipRatio = new Double(Double.parseDouble(netSpeedBean.total.ratio_novip) + 0.5).intValue();
				String totalNoVipRatioStr = Integer.toString(totalNoVipRatio);
				int totalNoVipSpeed = new Double(Double.parseDouble(netSpeedBean.total.speed_novip) + 0.5).intValue();
				domesticSpeed = Integer.toString(totalNoVipSpeed);

				int totalOrgSpeed = new Double(Double.parseDouble(netSpeedBean.total.speed_org) + 0.5).intValue();
				String totalOrgSpeedStr = Integer.toString(totalOrgSpeed);

				int totalVipSpeed = new Double(Double.parseDouble(netSpeedBean.total.speed_vip) + 0.5).intValue();
				String totalVipSpeedStr = Integer.toString(totalVipSpeed);

				// bar 上面的文字
				vipProportionText.setText(totalVipRatioStr + "%");
				// The "org" text views show the non-VIP ratio and speed, and the before speed goes
				// to preSpeedText.
				orgProportionText.setText(totalNoVipRatioStr + "%");
				orgSpeedText.setText(domesticSpeed + "k/s");

				preSpeedText.setText(totalOrgSpeedStr + "k/s");
				vipSpeedText.setText(totalVipSpeedStr + "k/s");

				int euSpeed1 = new Double(Double.parseDouble(netSpeedBean.detail.eu.speed_novip) + 0.5).intValue();
				euSpeed = Integer.toString(euSpeed1);

				int euVipSpeed = new Double(Double.parseDouble(netSpeedBean.detail.eu.speed_vip) + 0.5).intValue();
				String euVipSpeed2 = Integer.toString(euVipSpeed);
				int euOrgSpeed = new Double(Double.parseDouble(netSpeedBean.detail.eu.speed_org) + 0.5).intValue();
				String euOrgSpeed2 = Integer.toString(euOrgSpeed);

				int auSpeed1 = new Double(Double.parseDouble(netSpeedBean.detail.au.speed_novip) + 0.5).intValue();
				auSpeed = Integer.toString(auSpeed1);
				int auVipSpeed = new Double(Double.parseDouble(netSpeedBean.detail.au.speed_vip) + 0.5).intValue();
				String auVipSpeed2 = Integer.toString(auVipSpeed);
				int auOrgSpeed = new Double(Double.parseDouble(netSpeedBean.detail.au.speed_org) + 0.5).intValue();
				String auOrgSpeed2 = Integer.toString(auOrgSpeed);

				int jpSpeed1 = new Double(Double.parseDouble(netSpeedBean.detail.jp.speed_novip) + 0.5).intValue();
				jpSpeed = Integer.toString(jpSpeed1);
				int jpVipSpeed = new Double(Double.parseDouble(netSpeedBean.detail.jp.speed_vip) + 0.5).intValue();
				String jpVipSpeed2 = Integer.toString(jpVipSpeed);
				int jpOrgSpeed = new Double(Double.parseDouble(netSpeedBean.detail.jp.speed_org) + 0.5).intValue();
				String jpOrgSpeed2 = Integer.toString(jpOrgSpeed);

				int brSpeed1 = new Double(Double.parseDouble(netSpeedBean.detail.br.speed_novip) + 0.5).intValue();
				brSpeed = Integer.toString(brSpeed1);
				int brVipSpeed = new Double(Double.parseDouble(netSpeedBean.detail.br.speed_vip) + 0.5).intValue();
				String brVipSpeed2 = Integer.toString(brVipSpeed);
				int brOrgSpeed = new Double(Double.parseDouble(netSpeedBean.detail.br.speed_org) + 0.5).intValue();
				String brOrgSpeed2 = Integer.toString(brOrgSpeed);

				int usSpeed1 = new Double(Double.parseDouble(netSpeedBean.detail.us.speed_novip) + 0.5).intValue();
				usSpeed = Integer.toString(usSpeed1);
				int usVipSpeed = new Double(Double.parseDouble(netSpeedBean.detail.us.speed_vip) + 0.5).intValue();
				String usVipSpeed2 = Integer.toString(usVipSpeed);
				int usOrgSpeed = new Double(Double.parseDouble(netSpeedBean.detail.us.speed_org) + 0.5).intValue();
				String usOrgSpeed2 = Integer.toString(usOrgSpeed);

				// Built in the same jp, us, eu, au, br order as the chart labels.
				noVipSpeeds = new String[]{jpSpeed, usSpeed, euSpeed, auSpeed, brSpeed};
				vipSpeeds = new String[]{jpVipSpeed2, usVipSpeed2, euVipSpeed2, auVipSpeed2, brVipSpeed2};
				orgSpeeds = new String[]{jpOrgSpeed2, usOrgSpeed2, euOrgSpeed2, auOrgSpeed2, brOrgSpeed2};

				// Five columns match the five regions; the chart is rebuilt from scratch on every
				// response.
				chartData = buildChartData(5, 10000f);
				styleChart(chart, chartData);
			}
		}
	};

}
