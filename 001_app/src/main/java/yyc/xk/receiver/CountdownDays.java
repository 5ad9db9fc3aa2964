/*
 * App widget showing today's date and the day count from today to June 1 of the current year.
 * onEnabled and onUpdate both call update, which builds the views and applies them to every
 * instance of this provider through its ComponentName, so the appWidgetIds passed in go unused.
 */
package yyc.xk.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.Calendar;

import ad.mediation.R;
import ad.mediation.myapp;

import lunar.LunarCalendar;

public class CountdownDays extends AppWidgetProvider
{

	@Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        update();
    }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		update();
	}

	public void update(){
		Calendar c=Calendar.getInstance();
		int nian=c.get(Calendar.YEAR);
		int yue=c.get(Calendar.MONTH)+1;
		int ri=c.get(Calendar.DAY_OF_MONTH);
		Calendar c2=Calendar.getInstance();
		// Calendar months are zero-based, so 5 is June and the target is its first day.
		c2.set(c.get(Calendar.YEAR),5,1);
		LunarCalendar lunar = new LunarCalendar();
		
		RemoteViews rv = new RemoteViews("yyc.xk",R.layout.countdownedays);
		rv.setTextViewText(R.id.countdown__dayss,"-"+nian+"-"+yue+"-"+ri+"-");
		// This subtracts day-of-year numbers, so it counts within one year only: May 30 of a
		// non-leap year is day 150 and June 1 is day 152, giving 2. After June 1 the result is
		// negative.
		rv.setTextViewText(R.id.countdowndaystd,(c2.get(Calendar.DAY_OF_YEAR)-c.get(Calendar.DAY_OF_YEAR))+"");

		AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(),CountdownDays.class), rv);      
	}
}
