/*
 * Shows a sensor's recent readings as a time-series line graph, with a history range of 1, 2, 3 or
 * 7 days. onCreateView reads the sensor and mode from the arguments and starts a background
 * history task. A swipe-to-refresh or a new range choice starts that task again. The range is
 * stored under a single persisted key, and getNumDays reads it back for the menu title, the
 * dialog, the axis bounds and the label format. updateGraph rebuilds the whole plot from a list of
 * readings, plotting humidity when mode is 2 and temperature otherwise, and then stops the refresh
 * spinner.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.XPositionMetric;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.androidplot.xy.YValueMarker;
import com.syledex.R;
import com.syledex.objects.TemperatureReading;
import com.syledex.objects.TemperatureSensor;
import com.syledex.tasks.TemperatureHistoryTask;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TemperatureHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private XYPlot plot;
    private MenuItem menuItem = null;
    private View rootView = null;
    /**
     * Row index chosen in the range dialog, from 0 to 3, shared between its list listener and its
     * OK listener; it is reset to the shown row each time the dialog opens.
     */
    private int tempRange = 0;
    private TemperatureSensor sensor;
	/**
	 * Same object as this, set in onCreate, so anonymous listeners and the history task can reach
	 * the fragment.
	 */
	private TemperatureHistoryFragment fragment;
    /**
     * 1 plots temperature with threshold markers and 2 plots humidity; the value comes from the
     * "mode" argument and defaults to 1.
     */
    private int mode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity)getActivity()).getSupportActionBar().show();
		sensor = (TemperatureSensor)getArguments().getParcelable("sensor");
        mode = getArguments().getInt("mode",1);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		rootView = inflater.inflate(R.layout.temperature_history,container,false);
		setHasOptionsMenu(true);
		// Retaining the instance keeps fields such as mode and sensor across configuration
		// changes, while the view itself is inflated again.
		setRetainInstance(true);
		getActivity().setTitle(sensor.getDescription());
		plot = (XYPlot)rootView.findViewById(R.id.plot);
		SwipeRefreshLayout rl = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
		rl.setOnRefreshListener(this);
		// Starts the first load; the plot stays unfilled until updateGraph receives readings.
		getHistoryReadings();
		return rootView;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.graph, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Forces every graph menu item into the action bar instead of the overflow menu.
        for (int i = 0; i < menu.size(); i++)
        	menu.getItem(i).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        int numDays = getNumDays();
        menuItem = menu.findItem(R.id.action_change_range);
        // The title mirrors the saved range, so 1 shows "24 Hours" and 7 shows "7 Days".
        menuItem.setTitle(numDays == 1 ? "24 Hours" : numDays + " Days");
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_range) {
        	popRangeOptions();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public void onRefresh() {
		getHistoryReadings();
    }
	
	/**
	 * Uses the thread-pool executor so this load can run alongside other AsyncTasks instead of
	 * queuing on the serial default. It sends the currently saved range, so a new range must be
	 * saved before this is called.
	 */
	private void getHistoryReadings() {
		Utilities u = new Utilities();
		TemperatureHistoryTask task = new TemperatureHistoryTask(fragment, sensor.getID(), getNumDays(), u.getAccountID(fragment.getActivity()));
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	/**
	 * Returns the smallest element by doubleValue. A leading null is replaced by the next element,
	 * and later nulls are skipped. An empty list returns null.
	 */
	private Number getMinValue(ArrayList<Number> values) {
		Number lowValue = null;
		for (int i=0; i < values.size(); i++) {
			if (lowValue == null)
				lowValue = values.get(i);
			else {
				if (values.get(i) != null && lowValue != null && (values.get(i).doubleValue() < lowValue.doubleValue()))
					lowValue = values.get(i);
			}
		}
		return lowValue;
	}
	
	/**
	 * Mirror of getMinValue for the largest value; updateGraph uses it on timestamps for the
	 * domain end and on readings for the axis and the summary label.
	 */
	private Number getMaxValue(ArrayList<Number> values) {
		Number highValue = null;
		for (int i=0; i < values.size(); i++) {
			if (highValue == null) {
				highValue = values.get(i);
			} else {
				if (values.get(i) != null && highValue != null && (values.get(i).doubleValue() > highValue.doubleValue())) {
					highValue = values.get(i);
				}
			}
		}
		return highValue;
	}
	
	/**
	 * Range in days from the saved "graph_days_temp" value, trimmed before parsing, or 1 when
	 * nothing is saved or only blanks are saved.
	 */
	private int getNumDays() {
		int numDays = 1;
		Persistence p = new Persistence();
		String numDaysStr = p.getSavedValue("graph_days_temp", fragment.getActivity());
		if (numDaysStr != null && numDaysStr.trim().length() > 0)
			numDays = Integer.parseInt(numDaysStr.trim());
		return numDays;
	}
	
	/**
	 * Shows a fixed explanatory alert and leaves the plot and the refresh spinner as they are.
	 */
	public void noReadingsFound() {
		Utilities u = new Utilities();
		u.alert(fragment.getActivity(), "Your system hasn't taken any readings of the selected temperature sensor yet. If you recently installed the sensor, please wait at least 10 minutes for your system to take the first reading.", "Readings Not Available");
	}
	
	private void popRangeOptions() {
		int numDays = getNumDays();
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

		// Maps the saved days to a dialog row: 1→0, 2→1, 3→2, 7→3, and any other value falls back
		// to row 0.
		int checkedIndex = numDays == 1 ? 0 : (numDays == 2 ? 1 : (numDays == 3 ? 2 : (numDays == 7 ? 3 : 0)));
		// Start from the shown selection so OK without a change keeps the current range
		tempRange = checkedIndex;
		builder.setTitle("Select History Range").setSingleChoiceItems(new String[]{"24 Hours","2 Days","3 Days","7 Days"}, checkedIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tempRange = which;
					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (tempRange != -1) {
							// Turns the row back into days, the inverse of checkedIndex; for
							// example, row 3 gives 7.
							int selectedRange = 1;
							if (tempRange == 0)
								selectedRange = 1;
							else if (tempRange == 1)
								selectedRange = 2;
							else if (tempRange == 2)
								selectedRange = 3;
							else if (tempRange == 3)
								selectedRange = 7;
							menuItem.setTitle(selectedRange == 1 ? "24 Hours" : selectedRange + " Days");
							Persistence p = new Persistence();
							// Saved before reloading because getHistoryReadings, and every later
							// getNumDays call, take the range from storage.
							p.save("graph_days_temp", Integer.toString(selectedRange), fragment.getActivity());
							getHistoryReadings();
						}
					}
                })
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						// Cancel only dismisses the dialog; tempRange is reset when the dialog
						// next opens, so a discarded choice is not kept.
						public void onClick(DialogInterface dialog, int id) {
						}
				});

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Needs more than two readings, otherwise the plot is hidden instead of redrawn. The plot is
	 * cleared first so the series and markers from the previous load do not stack up.
	 */
	public void updateGraph(ArrayList<TemperatureReading> data) {
		if (data != null && data.size() > 2) {
			int numDays = getNumDays();
			plot.clear();
			plot.setVisibility(View.VISIBLE);
            if (mode == 2)
                plot.setRangeLabel("% Humidity");
            else
			    plot.setRangeLabel("Degrees in Fahrenheit (\u00B0F)");
			ArrayList<Number> dataPoints = new ArrayList<Number>();
			ArrayList<Number> valuePoints = new ArrayList<Number>();
			dataPoints.clear();
			valuePoints.clear();
			// Each reading becomes a y value and its timestamp the x value at the same index, so
			// both lists keep the same length for SimpleXYSeries.
			for (int i=0; i < data.size(); i++) {
                if (mode == 2)
                    dataPoints.add(Double.valueOf(data.get(i).getHumidity()));
                else
				    dataPoints.add(Double.valueOf(data.get(i).getTemperature()));
				valuePoints.add(data.get(i).getTimestamp().getTimeInMillis());
			}
			Number maxValue = getMaxValue(valuePoints);
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis(maxValue.longValue());
			// Steps forward one second at a time to the next whole hour, so 14:37:12 becomes
			// 15:00:00; a time already on the hour is kept. Milliseconds are left unchanged.
			while (true) {
				if (c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0) break;
				c.add(Calendar.SECOND, 1);
			}
			Number maxDomain = c.getTimeInMillis();
            // The left edge sits exactly numDays before the rounded end, computed in long; for
            // example, 3 days spans 259,200,000 ms.
            Number minDomain = maxDomain.longValue() - ((long)numDays * 24 * 60 * 60 * 1000);
			// 1 to 3 days get 9 subdivisions and 7 days get 8; any other value leaves the plot's
			// current step.
			if (numDays == 1 || numDays == 2 || numDays == 3)
				plot.setDomainStep(XYStepMode.SUBDIVIDE, 9);
			if (numDays == 7)
				plot.setDomainStep(XYStepMode.SUBDIVIDE, 8);
			plot.setDomainBoundaries(minDomain, maxDomain, BoundaryMode.FIXED);
			plot.getGraphWidget().setDomainLabelOrientation(-45);
			plot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(30);
			plot.getGraphWidget().getDomainLabelPaint().setTextSize(30);
			// The legend is removed from the layout; the only series has an empty title.
			plot.getLayoutManager().remove(plot.getLegendWidget());
			// The label style depends on the range read at format time: weekday names for 7 days,
			// date plus hour for more than 2 days, and clock time for 1 or 2 days, all in the
			// device's default time zone.
			plot.setDomainValueFormat(new Format() {
				private static final long serialVersionUID = 1L;
				
				@Override
				public StringBuffer format(Object object, @NonNull StringBuffer buffer, @NonNull FieldPosition field) {
					long timestamp = ((Number) object).longValue();
					Date date = new Date(timestamp);
					Calendar c = Calendar.getInstance();
					String format = "h:mm a";
					SimpleDateFormat sdf;
					TimeZone tz = c.getTimeZone();
					if (getNumDays() == 7) {
						sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
					} else {
						if (getNumDays() > 2) {
							sdf = new SimpleDateFormat("MM/dd ha", Locale.ENGLISH);
						} else {
							sdf = new SimpleDateFormat(format, Locale.ENGLISH);
						}
					}
					sdf.setTimeZone(tz);
					return new StringBuffer(sdf.format(date));
				}
				
				// Parsing is not supported; this format is only used to draw labels.
				@Override
				public Object parseObject(String string, @NonNull ParsePosition position) {
					return null;
				}
			});
			Number minReading = getMinValue(dataPoints);
			Number maxReading = getMaxValue(dataPoints);
			// Readings are widened to whole numbers before the scale is chosen, so 61.3 to 74.8
			// becomes 61 to 75, a spread of 14.
			Double minRange = Math.floor(minReading.doubleValue());
			Double maxRange = Math.ceil(maxReading.doubleValue());
			int rangeSize = 20;
            // Picks a fixed axis height from the spread. For humidity, a spread up to 8 gives 10,
            // up to 18 gives 20, up to 48 gives 50, and anything larger gives 100. For
            // temperature, heights step by 20 from 20 to 120, so a spread of 14 gives 20 and a
            // spread of 40 gives 60.
            if (mode == 2) {
                // Humidity
                if (maxRange - minRange <= 8)
                    rangeSize = 10;
                else if (maxRange - minRange <= 18)
                    rangeSize = 20;
                else if (maxRange - minRange <= 48)
                    rangeSize = 50;
                else
                    rangeSize = 100;
            } else {
                // Temperature
                if (maxRange - minRange <= 18)
                    rangeSize = 20;
                else if (maxRange - minRange <= 38)
                    rangeSize = 40;
                else if (maxRange - minRange <= 58)
                    rangeSize = 60;
                else if (maxRange - minRange <= 78)
                    rangeSize = 80;
                else if (maxRange - minRange <= 98)
                    rangeSize = 100;
                else
                    rangeSize = 120;
            }
			Double lowRange = minReading.doubleValue();
			Double highRange = 0.0;
            // Centres the spread inside the axis height: 61 to 75 with height 20 gives floor(61 -
            // 3) = 58, so the axis runs from 58 to 78. A humidity height of 100 pins the axis to
            // 0–100, and humidity whose floored minimum is below 1 keeps the raw minimum as the
            // bottom.
            if (mode == 2 && rangeSize == 100)
                lowRange = 0.0;
            else if (mode == 1 || minRange >= 1) {
                lowRange = Math.floor(minRange - ((rangeSize-(maxRange - minRange))/2));
            }

			highRange = lowRange + rangeSize;
			plot.setRangeStep(XYStepMode.SUBDIVIDE, 11);
            // The domain label also summarises the lowest and highest reading to one decimal, for
            // example "Low: 61.3°F     High: 74.8°F".
            if (mode == 2) {
                DecimalFormat df = new DecimalFormat("#.0");
                plot.setDomainLabel("Low: " + df.format(getMinValue(dataPoints).doubleValue()) + "%     High: " + df.format(getMaxValue(dataPoints).doubleValue()) + "%");
            } else {
                DecimalFormat df = new DecimalFormat("#.0");
                plot.setDomainLabel("Low: " + df.format(getMinValue(dataPoints).doubleValue()) + "\u00B0F     High: " + df.format(getMaxValue(dataPoints).doubleValue()) + "\u00B0F");
            }
            plot.setRangeBoundaries(lowRange, highRange, BoundaryMode.FIXED);
            if (mode == 2)
                plot.setRangeValueFormat(new DecimalFormat("0'%' "));
            else
			    plot.setRangeValueFormat(new DecimalFormat("0\u00B0F "));
			SimpleXYSeries outsideTemperatures = new SimpleXYSeries(valuePoints,dataPoints,"");
			LineAndPointFormatter formatter = new LineAndPointFormatter();
			formatter.configure(getActivity().getApplicationContext(), R.xml.line_point_formatter_with_labels);
			// A paint with zero alpha makes the area under the line transparent.
			Paint p = new Paint();
			p.setARGB(0,0,0,0);
			formatter.setFillPaint(p);
			formatter.getVertexPaint().setStrokeWidth(22);
			// Turns off the per-point value labels.
			formatter.setPointLabelFormatter(null);
			
			// Dashed threshold marker lines
			DashPathEffect dashPathEffect = new DashPathEffect(new float[] {PixelUtils.dpToPix(16), PixelUtils.dpToPix(8)}, 0);
            // Threshold lines are drawn only in temperature mode and only for thresholds the
            // sensor has, as red dashes of 16dp on and 8dp off, 1dp wide.
            if (mode == 1) {
                if (sensor.getMinThreshold() != null) {
                    final YValueMarker minMarker = new YValueMarker(sensor.getMinThreshold(), "",
                            new XPositionMetric(PixelUtils.dpToPix(0), XLayoutStyle.ABSOLUTE_FROM_RIGHT), Color.RED, Color.RED);
                    minMarker.getLinePaint().setPathEffect(dashPathEffect);
                    minMarker.getLinePaint().setStrokeWidth(PixelUtils.dpToPix(1));
                    minMarker.getLinePaint().setColor(Color.RED);
                    plot.addMarker(minMarker);
                }
                if (sensor.getMaxThreshold() != null) {
                    final YValueMarker maxMarker = new YValueMarker(sensor.getMaxThreshold(), "",
                            new XPositionMetric(PixelUtils.dpToPix(0), XLayoutStyle.ABSOLUTE_FROM_RIGHT), Color.RED, Color.RED);
                    maxMarker.getLinePaint().setPathEffect(dashPathEffect);
                    maxMarker.getLinePaint().setStrokeWidth(PixelUtils.dpToPix(1));
                    maxMarker.getLinePaint().setColor(Color.RED);
                    plot.addMarker(maxMarker);
                }
            }
			plot.addSeries(outsideTemperatures, formatter);
			plot.redraw();
		} else {
			plot.setVisibility(View.GONE);
		}
		// Stops the swipe spinner whether the graph was drawn or hidden; this is skipped if no
		// view has been created yet.
		if (rootView != null) {
			SwipeRefreshLayout rl = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
			rl.setRefreshing(false);
		}
	}
}
