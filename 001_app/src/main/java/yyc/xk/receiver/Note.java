/*
 * Note widget that shows the text stored under key text2 of the note preferences, underlined, and
 * opens NoteEditAtivity with type big when tapped. onEnabled and onUpdate both call updateNote,
 * which rebuilds the whole view and applies it to all instances of this provider.
 */
package yyc.xk.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.RemoteViews;

import ad.mediation.R;
import yyc.xk.activity.NoteEditAtivity;
import ad.mediation.myapp;

public class Note extends AppWidgetProvider
{

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		updateNote();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateNote();
	}

	public void updateNote(){
		SharedPreferences sp=myapp.getContext().getSharedPreferences("note",Context.MODE_PRIVATE);
		String note=sp.getString("text2","");
		// A missing or empty preference shows a prompt instead, so the widget is never blank.
		if(note.equals("")){
			note="Hi！点我编辑笔记.";
		}
		RemoteViews rv = new RemoteViews("yyc.xk",R.layout.note);
		Spannable msp = new SpannableString(note);
		UnderlineSpan us = new UnderlineSpan();  
		// The span runs from 0 to the full length, so the whole note is underlined.
		msp.setSpan(us, 0, note.length(), 0); 
		
		rv.setTextViewText(R.id.note_text,msp);
		
		Intent i = new Intent(myapp.getContext(), NoteEditAtivity.class);
		i.putExtra("type","big");
		// A time-based action makes this Intent differ from earlier ones under filterEquals.
		// getActivity with request code 0 then gives a fresh PendingIntent on each refresh instead
		// of matching a stored one.
		i.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent pi = PendingIntent.getActivity(myapp.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.note_linear, pi);

		AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(),Note.class), rv);      
	}
}
