package yyc.xk.activity;

import android.app.Activity;
import android.os.Bundle;

import v1.DownloadManager;

// Passes the clicked download id on and closes at once
public class DownloadClickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is passed when the intent has no "id" extra.
        DownloadManager.getInstance().handleClick(getIntent().getIntExtra("id",-1));

        finish();
    }

}
