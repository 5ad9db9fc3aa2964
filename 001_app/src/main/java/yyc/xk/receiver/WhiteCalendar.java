/*
 * Full-size calendar widget with the same content as the small one: day of month, year and month,
 * lunar date plus weekday, and the day and week count of the year. onEnabled and onUpdate both
 * call update, which reads the current time and pushes a new layout to all instances of this
 * provider.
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

public class WhiteCalendar extends AppWidgetProvider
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
		// Calendar numbers Sunday as 1 and Saturday as 7, so case 1 is 周日.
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
		
		RemoteViews rv = new RemoteViews("yyc.xk",R.layout.whitecalendar);
		rv.setTextViewText(R.id.whitecalendar_day,ri+"");
		rv.setTextViewText(R.id.whitecalendar_date,nian+"年"+yue+"月");
		// The lunar formatter is given year, one-based month and day as plain ints.
		rv.setTextViewText(R.id.whitecalendar_ndr,lunar.formatLunarDate(nian,yue,ri)+" "+xingji);
		// Day and week numbers both come from the same Calendar snapshot, e.g. day 69 gives 第69天.
		rv.setTextViewText(R.id.whitecalendar_txt,"第"+c.get(Calendar.DAY_OF_YEAR)+"天 第"+c.get(Calendar.WEEK_OF_YEAR)+"周");

		AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(),WhiteCalendar.class), rv);      
	}
}
