/*
 * Shows a screen without a title bar that holds a two-entry list built from string resources.
 * Tapping the entry at position 0 finishes the activity. An ActivityCallbackHelper callback also
 * finishes it when the screen turns off.
 */
package yyc.xk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ad.mediation.R;
import ad.mediation.ActivityCallbackHelper;

public class ScActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView adds the content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sc);

        ListView listView=(ListView) findViewById(R.id.scmenu);

        String[] items={getString(R.string.cancel),getString(R.string.uninstall_xingkong)};
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the tapped position; position 0 is the cancel string.
                if(i==0)
                {
                    finish();
                }
            }
        });

        new ActivityCallbackHelper(this).start(new ActivityCallbackHelper.Callback() {
            @Override
            public void onScreenOff() {
                ScActivity.this.finish();
            }
            @Override
            public void onScreenOn() {

            }
            @Override
            public void onUserPresent() {

            }
        });
    }
}
