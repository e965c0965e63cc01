/*
 * Builds an AChartEngine line chart of one sports series (steps, calories or distance) and, on
 * touch, shows a floating tip box and a dotted line over the touched point. execute must be called
 * first. It builds the renderer, the single series renderer and the dataset, loads the data
 * through initData as a DAY chart, and returns the custom chart view, which reports touches back
 * to this object. updateData later reloads the same renderer and dataset with another date type
 * and repaints. initData fills the state the touch callbacks read by point index: the tip-box
 * flag, mBoxLabels and mBoxValues.
 */
package com.baidu.wearable.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.wearable.ui.bean.ChartDateType;
import com.baidu.wearable.ui.bean.SportsChartFuncType;
import com.baidu.wearable.ui.widget.ChartBoxTipView;
import com.baidu.wearable.util.MathUtil;

import java.text.NumberFormat;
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

public class SportsDetailChartView implements CustomGraphicView.ITouchedPointListener{
	public XYChart mXYChart;
	private CustomGraphicView mGraphicalView;
	private Context mContext;
	private XYMultipleSeriesRenderer mRenderer;
	private XYSeriesRenderer mXYSeriesRenderer; 
	private XYMultipleSeriesDataset mDataSet;
	private String[] mBoxLabels;
	private String[] mBoxValues;
	/**
	 * Set by initData: false for WEEK charts and true for DAY and MONTH charts; while false, both
	 * touch callbacks do nothing.
	 */
	private boolean mIsShowTipBox = false;
	/**
	 * Holds 25 entries, from midnight through the next midnight; for DAY charts it serves as both
	 * the x refer labels and the tip-box labels, so a touched index must be below 25.
	 */
	private static final String[] DAY_HOUR_X_LABELS =
		{"00:00","1:00","2:00","3:00","4:00","5:00","6:00","7:00",
			"8:00","9:00","10:00","11:00","12:00","13:00","14:00",
			"15:00","16:00","17:00","18:00","19:00","20:00","21:00","22:00","23:00","00:00"};
	private static final int  LINE_COLOR = 0xFF03B171;
	private ChartBoxTipView mDateLinearLayout;
	private ImageView mDottedLine;
    public SportsDetailChartView(Context context, ChartBoxTipView lay, ImageView  dotteLine){
   	 mDateLinearLayout = lay;
   	 mDottedLine = dotteLine;
   	 mContext = context;
    }
	
	public void setShowTipBox(boolean show){
		mIsShowTipBox = show;
	}
	private boolean isShowTipBox(){
		return mIsShowTipBox;
	}
	
	/**
	 * Clears the dataset and adds one series built only from the first x and y arrays, paired by
	 * index over the x array's length, so the y array must be at least that long.
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataSet, String[] titles, List<double[]> xValues, List<double[]> yValues, int scale) {   
		dataSet.clear(); 
		XYSeries series = new XYSeries(titles[0], scale);  
		double[] xV = xValues.get(0);  
		double[] yV = yValues.get(0);  
		int seriesLength = xV.length;
		for (int k = 0; k < seriesLength; k++){ 
			series.add(xV[k], yV[k]);  
		} 
		dataSet.addSeries(series);  
	}  

	/**
	 * Replaces mRenderer, which initData later writes to directly, so this must run before
	 * initData.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles){
		mRenderer = new XYMultipleSeriesRenderer();
		setRenderer(mRenderer, colors, styles);
		return mRenderer;
		}

	
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles){
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setShowLegend(false );
		renderer.setPointSize(5f);
		// execute overrides these margins right after building the renderer.
		renderer.setMargins(new int[] {20, 30, 15, 20});
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			// -1 is also the value onTouchCancel restores, meaning no touched point is marked.
			r.setDateVisibleIndex(-1);
			
			renderer.addSeriesRenderer(r);
		}
	}
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title,
			String xTitle, String yTitle, double xMin, double xMax, double yMin,
			double yMax, int axesColor, int labelsColor){
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
			
			
	/**
	 * Always starts as a DAY chart whatever data is passed; the point count of the first array
	 * sets the number of x labels.
	 */
	public View execute(SportsChartFuncType funcType, List<double[]> values,double target, int dayIndex) {
		
		
		int size = values.get(0).length;
		int[] colors = new int[] { LINE_COLOR};
		PointStyle[] styles = new PointStyle[] {PointStyle.CUSTOM};
		XYMultipleSeriesRenderer renderer =  buildRenderer(colors, styles);
		// Index 0 is the only series renderer, because colors holds exactly one entry.
		mXYSeriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
		mXYSeriesRenderer.setFillPoints(true);
		
		renderer.setXLabels(size);

		renderer.setYLabels(10);
	
		renderer.setShowGridX(false);
		renderer.setShowGridY(true);
		
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);	
		renderer.setZoomButtonsVisible(true);
		renderer.setPanEnabled(false,false);
		renderer.setZoomEnabled(false,false);
		renderer.setMarginsColor(Color.WHITE);			
		renderer.setMargins(new int[]{0, 36, 72 , 36});
		renderer.setGridColor(Color.GRAY, 0);  

		renderer.setYReferLabelSize(36);
		renderer.setYReferLabelColor(Color.GRAY);
		
		renderer.setXReferLabelMargin(new int[]{40, 25, 0, 0});
		renderer.setEligibleColor(0xffea6700);
		renderer.setUnEligibleColor(LINE_COLOR);
		renderer.setChartViewUpMargins(new int[]{0, 0, 25, 0});
		renderer.setChartViewDownMargins(new int[]{60, 0, 0, 0});
		
		renderer.setXReferLabelColor(0xff404040);
		renderer.setXReferLabelSize(36);
		
		mDataSet = new XYMultipleSeriesDataset();
		// Must come after mDataSet and mXYSeriesRenderer are assigned, because initData fills
		// both.
		initData(ChartDateType.DAY, funcType, values, target,dayIndex);
				
		mXYSeriesRenderer.setLineWidth(6);
		
		// Built over the same dataset and renderer as the shown view and returned by getChart; the
		// view on screen is created separately by ChartFactory.
		mXYChart = new LineChart(mDataSet, renderer);

		mGraphicalView = ChartFactory.getCustomLineChartView(mContext, mDataSet, renderer);
		// Makes this object receive touch callbacks from the view.
		mGraphicalView.setmTouchedPointListener(this);
		return mGraphicalView;
	}
	// "MM-dd" labels for the last size days, oldest first, ending day days before today
	private String[] getXDateLabels(int day, int size){
		String[] dateLables = new String[size];
	    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		for(int i=0; i<size; i++){
			// Steps back in fixed blocks of 86,400,000 ms, so each label is that many milliseconds
			// before now, not a calendar-day boundary; the long operand keeps the product in long
			// arithmetic.
			long daytime = 24*60*60*1000;
			long stime = System.currentTimeMillis()-(day+i)*daytime;
			Date curdate = new Date(stime);	
			dateLables[size-1-i]=formatter.format(curdate);
		}
		return dateLables;
	}
	
	private String[] getXTimeLables(){
		return DAY_HOUR_X_LABELS;
	}
	public CustomGraphicView  getmGraphicalView(){
		return mGraphicalView;
	}
	
	public void updateRender(int index){
		// The series renderer marks the point at this index; -1 clears the mark.
		mXYSeriesRenderer.setDateVisibleIndex(index);
	}
	
	private void initData(ChartDateType dateType, SportsChartFuncType funcType, List<double[]> values, double target,int dayIndex){
    	// Uses the default locale, and its fraction digits are set below to match the chosen
    	// function type.
    	NumberFormat format = NumberFormat.getInstance();

		List<double[]> x = new ArrayList<double[]>();
		int size = values.get(0).length;
    	double[] xData = new double[size];
    	// funcType must be STEP, CALORIE or DISTANCE; otherwise fom stays null and the
    	// String.format call in the loop throws.
    	String fom = null;
    	mBoxValues = new String [size];
    	
    	if(funcType == SportsChartFuncType.STEP){
    		fom = "%.0f";
        	format.setMaximumFractionDigits(0);
    	}else if(funcType == SportsChartFuncType.CALORIE){
    		fom = "%.0f";
    		format.setMaximumFractionDigits(0);
    	}else if(funcType == SportsChartFuncType.DISTANCE){
    		fom = "%.1f";
    		format.setMaximumFractionDigits(1);
    	}
    	mXYSeriesRenderer.setChartValuesFormat(format);
    	for (int i = 0; i < size; i++){
			// X positions run from 1 to size so that, with the axis set to 0.5 through size+0.5
			// below, each point sits half a unit from the edges; for example, 7 points span the
			// axis from 0.5 to 7.5.
			xData[i] = i+1;
			// Tip-box values are preformatted per index to match the labels, for example "3.2" for
			// distance and "812" for steps.
			mBoxValues[i] = String.format(fom,values.get(0)[i]);
		}
    	x.add(xData);
    	addXYSeries(mDataSet, new String[] { "Crete" }, x, values, 0);	
    	// WEEK shows values on the points instead of a tip box, with seven date labels ending
    	// dayIndex days ago; mBoxLabels is left unchanged.
    	if(dateType == ChartDateType.WEEK){
    		setShowTipBox(false);
    		mXYSeriesRenderer.setEligibleValue(target);
    		mXYSeriesRenderer.setDisplayChartValues(true);
    		if(funcType == SportsChartFuncType.STEP || funcType == SportsChartFuncType.CALORIE)
    			mRenderer.setYReferStartLabel(String.format("%.0f",target));  
    		else 
    			mRenderer.setYReferStartLabel(String.format("%.1f",target));  
    		mXYSeriesRenderer.setEligibleEnable(true);
    		mRenderer.setXReferLabelsCount(7);
    		mRenderer.setXReferLabelContent(getXDateLabels(dayIndex, 7));
    	}else if(dateType == ChartDateType.DAY){
    		setShowTipBox(true);
    		if(funcType == SportsChartFuncType.STEP || funcType == SportsChartFuncType.CALORIE)
    			mRenderer.setYReferStartLabel(String.format("%.0f",target));  
    		else
    			mRenderer.setYReferStartLabel(String.format("%.1f",target));  
    		mXYSeriesRenderer.setEligibleValue(target);
    		mXYSeriesRenderer.setDisplayChartValues(false);
    		mXYSeriesRenderer.setEligibleEnable(true);
    		mRenderer.setXReferLabelsCount(5);
    		mRenderer.setXReferLabelContent(DAY_HOUR_X_LABELS);
    		mBoxLabels = getXTimeLables();

    	}else if(dateType == ChartDateType.MONTH){
    		setShowTipBox(true);    		
    		if(funcType == SportsChartFuncType.STEP || funcType == SportsChartFuncType.CALORIE)
    			mRenderer.setYReferStartLabel(String.format("%.0f",target));  
    		else
    			mRenderer.setYReferStartLabel(String.format("%.1f",target)); 
    		mXYSeriesRenderer.setDisplayChartValues(false);
    		mXYSeriesRenderer.setEligibleEnable(true);
    		mXYSeriesRenderer.setEligibleValue(target);
    		mRenderer.setXReferLabelsCount(7);

    		mRenderer.setXReferLabelContent(getXDateLabels(dayIndex, 31));
    		mBoxLabels = getXDateLabels(dayIndex, 31);
    	}
		mRenderer.setXAxisMin(0.5);
    	mRenderer.setXAxisMax(size + 0.5);
    	mRenderer.setYAxisMin(0);  
    	// Leaves headroom above the target or the peak: with target 10000 and a peak of 8000 the
    	// top is 12000, while a peak of 12000 gives 18000.
    	double max = MathUtil.getMax(values.get(0));
    	if(max<target){
    		mRenderer.setYAxisMax(target*1.2);
    	}else{
    		mRenderer.setYAxisMax(max*1.5);
    	}
    	mRenderer.setXLabels(size);		
	}
	/**
	 * Reloads the existing chart with new data or date type and repaints it;
	 * the other renderer settings stay as they are.
	 */
	public void updateData( ChartDateType dateType, SportsChartFuncType funcType, List<double[]> values,double target, int dayIndex){
		
		// Reuses the renderer and dataset from execute; addXYSeries clears the old series first.
		initData(dateType,funcType,values,target,dayIndex);
		mGraphicalView.repaint();
	}
	
	public XYChart getChart() {
		return mXYChart;
	}
	
	@Override
	public void onTouchCancel(){
		// Hides the tip box and line and clears the point mark only when tip boxes are enabled.
		if(isShowTipBox()){
			mDateLinearLayout.setVisibility(View.GONE);
			mDottedLine.setVisibility(View.GONE);
			updateRender(-1);
			mGraphicalView.repaint();
		}
	}
	@Override
	public void onTouchedPointChanged(int index) {
		if(isShowTipBox()){
			mDateLinearLayout.setVisibility(View.GONE);
			mDottedLine.setVisibility(View.GONE);	
			List<Float> mYfloat;
			List<Float> mXfloat;
			mYfloat = mGraphicalView.getYFloats();
			mXfloat = mGraphicalView.getXFloats();

			
			// The view's screen-coordinate lists are indexed like the series, so index also
			// selects the label and value arrays.
			float movableY = mYfloat.get(index);
			float movableX = mXfloat.get(index);
			mGraphicalView.setmTouchedPointListener(this);
			mGraphicalView.setClickable(true);

			ViewGroup.MarginLayoutParams mlayoutParams = (ViewGroup.MarginLayoutParams) mDateLinearLayout
					.getLayoutParams();
			// Shifts the tip box left by half its width so that it centers on the touched point's
			// x.
			mlayoutParams.setMargins(
					(int) movableX - mDateLinearLayout.getWidth() / 2, 0, 0, 0);
			mDateLinearLayout.setLayoutParams(mlayoutParams);
			mDateLinearLayout.setVisibility(View.VISIBLE);
			mDateLinearLayout.setContent(mBoxLabels[index], mBoxValues[index]);
			ViewGroup.MarginLayoutParams mDottedLinelayoutParams = (ViewGroup.MarginLayoutParams) mDottedLine
					.getLayoutParams();

			mDottedLinelayoutParams.setMargins((int) movableX - 3, 0, 0, 0);
			mDottedLinelayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			mDottedLinelayoutParams.height = (int) (movableY
					- mDateLinearLayout.getHeight() - 15);
			mDottedLine.setLayoutParams(mDottedLinelayoutParams);
			mDottedLine.setVisibility(View.VISIBLE);
			// Marks the touched point, then repaints so that the mark and the moved views appear
			// together.
			updateRender(index);
			mGraphicalView.repaint();
		}
	}
	
}
