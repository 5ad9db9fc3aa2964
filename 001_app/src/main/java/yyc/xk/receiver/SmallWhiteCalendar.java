/*
 * Small calendar widget showing the day of month, the year and month, a lunar date with the
 * weekday, and the day and week number of the year. Both callbacks call update, which computes
 * everything from the current Calendar and replaces the views of every instance of this provider.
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

public class SmallWhiteCalendar extends AppWidgetProvider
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
		String xingji="";
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each case maps to a short weekday
		// name.
		switch(c.get(Calendar.DAY_OF_WEEK)){
			case 1:
				xingji="周日";
				break;
			case 2:
				xingji="周一";
				break;
			case 3:
				xingji="周二";
				break;
			case 4:
				xingji="周三";
				break;
			case 5:
				xingji="周四";
				break;
			case 6:
				xingji="周五";
				break;
			case 7:
				xingji="周六";
				break;
		}
		LunarCalendar lunar = new LunarCalendar();
		
		RemoteViews rv = new RemoteViews("yyc.xk",R.layout.smallwhitecalendar);
		rv.setTextViewText(R.id.smallwhitecalendar_day,ri+"");
		rv.setTextViewText(R.id.smallwhitecalendar_date,nian+"年"+yue+"月");
		// formatLunarDate receives the one-based month computed above, not the raw Calendar month.
		rv.setTextViewText(R.id.smallwhitecalendar_ndr,lunar.formatLunarDate(nian,yue,ri)+" "+xingji);
		// WEEK_OF_YEAR follows the default locale's first day of week. A day 45 into the year
		// reads 第45天.
		rv.setTextViewText(R.id.smallwhitecalendar_txt,"第"+c.get(Calendar.DAY_OF_YEAR)+"天 第"+c.get(Calendar.WEEK_OF_YEAR)+"周");

		AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(),SmallWhiteCalendar.class), rv);      
	}
}
