/*
 * Builds a line chart of daily sleep values as either a 7-day week or a 31-day month and shows a
 * date and value tip box when a point is touched. execute must run first: it creates the renderer,
 * the single series renderer, the dataset and the custom graphic view, loads a week of total sleep
 * through initData, and registers this object for touch callbacks. updateData later rebuilds the
 * series and axis settings through initData and repaints. The touch callbacks act only after
 * initData has chosen the month layout, which enables the tip box and fills the label and value
 * arrays.
 */
package com.baidu.wearable.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.wearable.ui.bean.ChartDateType;
import com.baidu.wearable.ui.bean.SleepChartFuncType;
import com.baidu.wearable.ui.widget.ChartBoxTipView;
import com.baidu.wearable.util.MathUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.CustomGraphicView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SleepDetailChartView implements CustomGraphicView.ITouchedPointListener{

	/**
	 * LineChart built in execute over the same dataset and renderer as the displayed view;
	 * getChart returns it.
	 */
	public XYChart mXYChart;

	private XYMultipleSeriesDataset mDataSet;
	private XYMultipleSeriesRenderer mRenderer;
	/**
	 * Taken from mRenderer in execute; initData, updateRender and the touch handlers all change
	 * it, so execute must run before any of them.
	 */
	private XYSeriesRenderer mXYSeriesRenderer; // whole curve render
	private static final int LINE_COLOR = 0xFF03B171;
	private CustomGraphicView mGraphicalView;
	private Context mContext;
	/**
	 * Gates both touch callbacks; initData sets it false for WEEK and true for MONTH.
	 */
	private boolean mIsShowTipBox = false;
	private ChartBoxTipView mDateLinearLayout;
	private ImageView mDottedLine;
	/**
	 * Filled only by the MONTH branch of initData, one entry per plotted point, and read at the
	 * touched index.
	 */
	private String[] mBoxLabels;
	private String[] mBoxValues;
	/**
	 * 虚线图位置
	 */
	public SleepDetailChartView(Context context,ChartBoxTipView mDateLinearLayout,ImageView mDottedLine) {
		// Both views are later positioned through casts to ViewGroup.MarginLayoutParams, so their
		// parent must give them margin layout params.
		this.mDateLinearLayout = mDateLinearLayout;
		this.mDottedLine = mDottedLine;
		mContext = context;
	}
	public void setShowTipBox(boolean isShow){
		mIsShowTipBox = isShow;
	}
	private boolean isShowTipBox(){
		return mIsShowTipBox;
	}
	/**
	 * 传图形数据
	 * 
	 * @param dataset
	 * @param titles
	 * @param xValues
	 * @param yValues
	 * @param scale
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,
			List<double[]> yValues, int scale) {
		// Clearing makes repeated initData calls replace the series instead of stacking; only
		// titles[0], xValues.get(0) and yValues.get(0) are used, and yV must be at least as long
		// as xV.
		dataset.clear();
		XYSeries xySeries;
		double[] xV;
		double[] yV ;
		int seriesLength;
		xySeries = new XYSeries(titles[0], scale);
		xV = xValues.get(0);
		yV = yValues.get(0);
		seriesLength = xV.length;
		for (int k = 0; k < seriesLength; k++) {
			xySeries.add(xV[k], yV[k]);
		}
		dataset.addSeries(xySeries);
	}
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		// Stored in mRenderer, which execute reads straight after this call.
		mRenderer = new XYMultipleSeriesRenderer();
		setRenderer(mRenderer, colors, styles);
		return mRenderer;
	}

	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setShowLegend(false);
		renderer.setPointSize(5f);
		renderer.setMargins(new int[] { 20, 30, 15, 20 });
		// colors and styles are parallel arrays, so styles needs at least as many entries as
		// colors; each renderer starts at date visible index -1, the value onTouchCancel uses to
		// clear the highlight.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setDateVisibleIndex(-1);
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * 设置图形配置
	 * 
	 * @param renderer
	 * @param title
	 * @param xTitle
	 * @param yTitle
	 * @param xMin
	 * @param xMax
	 * @param yMin
	 * @param yMax
	 * @param axesColor
	 * @param labelsColor
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		// 设置标题和各坐标轴标识
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);

		// 设置各坐标轴最小值，最大值
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);

		// 设置坐标轴颜色，标签颜色
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}


	/**
	 * 
	 * 睡眠图表入口
	 * 
	 * @param values
	 * @return
	 */
	public View execute(List<double[]> values, int preferTime) {
		// Only seeds the X label count, which initData overrides with 7 or 31; values.get(0) needs
		// at least seven entries because the week layout reads the last seven.
		int dataLength = values.get(0).length;
		int[] colors = new int[] { LINE_COLOR };
		PointStyle[] styles = new PointStyle[] {PointStyle.CUSTOM};

		buildRenderer(colors, styles);
		// 设置绘制图形的颜色、接点风格及点击填充
		mXYSeriesRenderer = (XYSeriesRenderer) mRenderer.getSeriesRendererAt(0);
		mXYSeriesRenderer.setFillPoints(true);


		mRenderer.setXLabels(dataLength); // X轴显示的刻度值
		mRenderer.setYLabels(10); // Y轴显示的刻度值
		mRenderer.setShowGridX(false); // X轴网格
		mRenderer.setShowGridY(true);
		mRenderer.setXLabelsAlign(Paint.Align.RIGHT); // 刻度线与刻度标注之间以何种方式显示
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setZoomButtonsVisible(true); // 放大缩小按钮
		mRenderer.setPanEnabled(false, false); // 禁止拖动

		mRenderer.setZoomEnabled(false, false); // 禁止缩放

		mRenderer.setMarginsColor(Color.WHITE);
		mRenderer.setMargins(new int[] { 0, 36, 72, 36 });
		mRenderer.setGridColor(Color.GRAY, 0); // 网格线颜色

		mRenderer.setYReferLabelSize(36);
		mRenderer.setYReferLabelColor(Color.GRAY);

		mRenderer.setXReferLabelMargin(new int[] { 40, 25, 0, 0 });

		mRenderer.setEligibleColor(0xFFEA6700);   //达标颜色
		mRenderer.setUnEligibleColor(LINE_COLOR); //未达标颜色

		mRenderer.setChartViewUpMargins(new int[] { 0, 0, 25, 0 });
		mRenderer.setChartViewDownMargins(new int[] { 60, 0, 0, 0 });

		mRenderer.setXReferLabelColor(0xFF404040);
		mRenderer.setXReferLabelSize(36);

		mDataSet = new XYMultipleSeriesDataset(); // 初始化Dataset数据集

		// target -1 is not 0, so the target line is enabled at -1, and unless the data max is
		// below -1 the Y axis top becomes 1.5 times the max.
		initData(ChartDateType.WEEK,SleepChartFuncType.TOTAL_SLEEP,values,-1,preferTime);

		// 设置线宽
		mXYSeriesRenderer.setLineWidth(6);

		mXYChart = new LineChart(mDataSet, mRenderer);// 构建图表
		// The view shares mDataSet and mRenderer, so later initData changes appear on repaint.
		mGraphicalView = ChartFactory.getCustomLineChartView(mContext,
				mDataSet,mRenderer);
		mGraphicalView.setmTouchedPointListener(this);
		return mGraphicalView;
	}

	/**
	 * Slot size-1-i gets the day preferTime+i days before now, so labels run oldest to newest:
	 * with preferTime 0 and size 7, slot 6 is today and slot 0 six days ago, as MM-dd.
	 */
	private String[] getXLabels(int preferTime,int size) {
		String[] xLabels = new String[size];
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		 for (int i = 0 ; i < size; i ++) {
			long timeInMillis = System.currentTimeMillis() -1000L*60*60*24 * (preferTime + i);
			Date date = new Date(timeInMillis);
			xLabels[size - 1 -i] = format.format(date);
		}

		return xLabels;
	}

	public CustomGraphicView getmGraphicalView() {
		return mGraphicalView;
	}

	/**
	 * lightIndex is the point to highlight on the next repaint, -1 for none; callers repaint
	 * afterwards.
	 */
	public void updateRender(int lightIndex){
		mXYSeriesRenderer.setDateVisibleIndex(lightIndex);
	}
	
	/**
	 * Rebuilds mDataSet and reconfigures both renderers for 7 points (WEEK) or 31 points (MONTH);
	 * target 0 hides the target line.
	 */
	private void initData(ChartDateType dateType,SleepChartFuncType functionType,List<double[]> source ,double target,int preferTime){
		int length = 0;
		List<double[]> y;
		List<double[]> x = new ArrayList<double[]>();
		if(dateType == ChartDateType.WEEK){
			length = 7; //每周图表有七天的数据
			int steps_daily_length = source.get(0).length;
			double[] xx = new double[length]; //x坐标
			double[] yy = new double[length]; //y坐标
			double max = 0d;
			if(functionType != SleepChartFuncType.SLEEP_EFFI){
				max = MathUtil.getMax(source.get(0));
				for(int i = 0; i < length; i++){
					xx[i] = (i+1);
					// yy[6] takes the last source entry and yy[0] the seventh from last, plotted
					// at x 1 to 7; the source needs at least seven entries, and max covers the
					// whole source array.
					yy[6-i] = source.get(0)[steps_daily_length -1 -i];
				}
			}else{
					max = MathUtil.getMax(source.get(0));
					for(int i = 0; i < length; i++){
						xx[i] = (i+1);
						yy[6-i] = source.get(0)[steps_daily_length -1 -i];
					}
			}
			
			
			y = new ArrayList<double[]>();
			y.add(yy);
			x.add(xx);
			addXYSeries(mDataSet, new String[]{"Crete"},x,y,0);
			
			if(target == 0){
				mXYSeriesRenderer.setEligibleEnable(false);  //不显示达标线
			}else{
				mXYSeriesRenderer.setEligibleValue(target); //表的目标线
				mXYSeriesRenderer.setEligibleEnable(true);  //目标线和达标颜色   
			}
			setShowTipBox(false);
			mXYSeriesRenderer.setDisplayChartValues(true);
			mRenderer.setXReferLabelsCount(7);
			mRenderer.setXReferLabelContent(getXLabels(preferTime,7));
			// With max 28800 and target 25200 the top is 1.5 * 28800 = 43200; with max 20000 and
			// the same target it is 1.2 * 25200 = 30240.
			if(max < target){
				mRenderer.setYAxisMax( 1.2 * target);    //设置Y轴最大值
			}else{
				mRenderer.setYAxisMax( 1.5 * max);    //设置Y轴最大值
			}
		}else if(dateType == ChartDateType.MONTH){
			length = 31; //每月图表有31天的数据
			double[] xx = new double[length]; //x坐标
			double[] yy = new double[length]; //y坐标
			
			y = new ArrayList<double[]>();
			int steps_daily_length = source.get(0).length;
			double max = 0d;
			if(functionType != SleepChartFuncType.SLEEP_EFFI){
				for(int i = 0; i < length; i++){
					xx[i] = (i+1);
					// Same copy as the week layout over the last 31 entries, so the source needs
					// at least 31.
					yy[30-i] = source.get(0)[steps_daily_length -1 -i];
				}
				max = MathUtil.getMax(source.get(0));
			}else{
				max = MathUtil.getMax(source.get(0));
				for(int i = 0; i < length; i++){
					xx[i] = (i+1);
					yy[30-i] = source.get(0)[steps_daily_length -1 -i];
				}
			}
			
			y.add(yy);
			x.add(xx);
			addXYSeries(mDataSet, new String[]{"Crete"},x,y,0);
			
			if(target == 0){
				mXYSeriesRenderer.setEligibleEnable(false);  //不显示达标线
			}else{
				mXYSeriesRenderer.setEligibleValue(target); //表的目标线
				mXYSeriesRenderer.setEligibleEnable(true);  //目标线和达标颜色   
			}
			setShowTipBox(true);
			mXYSeriesRenderer.setDisplayChartValues(false);
			// Seven reference labels are drawn from 31 dates; all 31 dates also go to mBoxLabels
			// for the tip box.
			mRenderer.setXReferLabelsCount(7);
			mRenderer.setXReferLabelContent(getXLabels(preferTime,31));
			mBoxLabels = getXLabels(preferTime,31);
			// The plotted values, so the tip box shows point i's value beside mBoxLabels[i].
			mBoxValues = new String[length];
			if(functionType == SleepChartFuncType.SLEEP_EFFI){
				for(int i = 0; i < length; i++){
					// Efficiency is a fraction truncated to a whole percent: 0.876 gives 87%.
					int percent =(int) (yy[i] * 100);
					mBoxValues[i] = percent+"%";
				}
			}else{
				for(int i = 0; i < length; i++){
					// Seconds shown as h:mm with truncation: 27000 gives 7 hours and 1800 seconds
					// left, so 7:30.
					int hour = (int)(yy[i]/3600);
					int minute = (int)((yy[i]%3600)/60);
					mBoxValues[i] = String.format("%d:%02d",hour,minute);
				}
			}
			if(max < target){
				mRenderer.setYAxisMax( 1.2 * target);    //设置Y轴最大值
			}else{
				mRenderer.setYAxisMax( 1.5 * max);    //设置Y轴最大值
			}

		}
		// Efficiency target 0.85 labels as 85%, a total sleep target of 28800 seconds as 8; the
		// data type tells the renderer how to format point values.
		if(functionType == SleepChartFuncType.SLEEP_EFFI){
			int percent = (int)(target*100);
			mRenderer.setYReferStartLabel(percent+"%");	
			mXYSeriesRenderer.setDataAryType(XYSeriesRenderer.DataAryType.DECIMALS);
		}else if(functionType == SleepChartFuncType.TOTAL_SLEEP){
			mRenderer.setYReferStartLabel(String.format("%.0f", target/3600));	
			mXYSeriesRenderer.setDataAryType(XYSeriesRenderer.DataAryType.TIME);
		} else if (functionType == SleepChartFuncType.SLEEP_CONSUME) {
			mXYSeriesRenderer.setDataAryType(XYSeriesRenderer.DataAryType.TIME);
		}
		
		// Half-unit padding keeps the points at x 1 to length inside the axis, for example 0.5 to
		// 7.5 for a week.
		mRenderer.setXAxisMin(0.5);
		mRenderer.setXAxisMax(length+0.5);  //设置X轴最大值
		mRenderer.setYAxisMin(0d);
		mRenderer.setXLabels(length);
	}
	
	/**
	 * Requires execute first, since initData uses mDataSet and mXYSeriesRenderer and the repaint
	 * needs mGraphicalView.
	 */
	public void updateData(ChartDateType dateType,SleepChartFuncType functionType,List<double[]> source ,double target,int preferTime){
		initData(dateType, functionType, source, target, preferTime);
		mGraphicalView.repaint();
	}

	public XYChart getChart() {
		return mXYChart;
	}
	@Override
	public void onTouchCancel() {
		// Hides the tip box and dotted line and clears the highlight, only when the month layout
		// enabled the tip box.
		if(isShowTipBox()){
			mDateLinearLayout.setVisibility(View.GONE);
			mDottedLine.setVisibility(View.GONE);
			updateRender(-1);
			mGraphicalView.repaint();
		}
	}
	@Override
	public void onTouchedPointChanged(int index) {
		// index is used into mBoxLabels and mBoxValues, so it must be a month point index from 0
		// to 30.
		if(isShowTipBox()){
			mDateLinearLayout.setVisibility(View.GONE);
			mDottedLine.setVisibility(View.GONE);
			List<Float> mYfloat = mGraphicalView.getYFloats();
			List<Float> mXfloat = mGraphicalView.getXFloats();
			// Pixel position of the touched point, taken from the view's recorded point lists.
			float y = mYfloat.get(index);
			float x = mXfloat.get(index);
			mGraphicalView.setmTouchedPointListener(this);
			mGraphicalView.setClickable(true);
			ViewGroup.MarginLayoutParams mlayoutParams = (ViewGroup.MarginLayoutParams) mDateLinearLayout.getLayoutParams();
			// Centres the box on the point: x 300 with a box 120 wide gives a left margin of 240.
			mlayoutParams.setMargins((int)x - mDateLinearLayout.getWidth()/2,0,0,0);
			mDateLinearLayout.setLayoutParams(mlayoutParams);
			mDateLinearLayout.setVisibility(View.VISIBLE);
			mDateLinearLayout.setContent(mBoxLabels[index], mBoxValues[index]);
			
			ViewGroup.MarginLayoutParams mDottedLinelayoutParams = (ViewGroup.MarginLayoutParams) mDottedLine.getLayoutParams();
			mDottedLinelayoutParams.setMargins((int)x - 3,0,0,0);
			mDottedLinelayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			// The line sits 3 px left of the point, and its height is y less the box height and
			// 15: y 400 with a box 80 high gives 305.
			mDottedLinelayoutParams.height = (int) (y - mDateLinearLayout.getHeight() - 15);
			mDottedLine.setLayoutParams(mDottedLinelayoutParams);
			mDottedLine.setVisibility(View.VISIBLE);
			
			updateRender(index);
			mGraphicalView.repaint();
		}
	}
}
