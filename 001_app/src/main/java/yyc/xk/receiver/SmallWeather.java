/*
 * Weather widget that fetches a JSON forecast on a background thread. It reads the city and the
 * first entry of the data array, then shows the condition, the current temperature, a tem1/tem2
 * pair and an icon. Both lifecycle callbacks call update. Any network or parse exception is
 * swallowed, which leaves the widget's previous content in place.
 */
package yyc.xk.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.mediation.R;
import ad.mediation.myapp;

public class SmallWeather extends AppWidgetProvider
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
		// The HTTP request runs on this worker thread, not the broadcast's main thread, and the
		// widget update is also issued from here.
		new Thread(new Runnable(){
				@Override
				public void run()
				{
					try{
						String http=myapp.getHttpText("https://v0.yiketianqi.com/api?unescape=1&version=v91&appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET");
						try{
							JSONObject j=new JSONObject(http);
							final String city=j.optString("city","获取失败");
							// getJSONArray and getJSONObject throw if data is absent or empty; the
							// inner catch then ends the run before any view is changed.
							JSONArray j2=j.getJSONArray("data");
							JSONObject j3=j2.getJSONObject(0);
							String img=j3.optString("wea_img","yun");
							// Each listed wea_img value selects R.drawable.weather; any other
							// value leaves res at 0.
							int res=0;
							switch(img){
								case "xue":
									res=R.drawable.weather;
									break;
								case "lei":
									res=R.drawable.weather;
									break;
								case "shachen":
									res=R.drawable.weather;
									break;
								case "wu":
									res=R.drawable.weather;
									break;
								case "bingbao":
									res=R.drawable.weather;
									break;
								case "yun":
									res=R.drawable.weather;
									break;
								case "yu":
									res=R.drawable.weather;
									break;
								case "yin":
									res=R.drawable.weather;
									break;
								case "qin":
									res=R.drawable.weather;
									break;
							}
							RemoteViews rv = new RemoteViews("yyc.xk",R.layout.smallweather);
							rv.setTextViewText(R.id.smallweather_city,city);
							rv.setTextViewText(R.id.smallweather_type,j3.optString("wea","NaN"));
							rv.setTextViewText(R.id.smallweather_tem,j3.optString("tem","NaN")+"°");
							// For tem1 25 and tem2 18 this reads 25°/18°; a missing field shows
							// NaN.
							rv.setTextViewText(R.id.smallweather_txt,j3.optString("tem1","NaN")+"°/"+j3.optString("tem2","NaN")+"°");
							rv.setImageViewResource(R.id.smallwhitecalendar_ndr,res);

							AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(),SmallWeather.class), rv); 
						}
						catch(JSONException e){
						}
					}
					catch(Exception e){
					}
				}
			}).start();
	}
}
