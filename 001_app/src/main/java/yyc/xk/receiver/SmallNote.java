/*
 * Smaller twin of the note widget. It reads key text1 of the same note preferences and launches
 * NoteEditAtivity with type small, so the editor can tell which note it is editing. Both lifecycle
 * callbacks call updateSmallNote, which replaces the views of every instance of this provider.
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

public class SmallNote extends AppWidgetProvider
{

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		updateSmallNote();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateSmallNote();
	}

	public void updateSmallNote(){
		SharedPreferences sp=myapp.getContext().getSharedPreferences("note",Context.MODE_PRIVATE);
		String note=sp.getString("text1","");
		// An empty or absent value falls back to the prompt text, so the widget always has
		// something to tap.
		if(note.equals("")){
			note="Hi！点我编辑笔记.";
		}
		RemoteViews rv = new RemoteViews("yyc.xk",R.layout.smallnote);
		Spannable msp = new SpannableString(note);
		UnderlineSpan us = new UnderlineSpan();  
		// Underline covers offsets 0 through the note's length, i.e. all of it.
		msp.setSpan(us, 0, note.length(), 0); 
		rv.setTextViewText(R.id.smallnote_text,msp);
		
		Intent i = new Intent(myapp.getContext(), NoteEditAtivity.class);
		i.putExtra("type","small");
		// The unique action keeps this Intent from matching earlier ones, so each refresh gets its
		// own PendingIntent under request code 0.
		i.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent pi = PendingIntent.getActivity(myapp.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.smallnote_linear, pi);
		AppWidgetManager.getInstance(myapp.getContext()).updateAppWidget(new ComponentName(myapp.getContext(),SmallNote.class), rv);      
	}
}
